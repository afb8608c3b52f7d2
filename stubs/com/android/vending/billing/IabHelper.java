// Stand-in for Google Play in-app billing (the IabHelper helper). No store is reached: a purchase
// answers unpaid, after launchPurchaseFlow has returned as a store screen's answer would. Only a
// test's own call to answerPaid makes the store answer paid.
package com.android.vending.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class IabHelper {
	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	/** The product the store answers a purchase with; null while unpaid. */
	private static String paidSku = null;
	/** The purchases the user owns and has not consumed. */
	private static final Inventory owned = new Inventory();

	private final Handler handler = new Handler(Looper.getMainLooper());

	public IabHelper(Context context) {
	}

	/** For tests only: from now on the store answers paid, with a purchase of the given product. */
	public static void answerPaid(String sku) {
		paidSku = sku;
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		handler.post(new Runnable() {
			public void run() {
				listener.onIabSetupFinished(new IabResult(true, "Setup successful."));
			}
		});
	}

	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		handler.post(new Runnable() {
			public void run() {
				listener.onQueryInventoryFinished(new IabResult(true, "Inventory refresh successful."), owned);
			}
		});
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			final OnIabPurchaseFinishedListener listener, String extraData) {
		handler.post(new Runnable() {
			public void run() {
				if (paidSku == null) {
					listener.onIabPurchaseFinished(new IabResult(false, "The purchase was not paid."), null);
				} else {
					Purchase purchase = new Purchase(paidSku);
					owned.purchases.put(paidSku, purchase);
					listener.onIabPurchaseFinished(new IabResult(true, "Success"), purchase);
				}
			}
		});
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		handler.post(new Runnable() {
			public void run() {
				owned.purchases.remove(purchase.getSku());
				if (listener != null) listener.onConsumeFinished(purchase, new IabResult(true, "Successful consume."));
			}
		});
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void dispose() {
	}
}
