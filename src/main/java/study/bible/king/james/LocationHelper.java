/*
 * Runs a single location lookup. requestLocation first cancels any pending request, then answers
 * from the chosen provider's last known fix or registers a one-shot listener on the main looper.
 * The singleton keeps the manager and the pending listener so that stopLocationUpdates can cancel
 * an unanswered request, and the listener cancels itself before calling back. The callback runs at
 * most once per request, and not at all when there is no location service or no fix ever arrives.
 */
package study.bible.king.james;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.location.LocationResult;

import java.util.Collections;

/**
 * Finds the device's coarse location once through Android's LocationManager and hands it to the
 * caller as a LocationResult. The caller must already hold ACCESS_COARSE_LOCATION.
 */
public class LocationHelper {

    public interface LocationCallback {
        void onLocationResult(LocationResult locationResult);
    }

    private static LocationHelper instance;
    private LocationManager locationManager;
    private LocationListener listener;

    public static LocationHelper getInstance() {
        if (instance == null) {
            instance = new LocationHelper();
        }
        return instance;
    }

    /**
     * Delivers the last known location of the network provider (the passive one when the network
     * provider is off) at once; without one, it waits for a single new fix.
     */
    @SuppressLint("MissingPermission")
    public void requestLocation(Context context, final LocationCallback callback) {
        // Cancelling first means a second call replaces an unanswered request instead of adding to
        // it, so only the newest callback stays registered.
        stopLocationUpdates();
        locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        // Without a location service the method returns and the callback is not called.
        if (locationManager == null) {
            return;
        }
        // The passive provider only reports fixes that other apps request, so the wait below has
        // no upper bound.
        String provider = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                ? LocationManager.NETWORK_PROVIDER : LocationManager.PASSIVE_PROVIDER;
        Location lastLocation = locationManager.getLastKnownLocation(provider);
        if (lastLocation != null) {
            // A cached fix answers at once, before requestLocation returns, and no listener is
            // registered.
            callback.onLocationResult(LocationResult.create(Collections.singletonList(lastLocation)));
            return;
        }
        listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                // Clearing the listener first makes a later stopLocationUpdates call do nothing.
                stopLocationUpdates();
                callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
            }

            // Below API 30 these three are abstract, so they are written out.
            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        // Updates arrive on the main looper, so the callback runs on the UI thread whichever
        // thread made the request.
        locationManager.requestSingleUpdate(provider, listener, Looper.getMainLooper());
    }

    /**
     * Drops a request that has not been answered yet.
     */
    public void stopLocationUpdates() {
        if (locationManager != null && listener != null) {
            locationManager.removeUpdates(listener);
        }
        // The listener is forgotten even when no manager exists, so a repeated stop does nothing.
        listener = null;
    }
}
