package com.billing.ipc;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public abstract class BillingServiceStub extends Binder implements
		MarketBillingService {
	private static final String DESCRIPTOR = "com.android.vending.billing.IMarketBillingService";
	static final int TRANSACTION_sendBillingRequest = 1;

	public BillingServiceStub() {
		attachInterface(this, DESCRIPTOR);
	}

	public static MarketBillingService asInterface(IBinder obj) {

		if (obj == null) {
			return null;
		}

		IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
		if (iface != null && iface instanceof MarketBillingService) {
			return (MarketBillingService) iface;
		}

		return new BillingServiceProxy(obj);
	}

	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
			throws RemoteException {
		switch (code) {
		case INTERFACE_TRANSACTION: {
			reply.writeString(DESCRIPTOR);
			return true;
		}

		case TRANSACTION_sendBillingRequest: {
			data.enforceInterface(DESCRIPTOR);
			Bundle _arg0;
			if (data.readInt() != 0) {
				_arg0 = Bundle.CREATOR.createFromParcel(data);
			} else {
				_arg0 = null;
			}
			Bundle _result = this.sendBillingRequest(_arg0);
			reply.writeNoException();
			if (_result != null) {
				reply.writeInt(1);
				_result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
			} else {
				reply.writeInt(0);
			}
			return true;
		}

		}
		return super.onTransact(code, data, reply, flags);
	}

}
