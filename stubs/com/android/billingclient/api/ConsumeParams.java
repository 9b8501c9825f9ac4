package com.android.billingclient.api;

/** Stand-in for the billing library's ConsumeParams: the token of the purchase to consume. */
public class ConsumeParams {
  private final String purchaseToken;

  private ConsumeParams(String purchaseToken) {
    this.purchaseToken = purchaseToken;
  }

  public static Builder newBuilder() {
    return new Builder();
  }

  String getPurchaseToken() {
    return purchaseToken;
  }

  public static class Builder {
    private String purchaseToken;

    public Builder setPurchaseToken(String purchaseToken) {
      this.purchaseToken = purchaseToken;
      return this;
    }

    /**
     * Unlike the library, accepts no token.
     */
    public ConsumeParams build() {
      return new ConsumeParams(purchaseToken);
    }
  }
}
