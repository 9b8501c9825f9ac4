package com.android.billingclient.api;

/** Stand-in for the billing library's SkuDetails: a product offered for sale, with its title and price. */
public class SkuDetails {
  private final String sku;
  private final String title;
  private final String price;

  /**
   * The library's constructor takes JSON.
   */
  public SkuDetails(String sku, String title, String price) {
    this.sku = sku;
    this.title = title;
    this.price = price;
  }

  public String getSku() {
    return sku;
  }

  public String getTitle() {
    return title;
  }

  public String getPrice() {
    return price;
  }
}
