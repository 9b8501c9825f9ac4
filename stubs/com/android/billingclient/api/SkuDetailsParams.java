package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the billing library's SkuDetailsParams: which products querySkuDetailsAsync asks about. */
public class SkuDetailsParams {
  private final List<String> skusList;

  private SkuDetailsParams(List<String> skusList) {
    this.skusList = skusList;
  }

  public static Builder newBuilder() {
    return new Builder();
  }

  List<String> getSkusList() {
    return skusList;
  }

  public static class Builder {
    private List<String> skusList = new ArrayList<>();

    public Builder setSkusList(List<String> skusList) {
      this.skusList = new ArrayList<>(skusList);
      return this;
    }

    /**
     * Ignores the type, unlike the library's params, which keep it for getSkuType.
     */
    public Builder setType(String skuType) {
      return this;
    }

    public SkuDetailsParams build() {
      return new SkuDetailsParams(skusList);
    }
  }
}
