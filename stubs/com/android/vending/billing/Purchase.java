// Part of the in-app billing stand-in (see IabHelper): one purchase of a product.
package com.android.vending.billing;

public class Purchase {
	private final String sku;

	Purchase(String sku) {
		this.sku = sku;
	}

	public String getSku() {
		return sku;
	}
}
