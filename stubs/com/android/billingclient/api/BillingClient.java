// Stand-in for Google Play Billing 1.x (billing is not rebuilt). It connects at once, finds each
// product it is asked for (or only those a test's own setStoreProducts call lists), and answers a
// billing flow unpaid (USER_CANCELED) unless a test's own setPaying(true) call lets it pay; a paid
// flow hands a Purchase whose token consumeAsync then accepts once.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class BillingClient {
    public interface BillingResponse {
        int OK = 0;
        int USER_CANCELED = 1;
        int ERROR = 6;
        int ITEM_NOT_OWNED = 8;
    }

    public interface SkuType {
        String INAPP = "inapp";
    }

    private static Set<String> storeProducts;
    private static boolean paying;
    private static final Set<String> unconsumedTokens = Collections.synchronizedSet(new HashSet<String>());

    /** Products (skus) the store holds; null lets it find every product asked for. */
    public static void setStoreProducts(Set<String> products) {
        storeProducts = products;
    }

    /** Whether a billing flow is paid; it is not unless a test sets it. */
    public static void setPaying(boolean pay) {
        paying = pay;
    }

    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * The context is ignored here; the real client binds to the Play Store service with it.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener listener) {
        // Answers at once on the calling thread; the real client reports setup only once its
        // service connects.
        listener.onBillingSetupFinished(BillingResponse.OK);
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        List<SkuDetails> found = new ArrayList<SkuDetails>();
        // the store sells in-app products only
        for (String sku : SkuType.INAPP.equals(params.getSkuType()) ? params.getSkusList() : new ArrayList<String>()) {
            if (storeProducts == null || storeProducts.contains(sku)) {
                found.add(new SkuDetails(sku));
            }
        }
        listener.onSkuDetailsResponse(BillingResponse.OK, found);
    }

    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        final List<Purchase> purchases = new ArrayList<Purchase>();
        final int response;
        if (paying) {
            String token = UUID.randomUUID().toString();
            try {
                purchases.add(new Purchase(new JSONObject()
                        .put("orderId", "GPA." + UUID.randomUUID())
                        .put("packageName", activity.getPackageName())
                        .put("productId", params.getSkuDetails().getSku())
                        .put("purchaseTime", System.currentTimeMillis())
                        .put("purchaseToken", token).toString()));
            } catch (JSONException e) {
                return BillingResponse.ERROR;
            }
            unconsumedTokens.add(token);
            response = BillingResponse.OK;
        } else {
            response = BillingResponse.USER_CANCELED;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchasesUpdated(response, response == BillingResponse.OK ? purchases : null);
            }
        });
        return BillingResponse.OK;
    }

    public void consumeAsync(String purchaseToken, ConsumeResponseListener listener) {
        listener.onConsumeResponse(unconsumedTokens.remove(purchaseToken) ? BillingResponse.OK : BillingResponse.ITEM_NOT_OWNED, purchaseToken);
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
