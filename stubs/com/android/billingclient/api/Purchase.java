package com.android.billingclient.api;

/** Stand-in for the billing library's Purchase: a product the player bought, with its order, token and state. */
public class Purchase {
  public static final class PurchaseState {
    public static final int PURCHASED = 1;

    private PurchaseState() {}
  }

  private final String orderId;
  private final String sku;
  private final String purchaseToken;
  private final int purchaseState;
  private final boolean acknowledged;

  /**
   * Takes the fields directly, unlike the library's Purchase, which parses the purchase JSON and
   * its signature.
   */
  public Purchase(String orderId, String sku, String purchaseToken, int purchaseState, boolean acknowledged) {
    this.orderId = orderId;
    this.sku = sku;
    this.purchaseToken = purchaseToken;
    this.purchaseState = purchaseState;
    this.acknowledged = acknowledged;
  }

  public String getOrderId() {
    return orderId;
  }

  String getSku() {
    return sku;
  }

  public String getPurchaseToken() {
    return purchaseToken;
  }

  public int getPurchaseState() {
    return purchaseState;
  }

  public boolean isAcknowledged() {
    return acknowledged;
  }
}
