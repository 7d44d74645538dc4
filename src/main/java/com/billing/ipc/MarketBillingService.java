package com.billing.ipc;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The market's in-app billing interface (IMarketBillingService, API version 1).
 */
public interface MarketBillingService extends IInterface {
	Bundle sendBillingRequest(Bundle bundle) throws RemoteException;
}
