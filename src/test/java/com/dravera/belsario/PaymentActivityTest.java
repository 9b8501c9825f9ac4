/*
 * Drives PaymentActivity the way the app reaches it. Each test opens MainActivity with SYNC off,
 * clicks its payment button, captures the for-result Intent and builds PaymentActivity from it.
 * backToMain hands the result back and resumes the main screen. Billing is scripted through
 * BillingClient's static test hooks, which are reset before and after each test so one test's
 * offers, purchases or setup code never leak into the next. The tests cover the balance, the
 * rewarded-ad credit, web links that need a resolvable browser, and how the remove-ads purchase is
 * consumed, stored and hides its button.
 */
package com.dravera.belsario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import app.game.AppPreferences;

@RunWith(RobolectricTestRunner.class)
public class PaymentActivityTest {
  /**
   * Shared by the offered SkuDetails and every test purchase, so both refer to the same product.
   */
  private static final String SKU = "belsario_without_ad_inapp";

  private Context app;
  private SharedPreferences prefs;
  private ActivityController<MainActivity> mainController;
  private MainActivity main;
  /**
   * Kept so backToMain can deliver the result against the same Intent main started.
   */
  private ShadowActivity.IntentForResult payment;

  @Before
  public void setUp() {
    app = TheApplication.getInstance();
    prefs = PreferenceManager.getDefaultSharedPreferences(app);
    BillingClient.resetTestAnswers();
  }

  @After
  public void tearDown() {
    BillingClient.resetTestAnswers();
  }

  /** Starts the main screen (no downloads), then this screen through its payment button, as request 3. */
  private PaymentActivity open() throws InterruptedException {
    // Set before main is built, so its first load skips downloads.
    prefs.edit().putBoolean("SYNC", false).commit();
    mainController = Robolectric.buildActivity(MainActivity.class).setup();
    main = mainController.get();
    GameFixture.await(() -> main.findViewById(R.id.rlLoad).getVisibility() == View.GONE);
    main.findViewById(R.id.ibtnPayment).performClick();
    // The payment button starts the screen for a result; the assert pins request code 3.
    payment = shadowOf(main).getNextStartedActivityForResult();
    assertEquals(3, payment.requestCode);
    // Cleared so later started-activity checks on main do not see this request.
    shadowOf(main).clearNextStartedActivities();
    // Pausing main mirrors a screen covered by another, so the resume in backToMain is a valid
    // lifecycle step.
    mainController.pause();
    return Robolectric.buildActivity(PaymentActivity.class, payment.intent).setup().get();
  }

  /** Hands the payment screen's result back to the main screen, which then resumes. */
  private void backToMain(PaymentActivity activity) {
    ShadowActivity shadow = shadowOf(activity);
    // Delivers the payment screen's result code and data to main as the system would.
    shadowOf(main).receiveResult(payment.intent, shadow.getResultCode(), shadow.getResultIntent());
    mainController.resume();
  }

  private static Purchase purchase(String token, boolean acknowledged) {
    // The acknowledged flag picks the path: unacknowledged purchases are consumed and their token
    // stored, acknowledged ones are not.
    return new Purchase("order-1", SKU, token, Purchase.PurchaseState.PURCHASED, acknowledged);
  }

  private static Button premium(Activity activity) {
    return activity.findViewById(R.id.bPremium);
  }

  private static String money(Activity activity) {
    return ((TextView) activity.findViewById(R.id.tvMoney)).getText().toString();
  }

  @Test
  public void opensShowingTheBalance() throws Exception {
    prefs.edit().putInt(AppPreferences.prefMoney, 42).commit();
    // The balance is stored before open, so the screen reads 42 when it is created.
    assertEquals("42", money(open()));
  }

