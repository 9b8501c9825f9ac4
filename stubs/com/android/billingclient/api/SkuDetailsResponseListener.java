package com.android.billingclient.api;

import java.util.List;

/** Stand-in for the billing library's SkuDetailsResponseListener: the answer to querySkuDetailsAsync. */
public interface SkuDetailsResponseListener {
  void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
