// Stand-in for Google Play's billing service (not rebuilt here), which the billing library binds to:
// it answers unpaid. Billing is supported, nothing is owned or consumed, and a buy intent opens the purchase screen;
// it never gives purchase data or a signature.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Every call gets a fixed answer whatever its arguments, and no purchase is ever reported; only
 * the buy intents carry anything, a PendingIntent for the Play Store's purchase action.
 */
public class InAppBillingService extends IInAppBillingService.Stub {
	private static final int RESULT_OK = 0, RESULT_UNAVAILABLE = 3, RESULT_NOT_OWNED = 8;
	private final Context context;

	public InAppBillingService(Context context) {
		this.context = context;
	}

	private static Bundle answer(int code) {
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", code);
		return bundle;
	}

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type) {
		return RESULT_OK;
	}

	@Override
	public int isBillingSupportedExtraParams(int apiVersion, String packageName, String type, Bundle extraParams) {
		return RESULT_OK;
	}

	@Override
	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skus) {
		Bundle bundle = answer(RESULT_OK);
		bundle.putStringArrayList("DETAILS_LIST", new ArrayList<String>());
		return bundle;
	}

	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		Intent purchase = new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending")
				.putExtra("packageName", packageName).putExtra("sku", sku).putExtra("type", type);
		Bundle bundle = answer(RESULT_OK);
		bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, purchase, PendingIntent.FLAG_IMMUTABLE));
		return bundle;
	}

	@Override
	public Bundle getBuyIntentExtraParams(int apiVersion, String packageName, String sku, String type, String developerPayload, Bundle extraParams) {
		return getBuyIntent(apiVersion, packageName, sku, type, developerPayload);
	}

	@Override
	public Bundle getBuyIntentToReplaceSkus(int apiVersion, String packageName, List<String> oldSkus, String sku, String type, String developerPayload) {
		return answer(RESULT_UNAVAILABLE);
	}

	@Override
	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		Bundle bundle = answer(RESULT_OK);
		bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
		bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
		bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
		return bundle;
	}

	@Override
	public Bundle getPurchaseHistory(int apiVersion, String packageName, String type, String continuationToken, Bundle extraParams) {
		return getPurchases(apiVersion, packageName, type, continuationToken);
	}

	@Override
	public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		// Unlike Google Play, which consumes an owned purchase's token, this always answers 8,
		// item not owned.
		return RESULT_NOT_OWNED;
	}

	@Override
	public int stub(int apiVersion, String packageName, String type) {
		return RESULT_UNAVAILABLE;
	}
}
