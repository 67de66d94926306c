// Stand-in for the Google Play billing service, which is not served here: it answers that nothing
// is purchased and that billing is unavailable. Only a test's own call to setPurchased can make it
// answer paid; the app never calls it.
package study.bible.king.james.billing;

public final class BillingStandIn {
    /** Response codes, numbered as Play Billing numbers them. */
    public static final int OK = 0;
    public static final int BILLING_UNAVAILABLE = 3;

    private static boolean purchased;

    private BillingStandIn() {
    }

    /** Whether the remove-ads product is owned. */
    public static boolean isPurchased() {
        return purchased;
    }

    /** Runs the purchase flow of the remove-ads product and returns its response code. */
    public static int launchPurchase() {
        // Shows no purchase screen: gives OK only once setPurchased(true) was called, else
        // BILLING_UNAVAILABLE.
        return purchased ? OK : BILLING_UNAVAILABLE;
    }

    /** For tests only. */
    public static void setPurchased(boolean value) {
        purchased = value;
    }
}
