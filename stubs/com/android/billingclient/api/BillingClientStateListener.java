package com.android.billingclient.api;

/** Stand-in for the billing library's BillingClientStateListener: told how connecting to billing ended. */
public interface BillingClientStateListener {
  void onBillingSetupFinished(BillingResult billingResult);

  void onBillingServiceDisconnected();
}