  @Test
  public void exitReturnsOkAndTheMainScreenShowsTheNewBalance() throws Exception {
    PaymentActivity activity = open();
    activity.findViewById(R.id.ibtnPlusAd).performClick();
    activity.findViewById(R.id.ibtnPaymentExit).performClick();
    assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    assertTrue(activity.isFinishing());
    backToMain(activity);
    // No money is stored here, and an ad adds five (see the rewarded-ad test), so "7" on main
    // means a starting balance of 2 plus 5.
    assertEquals("7", ((TextView) main.findViewById(R.id.tvPaymentMoney)).getText().toString());
  }

  @Test
  public void buyAndFeedbackOpenTheirPagesOnlyWhenSomethingCanShowThem() throws Exception {
    PaymentActivity activity = open();
    activity.findViewById(R.id.ibtnBuy).performClick();
    activity.findViewById(R.id.tvGiveFeedback).performClick();
    // With no activity able to handle ACTION_VIEW for https, neither click starts anything.
    assertNull(shadowOf(activity).getNextStartedActivity());

    // Registers a fake browser with a VIEW/DEFAULT/https filter, so the same clicks now resolve.
    ComponentName browser = new ComponentName("org.example.browser", "Browser");
    shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
    IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
    filter.addCategory(Intent.CATEGORY_DEFAULT);
    filter.addDataScheme("https");
    shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, filter);

