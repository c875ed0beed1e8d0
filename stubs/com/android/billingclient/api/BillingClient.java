// Stand-in for Play Billing's BillingClient, which no registry here serves. There is no store: the
// connection succeeds, the purchase history holds only what a test records with recordPurchase,
// SKU details list only what a test gives with addSkuDetails, and a billing flow buys nothing and
// reports the purchase cancelled by the user. Every answer comes later through the main thread,
// never inside the caller's frame, and endConnection drops the answers not yet given.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {

    public interface SkuType {
        String INAPP = "inapp";
    }

    public interface BillingResponse {
        int OK = 0;
        int USER_CANCELED = 1;
    }

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Purchase> purchaseHistory = new ArrayList<>();
    private final List<SkuDetails> storeSkuDetails = new ArrayList<>();

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * The real build() throws when no listener was set, and keeps the context; this one
         * accepts a null listener and ignores the context.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public void startConnection(final BillingClientStateListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onBillingSetupFinished(BillingResponse.OK);
            }
        });
    }

    public void endConnection() {
        handler.removeCallbacksAndMessages(null);
    }

    public void queryPurchaseHistoryAsync(String skuType, final PurchaseHistoryResponseListener listener) {
        final List<Purchase> purchases = new ArrayList<>(purchaseHistory);
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchaseHistoryResponse(BillingResponse.OK, purchases);
            }
        });
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        final List<SkuDetails> skuDetailsList = new ArrayList<>();
        for (SkuDetails skuDetails : storeSkuDetails) {
            if (params.skusList.contains(skuDetails.getSku())) {
                skuDetailsList.add(skuDetails);
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSkuDetailsResponse(BillingResponse.OK, skuDetailsList);
            }
        });
    }

    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                purchasesUpdatedListener.onPurchasesUpdated(BillingResponse.USER_CANCELED, null);
            }
        });
        return BillingResponse.OK;
    }

    /** For tests only: records a purchase that was made elsewhere, so the history holds it. */
    public void recordPurchase(String sku) {
        purchaseHistory.add(new Purchase(sku));
    }

    /** For tests only: gives the details that a store would list for a product. */
    public void addSkuDetails(String sku, String price) {
        storeSkuDetails.add(new SkuDetails(sku, price));
    }
}
