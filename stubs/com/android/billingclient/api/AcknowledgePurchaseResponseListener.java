package com.android.billingclient.api;

/** Stand-in for the billing library's AcknowledgePurchaseResponseListener: the answer to acknowledging a purchase. */
public interface AcknowledgePurchaseResponseListener {
  void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
