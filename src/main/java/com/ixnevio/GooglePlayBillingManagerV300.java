/*
 * Wraps the Play Billing client as one shared instance for buying and consuming one-time in-app
 * products. init must run first: it builds the client, starts the connection and stores the
 * listener that every later callback uses. startQueryPurchases either reuses an owned but
 * unconsumed purchase of the SKU or starts a purchase through launchBillingFlow. Purchases from
 * either path go to sendGameServer, which consumes them only after the game's listener reports
 * server success. The consume outcome comes back through consumeResult.
 */
package com.ixnevio;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

public class GooglePlayBillingManagerV300 {
    private static final String TAG = "google";
    /**
     * The single shared instance, created lazily by getIntence. The private constructor keeps
     * other code from creating more.
     */
    private static GooglePlayBillingManagerV300 googlePlayBillingManager;

	private Activity mActivity;

	private BillingClient mBillingClient;

	/**
	 * Set by init and called from the purchase and consume callbacks, so those callbacks rely on
	 * init having run.
	 */
	private GooglePlayBillingListener listener;

	public interface GooglePlayBillingListener {
        //消耗道具通知
		void consumeResult(boolean success, BillingResult billingResult, String billingToken);
		//向游戏服务器发送购买道具结果，成功返回true，失败返回false
		/*@param purchases 通知支付的SKU 和OrderId
		 * 可发送参数 purchases.getSku() ；  String sku = jsonObject.getString("productId");
		    purchases.getOrderId();  JSONObject jsonObject = new JSONObject(receipt);   请按实际需求传递
		 * */
		boolean sendGoolgPlayDetailToGameServer(Purchase purchases);
	}

	public static GooglePlayBillingManagerV300 getIntence() {
		if (googlePlayBillingManager == null) {
			googlePlayBillingManager = new GooglePlayBillingManagerV300();
		}
		return googlePlayBillingManager;
	}

    private GooglePlayBillingManagerV300() { }