    // Each getNextStartedActivity call takes the next started Intent. Every entry point must
    // therefore start exactly one page, in click order.
    int[] buyEntries = {R.id.ibtnBuy, R.id.ibtnBuyText, R.id.ibtnBuyText1};
    for (int id : buyEntries) {
      activity.findViewById(id).performClick();
      assertEquals(activity.getString(R.string.pref_painter_web_page),
          shadowOf(activity).getNextStartedActivity().getDataString());
    }
    int[] feedbackEntries = {R.id.ibtnGiveFeedbackIcon, R.id.tvGiveFeedback};
    for (int id : feedbackEntries) {
      activity.findViewById(id).performClick();
      assertEquals(activity.getString(R.string.pref_give_feedback_web_page),
          shadowOf(activity).getNextStartedActivity().getDataString());
    }
  }

  @Test
  public void rewardedAdAddsFiveOnceEarnedThenToastsWhenNoAdIsLoaded() throws Exception {
    prefs.edit().putInt(AppPreferences.prefMoney, 10).commit();
    PaymentActivity activity = open();
    activity.findViewById(R.id.ibtnPlusAd).performClick();
    // 10 + 5 = 15, both on screen and in the stored preference.
    assertEquals("15", money(activity));
    assertEquals(15, prefs.getInt(AppPreferences.prefMoney, 0));

    // the shown ad is used up; the next one loads only when the screen resumes
    activity.findViewById(R.id.ibtnPlusAd).performClick();
    assertEquals("15", money(activity));
    // The second click gives no credit and shows the no-ad toast instead.
    assertEquals(activity.getString(R.string.load_no_ad), ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void removeAdsStartsThePurchaseFlowWhenOfferedAndStoresTheConsumedToken() throws Exception {
    BillingClient.offerTestProduct(new SkuDetails(SKU, "No ads", "$1"));
    PaymentActivity activity = open();
    assertEquals(View.VISIBLE, premium(activity).getVisibility());
    // The label is the ad_premium string followed by " - " and the offered price.
    assertEquals(activity.getString(R.string.ad_premium) + " - $1", premium(activity).getText().toString());

    // Registered after open, so this purchase arrives through the click's purchase flow rather
    // than at startup.
    BillingClient.registerTestPurchase(purchase("token-1", false));
    premium(activity).performClick();
    // Runs the purchase callbacks posted to the main looper before the token is checked.
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("token-1", prefs.getString(AppPreferences.prefSkuWithoutAdToken, ""));
    assertEquals(View.GONE, premium(activity).getVisibility());
  }

  @Test
  public void removeAdsToastsWhenNothingIsOffered() throws Exception {
    PaymentActivity activity = open();
    // Nothing is offered, so the button is hidden. A click still reaches its handler, which toasts
    // the no-connection message.
    assertEquals(View.GONE, premium(activity).getVisibility());
    premium(activity).performClick();
    assertEquals(activity.getString(R.string.no_internet_connection_mes), ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void purchaseNotYetAcknowledgedIsConsumedAndItsTokenStored() throws Exception {
    BillingClient.offerTestProduct(new SkuDetails(SKU, "No ads", "$1"));
    // Registered before open, so the purchase is found during setup. Being unacknowledged, it is
    // consumed, its token stored and the show-button flag cleared.
    BillingClient.registerTestPurchase(purchase("token-2", false));
    PaymentActivity activity = open();
    assertEquals("token-2", prefs.getString(AppPreferences.prefSkuWithoutAdToken, ""));
    assertFalse(prefs.getBoolean(AppPreferences.prefShowPremiumButtonSku, true));
    assertEquals(View.GONE, premium(activity).getVisibility());

    // Main's ad container is visible before the payment result and hidden after it, so returning
    // from the payment screen drops the ads.
    assertEquals(View.VISIBLE, main.findViewById(R.id.ad_view_container).getVisibility());
    activity.findViewById(R.id.ibtnPaymentExit).performClick();
    backToMain(activity);
    assertEquals(View.GONE, main.findViewById(R.id.ad_view_container).getVisibility());
  }

  @Test
  public void billingIsSkippedWhenATokenIsStored() throws Exception {
    // Any stored token makes the screen skip billing: the token stays "stored" and the button
    // stays hidden although a product is offered.
    prefs.edit().putString(AppPreferences.prefSkuWithoutAdToken, "stored").commit();
    BillingClient.offerTestProduct(new SkuDetails(SKU, "No ads", "$1"));
    BillingClient.registerTestPurchase(purchase("token-3", false));
    PaymentActivity activity = open();
    assertEquals("stored", prefs.getString(AppPreferences.prefSkuWithoutAdToken, ""));
    assertEquals(View.GONE, premium(activity).getVisibility());
  }

  @Test
  public void failedSetupHidesTheButton() throws Exception {
    BillingClient.offerTestProduct(new SkuDetails(SKU, "No ads", "$1"));
    // Both setup failure codes must hide the button and clear the settings flag.
    for (int code : new int[] {BillingClient.BillingResponseCode.BILLING_UNAVAILABLE, BillingClient.BillingResponseCode.ERROR}) {
      BillingClient.setTestSetupCode(code);
      // Reset on every round so each failure has to clear the flag itself.
      prefs.edit().putBoolean(AppPreferences.prefShowPremiumButtonSku, true).commit(); // shown on an earlier visit
      assertEquals(View.GONE, premium(open()).getVisibility());
      assertFalse(TheApplication.getInstance().getSettings().isSkuShowPremiumButton());
    }
  }

  @Test
  public void acknowledgedPurchaseIsNotConsumedAndTheProductIsOffered() throws Exception {
    BillingClient.offerTestProduct(new SkuDetails(SKU, "No ads", "$1"));
    // The purchase is already acknowledged, so it is not consumed, no token is stored and the
    // product stays offered.
    BillingClient.registerTestPurchase(purchase("token-4", true));
    PaymentActivity activity = open();
    assertEquals("", prefs.getString(AppPreferences.prefSkuWithoutAdToken, ""));
    assertEquals(View.VISIBLE, premium(activity).getVisibility());
  }

  @Test
  public void failedConsumeStoresNoTokenAndHidesTheButton() throws Exception {
    BillingClient.offerTestProduct(new SkuDetails(SKU, "No ads", "$1"));
    PaymentActivity activity = open();
    // Called directly with a token no purchase was registered under, so consuming it fails. No
    // token is stored, the flag is cleared and the button is hidden.
    activity.handlePurchase(purchase("not-owned", false));
    assertEquals("", prefs.getString(AppPreferences.prefSkuWithoutAdToken, ""));
    assertFalse(prefs.getBoolean(AppPreferences.prefShowPremiumButtonSku, true));
    assertEquals(View.GONE, premium(activity).getVisibility());
  }
}
