// Stand-in for the Google Play (Android Market) in-app billing service that the app binds to
// ("com.android.vending.billing.MarketBillingService.BIND", IMarketBillingService API version 1).
// This machine has no market. Every purchase is answered as not paid (user canceled); only a
// test's own call to setAnswerPaid(true) makes it report purchases as paid.
package com.telsator.stubs.market;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.billing.ipc.BillingServiceStub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

public class MarketBillingStandIn extends Service {
	private static boolean answerPaid = false;
	private long nextId = 1;
	private final HashMap<String, String> notifiedProducts = new HashMap<String, String>();
	private final Handler handler = new Handler(Looper.getMainLooper());

	/** Makes the stand-in report purchases as paid (tests only). */
	public static void setAnswerPaid(boolean paid) {
		answerPaid = paid;
	}

	public static Intent bindIntent() {
		return new Intent("com.android.vending.billing.MarketBillingService.BIND").setPackage("com.android.vending");
	}

	public static ComponentName componentName() {
		return new ComponentName("com.android.vending", MarketBillingStandIn.class.getName());
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new BillingServiceStub() {
			@Override
			public IBinder asBinder() {
				return this;
			}

			@Override
			public Bundle sendBillingRequest(Bundle request) {
				return answer(request);
			}
		};
	}

	private Bundle answer(Bundle request) {
		String method = request.getString("BILLING_REQUEST");
		Bundle response = new Bundle();
		response.putInt("RESPONSE_CODE", 0);
		if ("CHECK_BILLING_SUPPORTED".equals(method)) {
			return response;
		}
		final long requestId = nextId++;
		response.putLong("REQUEST_ID", requestId);
		boolean purchase = "REQUEST_PURCHASE".equals(method);
		// RESULT_USER_CANCELED (1) for a purchase unless paid; RESULT_OK (0) otherwise
		broadcast(new Intent("com.android.vending.billing.RESPONSE_CODE")
				.putExtra("request_id", requestId).putExtra("response_code", purchase && !answerPaid ? 1 : 0));
		if (purchase && answerPaid) {
			String notificationId = "notification-" + requestId;
			notifiedProducts.put(notificationId, request.getString("ITEM_ID"));
			broadcast(new Intent("com.android.vending.billing.IN_APP_NOTIFY").putExtra("notification_id", notificationId));
		} else if ("GET_PURCHASE_INFORMATION".equals(method)) {
			broadcast(new Intent("com.android.vending.billing.PURCHASE_STATE_CHANGED")
					.putExtra("inapp_signed_data", orders(request))
					.putExtra("inapp_signature", ""));
		}
		return response;
	}

	private String orders(Bundle request) {
		try {
			JSONArray orders = new JSONArray();
			for (String id : request.getStringArray("NOTIFY_IDS")) {
				if (notifiedProducts.containsKey(id)) {
					orders.put(new JSONObject().put("notificationId", id).put("orderId", "order-" + id)
							.put("productId", notifiedProducts.get(id)).put("purchaseTime", System.currentTimeMillis())
							.put("purchaseState", 0));
				}
			}
			return new JSONObject().put("nonce", request.getLong("NONCE")).put("orders", orders).toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private void broadcast(final Intent intent) {
		handler.post(new Runnable() {
			public void run() {
				sendBroadcast(intent);
			}
		});
	}

}
