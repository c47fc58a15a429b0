/*
 * Runs a Google Play Billing purchase of one in-app product and reports the result through
 * OnGooglePayListener. init must run first with an Activity context to build the BillingClient and
 * its purchase listener. Each googlePay call stores the listener and checks Play services. It then
 * connects the client, queries the product's details and launches the billing flow once the
 * product is found. The outcome arrives later in the listener set up in init, which consumes each
 * purchase and reports success, cancel or error.
 */
package meltavex.utils.sdk.platform.th;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

import meltavex.utils.sdk.engine.unity3d.UnitySDKUtilAction;
import meltavex.utils.sdk.tools.LogUtils;

public class GooglePlayManager {


    private static final GooglePlayManager ourInstance = new GooglePlayManager();

    /**
     * Cast to Activity when the billing flow launches and when Play services are repaired, so it
     * must be an Activity.
     */
    private Context mContext;

    private static final int RC_SIGN_IN = 9001;

    private static final int RC_GET_TOKEN = 9002;

    private static final int RC_GET_AUTH_CODE = 9003;

    private GoogleSignInOptions gso;

    private GoogleSignInClient mGoogleSignInClient;

    private OnLoginListener onLoginListener;
    /**
     * Each googlePay call replaces this listener, so the result of any purchase still in progress
     * goes to the newest listener.
     */
    private OnGooglePayListener onGooglePayListener;

    private BillingClient mBillingClient;


    private GooglePlayManager() {

    }

    public static GooglePlayManager getInstance() {
        return ourInstance;
    }


    public void setOnLoginListener(OnLoginListener onLoginListener) {
        this.onLoginListener = onLoginListener;
    }

    public void init(Context context) {
        mContext=context;

        // This listener receives the result of every billing flow launched through this client,
        // whichever googlePay call started it.
        mBillingClient = BillingClient.newBuilder(context).setListener(new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
                if (responseCode == BillingClient.BillingResponse.OK && purchases != null) {
                    LogUtils.dTag("google","支付成功");
                    //支付成功后，立即消耗商品
                    for (final Purchase purchase : purchases) {
                        // Consuming the purchase lets the same product be bought again.
                        // onPaySuccess fires right after the consume request starts, not when it
                        // completes, and the consume result is only logged.
                        mBillingClient.consumeAsync(purchase.getPurchaseToken(), new ConsumeResponseListener() {
                            @Override
                            public void onConsumeResponse(int responseCode, String purchaseToken) {
                                if (responseCode == BillingClient.BillingResponse.OK) {
                                    Log.d("google", "消耗商品成功");
                                } else
                                    Log.d("google", "消耗商品失败");

                            }
                        });
                        if(onGooglePayListener!=null) {
                            onGooglePayListener.onPaySuccess(purchase);
                        }
                    }
                } else if (responseCode == BillingClient.BillingResponse.USER_CANCELED) {
                    if(onGooglePayListener!=null) {
                        onGooglePayListener.onPayCancel();
                    }
                }
                else {
                    // Any other code, including OK with a null purchase list, is reported as an
                    // error carrying the numeric code.
                    if(onGooglePayListener!=null) {
                        onGooglePayListener.onPayError("responseCode "+responseCode);
                    }
                }
            }
        }).build();
    }




    private void querySkuDetails(final String goodsId) {
        Log.d("google", "对比查询商品");
        List<String> skuList = new ArrayList<>();
        skuList.add(goodsId);
        // The anonymous callback can only use effectively final locals, so single-element arrays
        // carry the result out of the loop.
        final boolean[] hasGoods = {false};
        final  SkuDetails[] mSkuDetail = new SkuDetails[1];

        // Only one product is queried, typed as an in-app item rather than a subscription.
        SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(skuList).setType(BillingClient.SkuType.INAPP).build();
        mBillingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
                if (responseCode == BillingClient.BillingResponse.OK && skuDetailsList != null) {
                    Log.d("skuDetailsList", "skuDetailsListSize = "+skuDetailsList.size());
                    for (SkuDetails skuDetails : skuDetailsList) {

                         String sku = skuDetails.getSku();

                        Log.d("google",  "goodsId = "+goodsId+"   sku" + sku);
                        // The match must be exact; for goodsId "gem_100", only a detail whose sku
                        // is exactly "gem_100" passes. The first match stops the loop.
                        if (goodsId.equals(sku)) {
                            mSkuDetail[0] = skuDetails;
                            hasGoods[0]=true;
                            break;
                        }
                    }
                    if (hasGoods[0]) {
                        //调起支付
                        Log.d("google", "找到商品,开始发起支付");
                            launchBillingFlow(mSkuDetail[0]);
                    } else {
                        if(onGooglePayListener!=null) {
                            onGooglePayListener.onPayError("goodsId: " + goodsId+ "  没有从Google中在找到该商品");
                            Log.d("google", "goodsId: " + goodsId+ "  没有从Google中在找到该商品");
                        }
                    }
                } else {
                    // A query failure or a null detail list is reported as an error with the
                    // response code.
                    if(onGooglePayListener!=null) {
                        onGooglePayListener.onPayError("PayError: " + responseCode);
                        UnitySDKUtilAction.instance.log("PayError " + responseCode);
                    }
                }
            }
        });
    }

    public void googlePay(final String goodsId,OnGooglePayListener listener) {
        onGooglePayListener =listener;
        Log.d("google", "开始连接GOOG服务");
        // If Play services are unavailable, the user is asked to repair them. The purchase is then
        // not started, no listener callback fires, and googlePay must be called again.
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(mContext) == ConnectionResult.SUCCESS) {
            startConnection(goodsId);
        } else {
            // The dialog runs on the UI thread of Unity's current activity, but it is given
            // mContext as the activity.
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    GoogleApiAvailability.getInstance().makeGooglePlayServicesAvailable(
                            (Activity) mContext);

                }
            });


        }

    }


    private void startConnection(final String goodsId) {
        // A new connection is started for each purchase, and only a successful setup moves on to
        // the product query.
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int billingResponseCode) {
                //GooglePlay连接结果
                UnitySDKUtilAction.instance.log("google,billingResponseCode"+billingResponseCode);
                if (billingResponseCode == BillingClient.BillingResponse.OK) {
                    //商品查询
                    querySkuDetails(goodsId);
                } else {
                    if(onGooglePayListener!=null) {
                        onGooglePayListener.onPayError("errorCode: " + billingResponseCode);
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // A dropped connection is reported as an error and is not retried here.
                UnitySDKUtilAction.instance.log("google，连接GOOG服务不可用");
                //GooglePlay连接断开
                if(onGooglePayListener!=null) {
                    onGooglePayListener.onPayError("与Google服务断开连接");
                }
            }
        });
    }

    private void launchBillingFlow(SkuDetails skuDetails) {
        BillingFlowParams params = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
        UnitySDKUtilAction.instance.log("发起支付");
        // The billing UI opens here; its result reaches the PurchasesUpdatedListener built in
        // init, not this method.
        mBillingClient.launchBillingFlow(getActivity(), params);
    }

    private Activity getActivity() {
        return (Activity) mContext;
    }
    /**
     * 发起支付的回调
     */
    public interface OnGooglePayListener{


        /**
         * Called once for each purchase in a successful update.
         */
        void onPaySuccess(Purchase purchase);
        void onPayError(String desc);
        void onPayCancel();

    }

}
