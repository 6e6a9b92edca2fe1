/*
 * Wraps a Google Play Billing client in a lazily created singleton that sells the subscription
 * with product id "vip" and reports owned subscriptions to VipUtil. purchase drives a chain of
 * asynchronous steps: when not connected it stores the activity in a weak reference and connects,
 * setup success queries product details, and the detail handlers call purchase again with that
 * activity once details arrive. The newer ProductDetails is preferred, and SkuDetails is used when
 * the product query returns nothing. New purchases are acknowledged and then re-read through
 * queryPurchases, which forwards each purchased subscription to VipUtil.onPurchaseSuccess.
 */
package make.more.r2d2.cellular_z.app;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchaseHistoryParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import make.more.r2d2.cellular_z.vip.VipUtil;

public class BillingManager {

    private final BillingClient billingClient;
    /**
     * Set when the latest product query returned an empty list; it lets a later SkuDetails answer
     * launch the waiting purchase.
     */
    private boolean noProductDetails = false;
    private boolean connected = false;
    private ProductDetails productDetails = null;
    private SkuDetails skuDetails = null;
    /**
     * Weak so a waiting purchase does not keep a closed activity alive; once the reference is
     * cleared the purchase is simply not launched.
     */
    private WeakReference<Activity> pendingActivity = null;

    /**
     * Holder idiom: the manager is built when getInstance first touches this class, and class
     * initialization makes that happen once.
     */
    private static class Holder {
        static BillingManager manager = new BillingManager();
    }
    public static BillingManager getInstance() {
        return Holder.manager;
    }

    private static void log(String str) {
    }

