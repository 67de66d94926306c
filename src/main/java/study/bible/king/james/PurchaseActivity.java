/*
 * Runs the remove-ads purchase screen. On creation it first copies an earlier purchase reported by
 * BillingStandIn.isPurchased into the "isPurchased" preference. If that preference is set, it
 * shows the done message and disables the buy button. A tap on the button tracks the click and
 * calls BillingStandIn.launchPurchase. Only an OK result stores the flag and switches to the done
 * state; any other result shows the unavailable message instead.
 */
package study.bible.king.james;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import study.bible.king.james.billing.BillingStandIn;

/**
 * The remove-ads purchase. A completed purchase stores "isPurchased", which turns the ads off;
 * while billing answers unpaid the screen says so and the ads stay.
 */
public class PurchaseActivity extends BaseActivity {
    private TextView statusView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_purchase);
        utils.setupWindow(context, getWindow());
        tracker.trackScreen(this, "Purchase");
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setTitle(R.string.screen_purchase_title);
        }

        statusView = (TextView) findViewById(R.id.screen_purchase_status);
        final Button buyButton = (Button) findViewById(R.id.screen_purchase_buy);

        // A purchase made earlier (on this or another device) is restored here.
        if (BillingStandIn.isPurchased()) {
            // The check below reads the stored flag, not the billing answer, so a purchase saved
            // on an earlier run still shows as done even when billing now answers unpaid.
            preferences.edit().putBoolean("isPurchased", true).apply();
        }
        if (preferences.getBoolean("isPurchased", false)) {
            statusView.setText(R.string.screen_purchase_done);
            buyButton.setEnabled(false);
        }

        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tracker.trackEvent(context, "Purchase", "Click", "Remove ads");
                // Every result other than OK ends in the unavailable message, and the button stays
                // enabled, so the user can try again.
                if (BillingStandIn.launchPurchase() == BillingStandIn.OK) {
                    preferences.edit().putBoolean("isPurchased", true).apply();
                    statusView.setText(R.string.screen_purchase_done);
                    buyButton.setEnabled(false);
                } else {
                    statusView.setText(R.string.screen_purchase_unavailable);
                }
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up only finishes, which returns to whichever screen started this one rather than to a
        // fixed parent.
        finish();
        return true;
    }
}
