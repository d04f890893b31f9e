// A stand-in for an in-app billing service, which is not served here: only the members this app
// calls. It always answers unpaid; only a test may set the private field by reflection.
package billing;

import android.app.Activity;
import android.content.Context;

/**
 * In-app purchases. Nothing is ever bought: every product reads as unpaid.
 */
public class BillingService {

    private static boolean purchased = false;

    public interface PurchaseListener {
        void onPurchaseResult(String sku, boolean purchased);
    }

    private BillingService() {
    }

    public static boolean isPurchased(Context context, String sku) {
        return purchased;
    }

    /**
     * Answers at once, unpaid.
     */
    public static void purchase(Activity activity, String sku, PurchaseListener listener) {
        listener.onPurchaseResult(sku, purchased);
    }
}