    private BillingManager() {
        // The listener receives the results of launched purchase flows.
        billingClient = BillingClient.newBuilder(ApplicationZ.getApplication())
                .setListener(new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(@NonNull BillingResult result, @Nullable List<Purchase> purchases) {
                        log("onPurchasesUpdated " + result + purchases);
                        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                            for (Purchase purchase : purchases) {
                                // Only purchased, unacknowledged items are acknowledged; pending
                                // ones are just logged.
                                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                    log("onPurchasesUpdated PURCHASED " + purchase.isAcknowledged());
                                    if (!purchase.isAcknowledged()) {
                                        AcknowledgePurchaseParams acknowledgePurchaseParams =
                                                AcknowledgePurchaseParams.newBuilder()
                                                        .setPurchaseToken(purchase.getPurchaseToken())
                                                        .build();
                                        // 确认购买
                                        billingClient.acknowledgePurchase(acknowledgePurchaseParams, newResult -> {
                                            if (newResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                                // After acknowledgement the owned subscriptions are
                                                // queried again so VipUtil learns about the new one.
                                                queryPurchases();
                                            }
                                        });
                                    }
                                } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                                    log("onPurchasesUpdated PENDING " + purchase.getProducts());
                                }
                            }
                        } else if (result.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {

                        }
                    }
                }).enablePendingPurchases().build();
    }

    /**
     * Product and SKU queries run in parallel, so either may answer first: an empty product list
     * with SkuDetails already present launches the purchase here, otherwise handleSkuDetails does
     * it once noProductDetails is set.
     */
    private void handleProductDetails(boolean buyNow, BillingResult billingResult, List<ProductDetails> productDetailsList) {
        log("onProductDetailsResponse " + billingResult + " / " + productDetailsList);
        if (productDetailsList.size() > 0) {
            productDetails = productDetailsList.get(0);
            // Continues only when the caller asked to buy and the stored activity is still alive.
            if (buyNow && pendingActivity != null && pendingActivity.get() != null) {
                purchase(pendingActivity.get());
            }
            noProductDetails = false;
        } else {
            noProductDetails = true;
            if (skuDetails != null && buyNow && pendingActivity != null && pendingActivity.get() != null) {
                purchase(pendingActivity.get());
            }
        }
    }

    private void handleSkuDetails(boolean buyNow, BillingResult billingResult, List<SkuDetails> skuDetailsList) {
        log("onSkuDetailsResponse " + billingResult + " / " + skuDetailsList);
        if (skuDetailsList != null && skuDetailsList.size() > 0) {
            skuDetails = skuDetailsList.get(0);
            if (noProductDetails && buyNow && pendingActivity != null && pendingActivity.get() != null) {
                purchase(pendingActivity.get());
            }
        }
    }

    /**
     * Each branch that cannot launch yet stores the activity and returns, and the asynchronous
     * chain calls back here, e.g. not connected → connect(true) → onBillingSetupFinished →
     * queryProductDetails(true) → handleProductDetails → purchase.
     */
    public void purchase(Activity activity) {
        if (!connected) {
            pendingActivity = new WeakReference<>(activity);
            connect(true);
            return;
        }
        if (productDetails == null && skuDetails == null) {
            pendingActivity = new WeakReference<>(activity);
            queryProductDetails(true);
            return;
        }
        BillingFlowParams.Builder flowParamsBuilder = BillingFlowParams.newBuilder();
        if (productDetails != null) {
            List<BillingFlowParams.ProductDetailsParams> list = new ArrayList<>();
            BillingFlowParams.ProductDetailsParams.Builder pdpb = BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails);
            // Subscriptions need an offer token, and the first listed offer is used.
            if (productDetails.getSubscriptionOfferDetails() != null && productDetails.getSubscriptionOfferDetails().get(0) != null)  {
                pdpb.setOfferToken(productDetails.getSubscriptionOfferDetails().get(0).getOfferToken());
            }
            list.add(pdpb.build());
            flowParamsBuilder.setProductDetailsParamsList(list);
        } else {
            flowParamsBuilder.setSkuDetails(skuDetails);
        }

        BillingFlowParams flowParams = flowParamsBuilder.build();
        BillingResult billingResult = billingClient.launchBillingFlow(activity, flowParams);
        log("launchBillingFlow " + billingResult);
    }

    /**
     * On success marks the client connected and fires three independent queries; buyNow is
     * forwarded so the detail handlers can continue a waiting purchase.
     */
    public void connect(boolean buyNow) {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
                log("onBillingServiceDisconnected");
                // Cleared so the next purchase reconnects instead of using a disconnected client.
                connected = false;
            }

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                log("onBillingSetupFinished " + billingResult);
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                    connected = true;
                    queryProductDetails(buyNow);

                    queryPurchases(); // 已购买

                    queryPurchaseHistory(); // 已购买记录

                }
            }
        });
    }

    /**
     * Prefers the one-time offer price from ProductDetails, then the SkuDetails price, and returns
     * the literal "ERROR" before either has loaded.
     */
    public String getPrice() {
        if (productDetails != null && productDetails.getOneTimePurchaseOfferDetails() != null) {
            return productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice();
        } else if (skuDetails != null) {
            return skuDetails.getPrice();
        }
        return "ERROR";
    }

    /**
     * Reads the currently owned subscriptions; only those in PURCHASED state reach VipUtil, and a
     * non-OK result changes nothing.
     */
    public void queryPurchases() {
        QueryPurchasesParams queryPurchasesParams =
                QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.ProductType.SUBS)
                        .build();
        // 查询当前的包月
        billingClient.queryPurchasesAsync(queryPurchasesParams,(result, list) -> {
            // check purchases
            log("queryLocal " + result + " / " + list);
            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                for (Purchase purchase : list) {
                    if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                        continue;
                    }
                    VipUtil.onPurchaseSuccess(purchase);
                }
            }
        });
    }

    /**
     * Requests the subscription purchase history as part of connect's setup.
     */
    public void queryPurchaseHistory() {
        QueryPurchaseHistoryParams queryParams =
                QueryPurchaseHistoryParams.newBuilder()
                        .setProductType(BillingClient.ProductType.SUBS)
                        .build();
        // 查询从前记录的包月
        billingClient.queryPurchaseHistoryAsync(queryParams, (result, list) -> {
            // check purchases
            log("queryNet " + result + " / " + list);
            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
                for (PurchaseHistoryRecord record : list) {
                    record.getPurchaseTime();
                }
            }
        });
    }

    /**
     * Queries the same id two ways, through the product API and the older SKU API, and both
     * callbacks carry buyNow.
     */
    public void queryProductDetails(boolean buyNow) {
        List<String>   productIds = new ArrayList<>();
        productIds.add("vip");
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        for (String id : productIds) {
            productList.add(
                    QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(id)
                            .setProductType(BillingClient.ProductType.SUBS)
                            .build());
        }
        QueryProductDetailsParams.Builder params = QueryProductDetailsParams.newBuilder();
        params.setProductList(productList);
        // 查询商品详情
        billingClient.queryProductDetailsAsync(params.build(), (result, productDetailsList) -> handleProductDetails(buyNow, result, productDetailsList));

        SkuDetailsParams.Builder p = SkuDetailsParams.newBuilder();
        p.setSkusList(productIds).setType(BillingClient.SkuType.SUBS);
        // 查询商品详情
        billingClient.querySkuDetailsAsync(p.build(), (result, list) -> handleSkuDetails(buyNow, result, list));
    }

}
