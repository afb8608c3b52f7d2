/*
 * Sells the in-app product that turns ads off, using IabHelper for Google Play billing. onCreate
 * starts billing setup with the buy button disabled. When setup reports back, the button is
 * enabled and the inventory is queried, and any leftover test purchase is consumed. A click
 * launches the purchase flow and shows a progress dialog. The purchase callback dismisses that
 * dialog, then either saves the ads-off setting and closes or shows the error. onActivityResult
 * forwards results to the helper so it can finish the purchase flow, and onDestroy disposes the
 * helper.
 */
package com.dalvotec.android.over40.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Toast;

import com.android.vending.billing.IabHelper;
import com.android.vending.billing.IabResult;
import com.android.vending.billing.Inventory;
import com.android.vending.billing.Purchase;
import com.flurry.android.FlurryAgent;
import com.dalvotec.android.over40.R;
import com.dalvotec.android.over40.data.SettingsManager;

public class DisableAdsActivity extends Activity implements 
	View.OnClickListener,
	IabHelper.OnIabPurchaseFinishedListener,
	IabHelper.OnIabSetupFinishedListener,
	IabHelper.QueryInventoryFinishedListener
{

	private static final String SKU_DISABLE_ADS = "disable_ads";
	private static final String SKU_TEST_PURCHASE = "android.test.purchased";
	/**
	 * Passed to launchPurchaseFlow so that the result coming back through onActivityResult can be
	 * tied to this purchase flow.
	 */
	private static final Integer DISABLE_ADS_REQUEST_CODE = 879206902;
	
	WebView wvAdsPitch;
	Button btnBuyNow;
	
	IabHelper billingHelper;
	ProgressDialog loadingDialog;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.disable_ads);
        
        wvAdsPitch = (WebView) findViewById(R.id.wvAdsPitch);
        btnBuyNow = (Button) findViewById(R.id.btnBuyNow);
        
        wvAdsPitch.loadData(getString(R.string.disable_ads_pitch), "text/html", "UTF-8");
        btnBuyNow.setOnClickListener(this);
        // Stays disabled until billing setup reports back, so no purchase is launched before the
        // helper has been set up.
        btnBuyNow.setEnabled(false);
        
        billingHelper = new IabHelper(this);
        billingHelper.startSetup(this);
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	billingHelper.dispose();
    }

	@Override
	public void onClick(View v) {
		if (v == btnBuyNow) buyIAP();
	}

	
	public void buyIAP() {
		
		billingHelper.launchPurchaseFlow(
			this,
			SKU_DISABLE_ADS,
			DISABLE_ADS_REQUEST_CODE,
			this,
			"extra_data"
		);
		
		loadingDialog = new ProgressDialog(this);
		loadingDialog.setTitle("Restoring Purchases...");
		loadingDialog.setCancelable(false);
		loadingDialog.show();
	}
	
	@Override
	public void onIabPurchaseFinished(IabResult result, Purchase info) {
		
		loadingDialog.dismiss();
		loadingDialog = null;
		
		if (result.isSuccess()) {
			
			// The static test product is consumed at once so it can be bought again; the real
			// product is left as a lasting purchase.
			if (info.getSku().equals(SKU_TEST_PURCHASE)) {
				billingHelper.consumeAsync(info, null);
			}
			
			SettingsManager.setAreAdsEnabled(false);
			FlurryAgent.logEvent("Ad Removal Purchased");
			Toast.makeText(getApplicationContext(), R.string.disable_ads_purchase_success, Toast.LENGTH_LONG).show();
			
			finish();
		}
		
		else {
			FlurryAgent.logEvent("Ad Removal Purchase Cancelled");
			Toast.makeText(this, getString(R.string.disable_ads_purchase_error, result.getMessage()), Toast.LENGTH_LONG).show();
		}
	}
	
	@Override
	public void onIabSetupFinished(IabResult result) {
		Log.d("DisableAdsActivity", "In app billing setup: " + result.getMessage());
		btnBuyNow.setEnabled(true);
		billingHelper.queryInventoryAsync(this);
	}

	@Override
	public void onQueryInventoryFinished(IabResult result, Inventory inv) {
		
		if (result.isSuccess()) {
			// Consuming a test purchase left from an earlier run lets the purchase flow be tried
			// again.
			if (inv.hasPurchase(SKU_TEST_PURCHASE)) {
				Purchase pur = inv.getPurchase(SKU_TEST_PURCHASE);
				billingHelper.consumeAsync(pur, null);
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		billingHelper.handleActivityResult(requestCode, resultCode, data);
	}
}