	/**
	 * 初始化方法，需要优先被调用
	 * 
	 * @param activity
	 * @param listener 内购回调监听
	 */
	public void init(Activity activity, GooglePlayBillingListener listener) {
		Log.d(TAG, "Creating Billing client.");
		mActivity = activity;
		// purchaseUpdateListener is an instance field initialised during construction, so it is
		// already non-null here when passed to the builder.
		mBillingClient = BillingClient.newBuilder(mActivity).setListener(purchaseUpdateListener).enablePendingPurchases()
				.build();

		Log.d(TAG, "Starting setup.");
		// The connection is set up asynchronously. Until setup finishes, isReady is false and
		// startQueryPurchases takes its reconnect branch.
		if(!mBillingClient.isReady()) {
			mBillingClient.startConnection(new BillingClientStateListener() {
				@Override
				public void onBillingSetupFinished(BillingResult billingResult) {
					Log.d(TAG, "Setup finished. Response code: " + billingResult.getResponseCode());
					if (billingResult != null) {
						if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
							Log.i(TAG, "onBillingSetupFinished==ok");
						} else {
							Log.w(TAG, "onBillingSetupFinished--error==" + billingResult.getDebugMessage() + "===="
								+ billingResult.getResponseCode());
						}
					} else {
						Log.w(TAG, "billingResult ==== null");
					}
				}
				@Override
				public void onBillingServiceDisconnected() {
					Log.w(TAG, "onBillingServiceDisconnected");
				}
			});
		} else {
			Log.w(TAG, "mBillingClient.isReady()");
		}
		this.listener = listener;
	}

	/**
	 * googleplay回调结果通知
	 */
	private PurchasesUpdatedListener purchaseUpdateListener = new PurchasesUpdatedListener() {
		@Override
		public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
			// Purchases completed through launchBillingFlow arrive here. Each purchase in an OK
			// result goes to the game server and is consumed if the server accepts it.
			// Cancellation and other errors are only logged.
			if (billingResult.getResponseCode() == BillingResponseCode.OK && purchases != null) {
				for (Purchase purchase : purchases) {
					Log.d(TAG, "purchaseUpdateListener consumeAsync :" + purchase.getSku());
					sendGameServer(purchase);
				}
			} else if (billingResult.getResponseCode() == BillingResponseCode.USER_CANCELED) {
				// Handle an error caused by a user cancelling the purchase flow.
				Log.d(TAG, billingResult.getDebugMessage());
			} else {
				// Handle any other error codes.
				Log.d(TAG, billingResult.getDebugMessage());
			}
		}
	};

	private ConsumeResponseListener consumeListener = new ConsumeResponseListener() {

		//消耗道具，响应码如果是 0 就是消耗完成
		@Override
		public void onConsumeResponse(BillingResult billingResult, String billingToken) {
			// Passes the consume outcome to the game together with the purchase token, so the game
			// can match it to the purchase it sent.
			if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
				listener.consumeResult(true, billingResult, billingToken);
			} else {
				listener.consumeResult(false, billingResult, billingToken);
			}
		}
	};

	/**
	 * 查询指定的商品是否被购买，有则发送到游戏服务器验证发放后消耗掉，无则创建支付订单操作
	 * 
	 * @param activity
	 * @param skuId
	 * @param OrderId
	 * @param userId
	 */
	public void startQueryPurchases(final Activity activity, String skuId, String OrderId, String userId) {

		if (mBillingClient == null) {
			Log.d(TAG, "please call init");
			Toast.makeText(activity, "Please Call init",Toast.LENGTH_LONG).show();
			return;
		}
		if (mBillingClient.isReady()) {
			boolean isfind = false;
			Log.d(TAG, "startQueryPurchases :" + skuId);
			// queryPurchases returns the in-app purchases Play already records for this user. This
			// is how a bought but unconsumed item of this SKU is found again.
			Purchase.PurchasesResult purchasesResult = mBillingClient.queryPurchases("inapp");
			// When this query does not return OK, nothing further happens: no purchase is resent
			// and no flow is launched.
			if (purchasesResult.getResponseCode() == BillingResponseCode.OK) {
				List<Purchase> list = purchasesResult.getPurchasesList();
				if (list.size() > 0) {
					for (Purchase purchase : list) {
						Log.d(TAG, "startQueryPurchases purchase:" + purchase.getSku());
						// Every owned purchase of the requested SKU is resent, and finding one
						// stops a new purchase from starting.
						if (skuId.equals(purchase.getSku())) {
							Log.d(TAG, "startQueryPurchases purchase isfind true:" + purchase.getSku());
							sendGameServer(purchase);
							isfind = true;
						}
					}
					if (!isfind) {
						Log.d(TAG, "startQueryPurchases purchase isfind false size>0 launchBillingFlow:" + skuId + " "
								+ OrderId);
						launchBillingFlow(skuId, OrderId, userId);
					}
				} else {
					Log.d(TAG,
							"startQueryPurchases purchase isfind false launchBillingFlow:" + skuId + " " + OrderId);
					launchBillingFlow(skuId, OrderId, userId);
				}
			}
		} else {
			// When the client is not connected, this call only starts a reconnect and makes no
			// purchase. The caller has to call again after setup finishes.
			Toast.makeText(mActivity, "Google connect error",Toast.LENGTH_LONG).show();
			mBillingClient.startConnection(new BillingClientStateListener() {
				@Override
				public void onBillingSetupFinished(BillingResult billingResult) {
					Log.d(TAG, "Setup finished. Response code: " + billingResult.getResponseCode());
					if (billingResult != null) {
						if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
							Log.i(TAG, "onBillingSetupFinished==ok");
						} else {
							Log.w(TAG, "onBillingSetupFinished--error==" + billingResult.getDebugMessage() + "===="
							+ billingResult.getResponseCode());
						}
					} else {
						Log.w(TAG, "billingResult ==== null");
					}
				}
				@Override
				public void onBillingServiceDisconnected() {
					Log.w(TAG, "onBillingServiceDisconnected");
				}
			});
		}
	}

	/**
	 * 创建支付的订单操作
	 * 
	 * @param skuid
	 * @param orderid
	 * @param userid
	 */
	private void launchBillingFlow(final String skuid, final String orderid, final String userid) {
		// If the client is not ready at this point, the request is skipped without any callback.
		if (mBillingClient.isReady()) {
			List<String> skuList = new ArrayList<>();
			skuList.add(skuid);
			// Details are requested for the chosen SKU and for the fixed SKU "gas". Only the entry
			// whose SKU equals skuid starts a flow, so the second entry is fetched but not used.
			skuList.add("gas");
			SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
			params.setSkusList(skuList).setType("inapp");
			mBillingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
				@Override
				public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
					// Process the result.
					if (billingResult.getResponseCode() == BillingResponseCode.OK && skuDetailsList != null) {

						// An OK response with no details means Play returned nothing for the SKU,
						// so only a log entry results.
						if (skuDetailsList.size() == 0) {
							Log.d(TAG, "google play not found " + skuid);
							return;
						}
						for (final SkuDetails skuDetails : skuDetailsList) {
							Log.d(TAG, "onSkuDetailsResponse:runOnUiThread ");
							// Each detail is checked on the UI thread of the stored activity, and
							// the flow is launched with mActivity, not with the activity passed to
							// startQueryPurchases.
							mActivity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (skuid.equals(skuDetails.getSku())) {
										Log.d(TAG, "onSkuDetailsResponse:runOnUiThread skuid：" + skuid);
										Log.d(TAG, "onSkuDetailsResponse:runOnUiThread skuDetails：" + skuDetails);
										// Attaches orderid as the profile identifier and userid as
										// the account identifier of this purchase flow.
										BillingFlowParams flowParams = BillingFlowParams.newBuilder()
												.setSkuDetails(skuDetails).setObfuscatedProfileId(orderid)
												.setObfuscatedAccountId(userid).build();
										Log.d(TAG, "launchBillingFlow:orderid:" + orderid + " userid:" + userid);
										mBillingClient.launchBillingFlow(mActivity, flowParams);
									}
								}
							});
						}
					}
				}
			});
		}
	}

	/**
	 * 消耗道具
	 * @param purchase   购买信息，调用Purchase.getPurchaseToken 获取 purchaseToken 
	 */
	private void consumeAsync(Purchase purchase){
		Log.d(TAG, "consumeAsync:purchase:" + purchase.getSku() + " token : " + purchase.getPurchaseToken());
		// Consuming by purchase token releases the one-time product so the same SKU can be bought
		// again; the result goes to consumeListener.
		ConsumeParams consumeParams =
			ConsumeParams.newBuilder()
				.setPurchaseToken(purchase.getPurchaseToken())
				.build();
				mBillingClient.consumeAsync(consumeParams, consumeListener);
	}

	private void sendGameServer(final Purchase purchase) {

		// Consumption depends on the listener's direct answer. True consumes at once. False leaves
		// the purchase owned, so a later startQueryPurchases for that SKU finds it and resends it
		// instead of charging again.
		if (listener.sendGoolgPlayDetailToGameServer(purchase)) {
			Log.d(TAG, "startQueryPurchases sendGoolgPlayDetailToGameServer success:" + purchase.getSku());
			consumeAsync(purchase);
		} else {
			Log.d(TAG, "startQueryPurchases sendGoolgPlayDetailToGameServer failed:" + purchase.getSku());
		}
	
	}
}
