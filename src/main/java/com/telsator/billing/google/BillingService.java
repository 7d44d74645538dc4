package com.telsator.billing.google;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.billing.ipc.BillingServiceStub;
import com.billing.ipc.MarketBillingService;
import com.telsator.billing.BillingManager;
import com.telsator.billing.BillingResultListener;
import com.telsator.billing.BillingStateListener;
import com.telsator.log.CustomObjectsReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;

/**
 * Billing through Android Market's in-app billing service (API version 1): binds to
 * the market, sends the requests and handles the responses the market broadcasts.
 * Purchased orders are handed, with the signed data, to the {@link TransactionCreator}
 * (the server checks them); only an order it accepts counts as purchased.
 */
final class BillingService extends BroadcastReceiver implements BillingManager, ServiceConnection {
    static final long DEFAULT_REQUEST_ID = -1;
    static final String ACTION_RESPONSE_CODE = "com.android.vending.billing.RESPONSE_CODE";
    static final String ACTION_NOTIFY = "com.android.vending.billing.IN_APP_NOTIFY";
    static final String ACTION_PURCHASE_STATE_CHANGED = "com.android.vending.billing.PURCHASE_STATE_CHANGED";

    final Context context;
    BillingStateListener billingListener;
    MarketBillingService marketService;
    final HashMap<Long, BillingRequest> sentRequests = new HashMap<Long, BillingRequest>();
    private final LinkedList<BillingRequest> pendingRequests = new LinkedList<BillingRequest>();
    private final HashSet<Long> knownNonces = new HashSet<Long>();
    private final SecureRandom random = new SecureRandom();
    private TransactionCreator transactionCreator;

    BillingService(Context context) {
        this.context = context;
        IntentFilter filter = new IntentFilter(ACTION_RESPONSE_CODE);
        filter.addAction(ACTION_NOTIFY);
        filter.addAction(ACTION_PURCHASE_STATE_CHANGED);
        context.registerReceiver(this, filter, Context.RECEIVER_EXPORTED);
    }

    @Override
    public void setListener(BillingStateListener billingStateListener) {
        billingListener = billingStateListener;
    }

    @Override
    public void setGoogleListener(TransactionCreator googleTransactionListener) {
        transactionCreator = googleTransactionListener;
    }

    /** Asks the market whether in-app billing is supported; the answer goes to onSubscriptionsChecked. */
    @Override
    public boolean isReady() {
        return new BillingRequest(this, -1) {
            @Override
            protected Bundle sendRequest() throws RemoteException {
                return marketService.sendBillingRequest(makeRequestBundle("CHECK_BILLING_SUPPORTED"));
            }

            @Override
            protected long handleRequestResponse(Bundle response) {
                if (billingListener != null) {
                    billingListener.onSubscriptionsChecked(response.getInt("RESPONSE_CODE",
                            BillingResponseCode.RESULT_ERROR.ordinal()) == BillingResponseCode.RESULT_OK.ordinal());
                }
                return DEFAULT_REQUEST_ID;
            }
        }.run();
    }

    /** Requests the purchase of the product from the market. */
    @Override
    public boolean verifySignature(final String productId, final String developerPayload) {
        return new BillingRequest(this, -1) {
            @Override
            protected Bundle sendRequest() throws RemoteException {
                Bundle request = makeRequestBundle("REQUEST_PURCHASE");
                request.putString("ITEM_ID", productId);
                if (developerPayload != null && developerPayload.length() > 0) {
                    request.putString("DEVELOPER_PAYLOAD", developerPayload);
                }
                return marketService.sendBillingRequest(request);
            }

            @Override
            protected long handleRequestResponse(Bundle response) {
                PendingIntent purchaseIntent = response.getParcelable("PURCHASE_INTENT");
                if (purchaseIntent != null) {
                    try {
                        purchaseIntent.send(context, 0, new Intent());
                    } catch (PendingIntent.CanceledException e) {
                        CustomObjectsReader.logDebug("GoogleMarket", "Checkout page canceled: " + e);
                    }
                }
                return super.handleRequestResponse(response);
            }

            @Override
            protected void responseCodeReceived(BillingResponseCode responseCode) {
                if (billingListener == null) {
                    return;
                }
                switch (responseCode) {
                    case RESULT_OK:
                        billingListener.onConsumed(productId);
                        break;
                    case RESULT_USER_CANCELED:
                        billingListener.onProductRestored(productId);
                        break;
                    case RESULT_ITEM_UNAVAILABLE:
                        billingListener.onSkuDetailsRequested(productId);
                        break;
                    default:
                        billingListener.onPurchaseCanceled(productId);
                        break;
                }
            }
        }.run();
    }

    /** Restores the transactions made earlier with this account. */
    @Override
    public boolean isSupported() {
        if (billingListener != null) {
            billingListener.onConsumeStarted();
        }
        return new RestoreTransactions(this).run();
    }

    @Override
    public void dispose() {
        context.unregisterReceiver(this);
        if (marketService != null) {
            context.unbindService(this);
            marketService = null;
        }
    }

