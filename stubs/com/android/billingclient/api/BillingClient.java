package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Stand-in for the billing library's BillingClient (there is no app store on this machine). It
 * answers unpaid: setup succeeds, the player owns no purchase, no product is offered, and a
 * purchase flow (it has no UI) pays nothing: it reports that the player cancelled.
 *
 * Only a test's own calls to the static test hooks change that, never the app's code:
 * setTestSetupCode (the code setup answers), offerTestProduct (a product querySkuDetailsAsync
 * returns), registerTestPurchase (a purchase the player owns: queryPurchasesAsync lists it, a purchase
 * flow for its product reports it, consumeAsync takes it away) and resetTestAnswers.
 *
 * Answers come at once through the listener, except a purchase flow's outcome, which is posted to
 * the main thread after launchBillingFlow returns, as the store's dialog reports it later.
 * Calls before a successful setup answer SERVICE_DISCONNECTED.
 */
public class BillingClient {
  public static final class BillingResponseCode {
    public static final int FEATURE_NOT_SUPPORTED = -2;
    public static final int SERVICE_DISCONNECTED = -1;
    public static final int OK = 0;
    public static final int USER_CANCELED = 1;
    public static final int BILLING_UNAVAILABLE = 3;
    public static final int ITEM_UNAVAILABLE = 4;
    public static final int ERROR = 6;
    public static final int ITEM_NOT_OWNED = 8;

    private BillingResponseCode() {}
  }

  public static final class SkuType {
    public static final String INAPP = "inapp";

    private SkuType() {}
  }

  public static final class FeatureType {
    public static final String SUBSCRIPTIONS = "subscriptions";

    private FeatureType() {}
  }

  private static int setupCode = BillingResponseCode.OK;
  private static final List<Purchase> owned = new ArrayList<>();
  private static final List<SkuDetails> offered = new ArrayList<>();

  private final PurchasesUpdatedListener purchasesUpdatedListener;
  private boolean ready;

  private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
    this.purchasesUpdatedListener = purchasesUpdatedListener;
  }

  public static Builder newBuilder(Context context) {
    return new Builder();
  }

  public static synchronized void setTestSetupCode(int code) {
    setupCode = code;
  }

  public static synchronized void offerTestProduct(SkuDetails skuDetails) {
    offered.add(skuDetails);
  }

  public static synchronized void registerTestPurchase(Purchase purchase) {
    owned.add(purchase);
  }

  public static synchronized void resetTestAnswers() {
    setupCode = BillingResponseCode.OK;
    owned.clear();
    offered.clear();
  }

  private static BillingResult result(int code) {
    return new BillingResult(code, code == BillingResponseCode.OK ? "" : "billing stand-in: code " + code);
  }

  public void startConnection(BillingClientStateListener listener) {
    int code;
    synchronized (BillingClient.class) {
      code = setupCode;
    }
    ready = code == BillingResponseCode.OK;
    listener.onBillingSetupFinished(result(code));
  }

  /**
   * The feature is ignored: once ready, every feature answers OK, while the billing library
   * answers FEATURE_NOT_SUPPORTED for features the store lacks.
   */
  public BillingResult isFeatureSupported(String feature) {
    return result(ready ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED);
  }

  /**
   * skuType is ignored, so every owned purchase is listed whatever type is asked for.
   */
  public void queryPurchasesAsync(String skuType, PurchasesResponseListener listener) {
    List<Purchase> purchases = new ArrayList<>();
    if (ready) {
      synchronized (BillingClient.class) {
        purchases.addAll(owned);
      }
    }
    listener.onQueryPurchasesResponse(result(ready ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED), purchases);
  }

  public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
    if (!ready) {
      listener.onSkuDetailsResponse(result(BillingResponseCode.SERVICE_DISCONNECTED), null);
      return;
    }
    List<SkuDetails> found = new ArrayList<>();
    synchronized (BillingClient.class) {
      for (SkuDetails details : offered) {
        if (params.getSkusList().contains(details.getSku())) {
          found.add(details);
        }
      }
    }
    listener.onSkuDetailsResponse(result(BillingResponseCode.OK), found);
  }

  public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
    if (!ready) {
      return result(BillingResponseCode.SERVICE_DISCONNECTED);
    }
    String sku = params.getSkuDetails() == null ? null : params.getSkuDetails().getSku();
    List<Purchase> bought = new ArrayList<>();
    synchronized (BillingClient.class) {
      boolean isOffered = false;
      for (SkuDetails details : offered) {
        isOffered |= details.getSku().equals(sku);
      }
      if (!isOffered) {
        return result(BillingResponseCode.ITEM_UNAVAILABLE);
      }
      for (Purchase purchase : owned) {
        if (sku.equals(purchase.getSku())) {
          bought.add(purchase);
        }
      }
    }
    new Handler(Looper.getMainLooper()).post(() -> {
      if (bought.isEmpty()) {
        purchasesUpdatedListener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null);
      } else {
        purchasesUpdatedListener.onPurchasesUpdated(result(BillingResponseCode.OK), bought);
      }
    });
    return result(BillingResponseCode.OK);
  }

  public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
    int code = ready ? BillingResponseCode.ITEM_NOT_OWNED : BillingResponseCode.SERVICE_DISCONNECTED;
    if (ready) {
      synchronized (BillingClient.class) {
        for (Iterator<Purchase> it = owned.iterator(); it.hasNext(); ) {
          if (it.next().getPurchaseToken().equals(params.getPurchaseToken())) {
            it.remove();
            code = BillingResponseCode.OK;
            break;
          }
        }
      }
    }
    listener.onConsumeResponse(result(code), params.getPurchaseToken());
  }

  public static class Builder {
    private PurchasesUpdatedListener listener;

    public Builder setListener(PurchasesUpdatedListener listener) {
      this.listener = listener;
      return this;
    }

    public Builder enablePendingPurchases() {
      return this;
    }

    /**
     * This build makes no checks; the billing library's build throws IllegalArgumentException when
     * no listener is set or pending purchases are not enabled.
     */
    public BillingClient build() {
      return new BillingClient(listener);
    }
  }
}
