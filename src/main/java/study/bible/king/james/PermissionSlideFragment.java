/*
 * Builds one slide of a permission onboarding pager and runs the request that slide stands for.
 * The slide index from the arguments picks a title, description, icon and background from parallel
 * arrays, and the title id picks the action. Location and phone state go through EasyPermissions
 * with request codes 25 and 35, overlay goes through AppUtils, and autostart launches the first
 * intent in AppUtils.autostartIntents that resolves. Results come back through
 * onRequestPermissionsResult into onPermissionsGranted or onPermissionsDenied, and location fixes
 * land in BibleApplication.location. Slides also hand actions on through BibleApplication: a slide
 * that becomes visible runs the id that was stored when it was created, then stores its own.
 */
package study.bible.king.james;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.gms.location.LocationResult;

import java.lang.ref.WeakReference;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class PermissionSlideFragment extends Fragment implements EasyPermissions.PermissionCallbacks, LocationHelper.LocationCallback {
    /**
     * The four arrays are parallel and indexed by sliderPosition, so valid positions run from 0 to
     * 5; the title ids also serve as action ids.
     */
    private static final int[] titleResIds = {R.string.permissions_subtitle, R.string.location_title, R.string.phone_state_title, R.string.overlay_title, R.string.autostart_title, R.string.finish_title};
    private static final int[] descriptionResIds = {R.string.permissions_desc, R.string.location_desc, R.string.phone_state_desc, R.string.overlay_desc, R.string.autostart_desc, R.string.finish_desc};
    private static final int[] iconResIds = {R.drawable.ic_list, R.drawable.ic_location, R.drawable.ic_phone_state, R.drawable.ic_overlay, R.drawable.ic_start, R.drawable.ic_checked};
    private static final int[] backgroundResIds = {R.drawable.gradient_bg, R.drawable.gradient_bg, R.drawable.gradient_bg, R.drawable.gradient_bg, R.drawable.gradient_bg, R.drawable.gradient_bg};
    private Context context;
    private LocationHelper locationHelper;
    private SharedPreferences prefs;
    private int sliderPosition;
    private final Analytics tracker = Analytics.INSTANCE;
    private final AppUtils appHelper = AppUtils.INSTANCE;
    /**
     * Either 0 or a title string id read from BibleApplication in onCreate.
     */
    private int pendingAction = 0;
    private final PermissionSlideFragment.WeakActivityHandler handler = new PermissionSlideFragment.WeakActivityHandler(this);
    private Runnable pendingCallback;

    /**
     * Takes a title id rather than a position and mirrors handleSlideAction, except that an
     * overlay result is not tracked; 0 and the first and finish titles match no case and do
     * nothing.
     */
    private void runTitleAction(int titleResId) {
        switch (titleResId) {
            case R.string.autostart_title:
                // The first intent that resolves is started and recorded in both preference
                // stores; if none resolves, nothing is started or recorded.
                for (Intent intent : this.appHelper.autostartIntents) {
                    if (this.context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                        startActivity(intent);
                        if (this.prefs != null) {
                            this.prefs.edit().putInt("chinesePermission", 1).apply();
                        }

                        PreferenceManager.getDefaultSharedPreferences(this.context).edit().putBoolean("pref_perm_autostart", true).apply();
                        // This break ends the loop only; the break after the loop ends the switch.
                        break;
                    }
                }
                break;
            case R.string.location_title:
                this.requestLocationPermission();
                break;
            case R.string.phone_state_title:
                this.requestPhoneStatePermission();
                break;
            case R.string.overlay_title:
                this.appHelper.requestOverlayPermission(this.context, this);
        }

    }

    private void requestPhoneStatePermission() {
        // Nothing happens when the permission is already held; otherwise the answer comes back
        // under code 35.
        if (!EasyPermissions.hasPermissions(this.context, Manifest.permission.READ_PHONE_STATE)) {
            EasyPermissions.requestPermissions(this.appHelper.buildPermissionRequest(this.context, this, 35, Manifest.permission.READ_PHONE_STATE));
        }

    }

    /**
     * The position and total count travel in the arguments bundle, so they survive the fragment
     * being recreated.
     */
    public static PermissionSlideFragment newInstance(int sliderPosition, int quantity) {
        PermissionSlideFragment fragment = new PermissionSlideFragment();
        Bundle args = new Bundle();
        args.putInt("slider-position", sliderPosition);
        args.putInt("slider-quantity", quantity);
        fragment.setArguments(args);
        return fragment;
    }

    private void requestLocationPermission() {
        // With the permission held, this starts location updates that are delivered to
        // onLocationResult. Without it, this asks under code 25, and onPermissionsGranted calls
        // this method again so that it takes the first branch.
        if (EasyPermissions.hasPermissions(this.context, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            this.locationHelper = LocationHelper.getInstance();
            this.locationHelper.requestLocation(this.context, this);
        } else {
            EasyPermissions.requestPermissions(this.appHelper.buildPermissionRequest(this.context, this, 25, Manifest.permission.ACCESS_COARSE_LOCATION));
        }

    }

    public void onPause() {
        super.onPause();
        // Drops any queued pendingCallback so that it cannot run while the slide is paused.
        this.handler.removeCallbacks(this.pendingCallback);
    }

    public void onStop() {
        super.onStop();
        // Set only once requestLocationPermission has started updates.
        if (this.locationHelper != null) {
            this.locationHelper.stopLocationUpdates();
        }

    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // sliderPosition comes from the arguments read in onCreate and stays 0 when there are none.
        view.setBackground(this.requireActivity().getDrawable(backgroundResIds[this.sliderPosition]));
        TextView subTitle = view.findViewById(R.id.subTitle);
        TextView description = view.findViewById(R.id.description);
        ImageView icon = view.findViewById(R.id.logoIcon);
        subTitle.setText(titleResIds[this.sliderPosition]);
        description.setText(descriptionResIds[this.sliderPosition]);
        icon.setImageResource(iconResIds[this.sliderPosition]);
        final TextView allowButton = view.findViewById(R.id.allowButton);
        // The first slide hides its button and the finish slide relabels it to never_permission;
        // other slides keep the layout's label.
        if (allowButton != null) {
            if (titleResIds[this.sliderPosition] == R.string.permissions_subtitle) {
                allowButton.setVisibility(View.GONE);
            } else if (titleResIds[this.sliderPosition] == R.string.finish_title) {
                allowButton.setText(this.getString(R.string.never_permission));
            }
        }

        if (allowButton != null) {
            allowButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The label decides the path, so only the finish slide, relabelled above, asks
                    // for confirmation; every other slide runs its action directly.
                    if (allowButton.getText().toString().equals(PermissionSlideFragment.this.context.getText(R.string.never_permission).toString())) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(PermissionSlideFragment.this.context, R.style.popupRationaleStyle);
                        builder.setTitle(PermissionSlideFragment.this.context.getString(R.string.are_you_sure));
                        builder.setMessage(PermissionSlideFragment.this.context.getString(R.string.never_permission_body));
                        builder.setCancelable(false);
                        builder.setPositiveButton(PermissionSlideFragment.this.context.getString(R.string.exit_yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                if (PermissionSlideFragment.this.prefs != null) {
                                    PermissionSlideFragment.this.prefs.edit().putBoolean("neverPermissions", true).apply();
                                }

                                PermissionSlideFragment.this.tracker.trackEvent(PermissionSlideFragment.this.context, "Intro", "Click", "Never permissions");
                            }
                        });
                        // A null listener just closes the dialog and leaves neverPermissions
                        // unset.
                        builder.setNegativeButton(PermissionSlideFragment.this.context.getString(R.string.exit_no), (DialogInterface.OnClickListener) null);
                        builder.show();
                    } else {
                        PermissionSlideFragment.this.handleSlideAction(PermissionSlideFragment.this.sliderPosition);
                    }

                }
            });
        }

        // The icon skips the label check and always calls handleSlideAction, which does nothing
        // for the first and finish slides.
        icon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                PermissionSlideFragment.this.handleSlideAction(PermissionSlideFragment.this.sliderPosition);
            }
        });
    }

    /**
     * Cancels any queued pendingCallback, then dispatches on the slide's title id; the first and
     * finish titles match no case.
     */
    public void handleSlideAction(int position) {
        this.handler.removeCallbacks(this.pendingCallback);
        switch (titleResIds[position]) {
            case R.string.autostart_title:
                for (Intent intent : this.appHelper.autostartIntents) {
                    if (this.context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                        startActivity(intent);
                        if (this.prefs != null) {
                            this.prefs.edit().putInt("chinesePermission", 1).apply();
                        }

                        PreferenceManager.getDefaultSharedPreferences(this.context).edit().putBoolean("pref_perm_autostart", true).apply();
                        break;
                    }
                }
                break;
            case R.string.location_title:
                this.requestLocationPermission();
                break;
            case R.string.phone_state_title:
                this.requestPhoneStatePermission();
                break;
            case R.string.overlay_title:
                // The Granted event is tracked only when requestOverlayPermission returns true.
                if (this.appHelper.requestOverlayPermission(this.context, this)) {
                    this.tracker.trackEvent(this.context, "Permission", "Overlay", "Granted");
                }
        }

    }

    public void onPermissionsDenied(int requestCode, List<String> perms) {
        switch (requestCode) {
            case 25:
                this.tracker.trackEvent(this.context, "Permission", "Location", "Denied");
                break;
            case 35:
                this.tracker.trackEvent(this.context, "Permission", "State", "Denied");
        }

        // The toast appears for every denial, including codes other than 25 and 35.
        Toast.makeText(this.context, String.valueOf(this.getResources().getText(R.string.no_permission_alert)), Toast.LENGTH_LONG).show();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Any activity result triggers this check. From API 23 on, the toast shows while overlays
        // are still not allowed; older versions show nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this.context.getApplicationContext())) {
            Toast.makeText(this.context, String.valueOf(this.getResources().getText(R.string.no_permission_alert)), Toast.LENGTH_LONG).show();
        }

    }

    public void onLocationResult(LocationResult locationResult) {
        // A null result is ignored; otherwise the latest fix replaces BibleApplication.location,
        // which AdManager attaches to its ad requests.
        if (locationResult != null) {
            BibleApplication.location = locationResult.getLastLocation();
        }

    }

    public void onPermissionsGranted(int requestCode, List<String> perms) {
        switch (requestCode) {
            case 25:
                // Calling this again now takes the granted branch and starts location updates.
                this.requestLocationPermission();
                this.tracker.trackEvent(this.context, "Permission", "Location", "Granted");
                break;
            case 35:
                this.tracker.trackEvent(this.context, "Permission", "State", "Granted");
        }

    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // prefs stays null when there is no context, which is why every prefs write is guarded.
        this.context = this.getContext();
        if (this.context != null) {
            this.prefs = this.appHelper.getPreferences(this.context);
        }

        // The value is read once here, so a later setPendingAction by another slide is not seen in
        // this fragment's field.
        this.pendingAction = ((BibleApplication) this.requireActivity().getApplication()).getPendingAction();
        if (this.getArguments() != null) {
            this.sliderPosition = this.getArguments().getInt("slider-position");
            this.getArguments().getInt("slider-quantity");
        }

    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions dispatches the result to onPermissionsGranted or onPermissionsDenied.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.priests_recovered, container, false);
    }

    public void onDestroy() {
        super.onDestroy();
        this.handler.removeCallbacks(this.pendingCallback);
        // Clearing both the field and the application value keeps a stored action from running
        // after this slide is gone.
        this.pendingAction = 0;
        ((BibleApplication) this.requireActivity().getApplication()).setPendingAction(0);
    }

    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Slide 0 neither runs nor stores an action. For example, if the location slide stored
        // location_title before the phone state slide was created, showing the phone state slide
        // runs the location request and then stores phone_state_title.
        if (isVisibleToUser && this.sliderPosition > 0) {
            // Run the action stored by a previous slide, then store this slide's title as the next one
            this.runTitleAction(this.pendingAction);
            // The first and finish titles match no case and leave the stored id as it was.
            switch (titleResIds[this.sliderPosition]) {
                case R.string.autostart_title:
                    ((BibleApplication) this.requireActivity().getApplication()).setPendingAction(R.string.autostart_title);
                    break;
                case R.string.location_title:
                    ((BibleApplication) this.requireActivity().getApplication()).setPendingAction(R.string.location_title);
                    break;
                case R.string.phone_state_title:
                    ((BibleApplication) this.requireActivity().getApplication()).setPendingAction(R.string.phone_state_title);
                    break;
                case R.string.overlay_title:
                    ((BibleApplication) this.requireActivity().getApplication()).setPendingAction(R.string.overlay_title);
            }
        }

    }

    /**
     * Built through Handler's no-argument constructor, so it posts to the Looper of the thread
     * that creates the fragment.
     */
    private static class WeakActivityHandler extends Handler {
        public WeakActivityHandler(PermissionSlideFragment aFrag) {
            new WeakReference<>(aFrag);
        }
    }
}