    long generateNonce() {
        long nonce = random.nextLong();
        knownNonces.add(nonce);
        return nonce;
    }

    void unregisterNonce(long nonce) {
        knownNonces.remove(nonce);
    }

    /** The restored orders arrive as purchase state changes: nothing more to load here. */
    void loadApplicationLicenseInfo() {
        CustomObjectsReader.logDebug("GoogleMarket", "Transactions restored");
    }

    /** Binds to the market service; the request is sent once it is connected. */
    boolean bind(BillingRequest request) {
        Intent intent = new Intent("com.android.vending.billing.MarketBillingService.BIND");
        intent.setPackage("com.android.vending");
        if (!context.bindService(intent, this, Context.BIND_AUTO_CREATE)) {
            if (billingListener != null) {
                billingListener.onServiceDisconnected();
            }
            return false;
        }
        pendingRequests.add(request);
        return true;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        marketService = BillingServiceStub.asInterface(service);
        while (marketService != null && !pendingRequests.isEmpty()) {
            pendingRequests.removeFirst().run();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        marketService = null;
        if (billingListener != null) {
            billingListener.onServiceDisconnected();
        }
    }

    @Override
    public void onReceive(Context receiverContext, Intent intent) {
        String action = intent.getAction();
        if (ACTION_RESPONSE_CODE.equals(action)) {
            BillingRequest request = sentRequests.remove(intent.getLongExtra("request_id", DEFAULT_REQUEST_ID));
            if (request != null) {
                request.responseCodeReceived(BillingResponseCode.fromOrdinal(
                        intent.getIntExtra("response_code", BillingResponseCode.RESULT_ERROR.ordinal())));
            }
        } else if (ACTION_NOTIFY.equals(action)) {
            getPurchaseInformation(new String[] {intent.getStringExtra("notification_id")});
        } else if (ACTION_PURCHASE_STATE_CHANGED.equals(action)) {
            purchaseStateChanged(intent.getStringExtra("inapp_signed_data"), intent.getStringExtra("inapp_signature"));
        }
    }

    private void getPurchaseInformation(final String[] notifyIds) {
        new BillingRequest(this, -1) {
            private long nonce;

            @Override
            protected Bundle sendRequest() throws RemoteException {
                nonce = generateNonce();
                Bundle request = makeRequestBundle("GET_PURCHASE_INFORMATION");
                request.putLong("NONCE", nonce);
                request.putStringArray("NOTIFY_IDS", notifyIds);
                return marketService.sendBillingRequest(request);
            }

            @Override
            protected void onRemoteException(RemoteException e) {
                super.onRemoteException(e);
                unregisterNonce(nonce);
            }
        }.run();
    }

    /**
     * Handles the orders of a purchase state change whose nonce this service issued:
     * purchased orders go to the server as transactions, then the notifications are confirmed.
     */
    private void purchaseStateChanged(final String signedData, final String signature) {
        ArrayList<String> notifyIds = new ArrayList<String>();
        try {
            JSONObject data = new JSONObject(signedData);
            long nonce = data.optLong("nonce");
            if (!knownNonces.contains(nonce)) {
                CustomObjectsReader.logDebug("GoogleMarket", "Unknown nonce: " + nonce);
                return;
            }
            unregisterNonce(nonce);
            JSONArray orders = data.optJSONArray("orders");
            for (int i = 0; orders != null && i < orders.length(); i++) {
                JSONObject order = orders.getJSONObject(i);
                final String productId = order.getString("productId");
                if (order.has("notificationId")) {
                    notifyIds.add(order.getString("notificationId"));
                }
                switch (order.getInt("purchaseState")) {
                    case 0:
                        transactionCreator.createTransaction(signedData, signature, productId, order.optString("orderId"),
                                order.optLong("purchaseTime"), new BillingResultListener() {
                                    @Override
                                    public void onResult(String id, boolean success) {
                                        if (billingListener == null) {
                                            return;
                                        }
                                        if (success) {
                                            billingListener.onPurchaseStarted(productId);
                                        } else {
                                            billingListener.onSetupFinished();
                                        }
                                    }
                                });
                        break;
                    case 1:
                        billingListener.onProductDetailsLoaded(productId);
                        break;
                    case 2:
                        billingListener.onPurchaseFailed(productId);
                        break;
                }
            }
        } catch (JSONException e) {
            CustomObjectsReader.logDebug("GoogleMarket", "Bad purchase data: " + e);
            return;
        }
        if (!notifyIds.isEmpty()) {
            final String[] ids = notifyIds.toArray(new String[notifyIds.size()]);
            new BillingRequest(this, -1) {
                @Override
                protected Bundle sendRequest() throws RemoteException {
                    Bundle request = makeRequestBundle("CONFIRM_NOTIFICATIONS");
                    request.putStringArray("NOTIFY_IDS", ids);
                    return marketService.sendBillingRequest(request);
                }
            }.run();
        }
    }
}
