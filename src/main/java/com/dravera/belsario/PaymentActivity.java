/*
 * Shows a screen where the player earns in-game money from rewarded ads, opens web pages for
 * buying and feedback, and buys a premium product through Google Play Billing. onCreate loads
 * settings from shared preferences, wires the click listeners, starts loading a rewarded ad and,
 * only when no purchase token is stored, connects billing. The billing path runs connectBilling,
 * then queryInapp, then either handlePurchase for each purchased but unacknowledged item or
 * querySkuDetails, which stores the product details and shows the premium button through
 * applyPremium. Every result lands in the settings object shared through TheApplication, which is
 * saved to preferences and shown through refreshUiOnMainThread.
 */
package com.dravera.belsario;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.util.ArrayList;
import java.util.List;

import app.util.StringUtils;
import app.view.ViewUtils;

public class PaymentActivity extends AppCompatActivity {
    /**
     * Used as the log tag for every Log call here, including the reward listener, which reaches it
     * as PaymentActivity.TAG.
     */
    public static String TAG = "LOG_PAYMENT_ACTIVITY";

    ImageButton exitButton;
    ImageButton buyButton;
    TextView buyText;
    TextView buySubtext;
    ImageButton feedbackIcon;
    TextView feedbackText;
    TextView moneyText;
    ImageButton plusAdButton;

    private Button premiumButton;
    private View rootLayout;

    /**
     * Null means no ad is ready to show; onAdLoaded sets it, dismissal clears it, and onResume
     * loads a new one while it is null.
     */
    private RewardedAd rewardedAd;

    /**
     * Created while the activity is constructed, so it posts to that thread's looper; hideSystemUi
     * puts its runnable at the front of that queue.
     */
    private final Handler handler = new Handler();

    /**
     * Возвращает к полному отображению окна приложения
     */
    private final Runnable hideSystemUiRunnable = new Runnable() {
        @Override
        public void run() {
            // Hides the status and navigation bars in sticky immersive mode, so a swipe shows them
            // only for a moment; the LAYOUT_STABLE and LAYOUT_HIDE_NAVIGATION flags keep the
            // layout from resizing as the bars come and go.
            rootLayout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE|View.SYSTEM_UI_FLAG_FULLSCREEN|View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    |View.SYSTEM_UI_FLAG_LAYOUT_STABLE|View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    |View.SYSTEM_UI_FLAG_IMMERSIVE|View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    };

    // BillingClient
    private BillingClient billingClient = null;
    /**
     * Stays null until querySkuDetails gets back an entry whose SKU matches SKU_ID; while it is
     * null, buyPremium only shows the no-connection toast.
     */
    private SkuDetails skuDetails = null;
    /**
     * The one product id, used both as the query list in querySkuDetails and to pick the matching
     * entry from the reply.
     */
    private static String SKU_ID = "belsario_without_ad_inapp";

    // PurchasesUpdatedListener - слушатель для приема сообщений об обновлении статуса покупок (когда происходит возврат после показа диалога покупки)
    private PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
            // Only an OK code with a non-null list changes anything; a cancel or any other code is
            // just logged.
            if( billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null ) {
                // OK.
                Log.d(TAG, "SKU: pay ok");
                for (Purchase purchase : purchases) {
                    if (purchase != null)
                        Log.d(TAG, "SKU: pay ok order = " + purchase.getOrderId());
                        handlePurchase(purchase);
                }
            } else
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                // Отмена.
                Log.d(TAG, "SKU: pay cancel");
            } else {
                // Handle any other error codes.
                Log.d(TAG, "SKU: pay error!");
            }
        }
    };

    // PurchasesResponseListener - слушатель для приема списка покупок
    private PurchasesResponseListener purchaseQueryListener = new PurchasesResponseListener() {
        @Override
        public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> purchases) {
            Log.d(TAG, "SKU: purchasesResponseListener !!!");
            // Set once any purchase is handed to handlePurchase; an empty list, or one where every
            // purchase is already acknowledged or not yet in the PURCHASED state, leaves it false
            // so the product details are fetched and the premium button can be offered.
            boolean found = false;
            for(Purchase purchase : purchases) {
                if (purchase != null && !purchase.isAcknowledged() &&
                        purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    handlePurchase(purchase);
                    found = true;
                }
            }
            if(!found) {
                querySkuDetails();
            }
        }
    };


    // AcknowledgePurchaseResponseListener - слушатель, куда приходят данные о результате компенсации (зачисления) оплаты
    private AcknowledgePurchaseResponseListener acknowledgeListener = new AcknowledgePurchaseResponseListener() {
        @Override
        public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
            // On any code other than OK, the premium flag is cleared and the button is refreshed
            // on the UI thread.
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                Log.d(TAG, "SKU: рейтинг обновлен");
            } else {
                Log.d(TAG, "SKU: billingResult.getResponseCode() = " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
                 revokePremium();
                 refreshUiOnMainThread();
            }
        }
    };

    /**
     * Builds the client with purchasesUpdatedListener, which receives the outcome of flows started
     * by buyPremium, then connects. An exception thrown while building or connecting is only
     * logged, so billingClient can stay null; later calls such as handlePurchase and
     * querySkuDetails use it without a null check.
     */
    private void connectBilling(){
        try{
            billingClient =
                    BillingClient.newBuilder(this)
                    .setListener(purchasesUpdatedListener)
                    .enablePendingPurchases()
                    .build();

            if(billingClient != null) {
                Log.d(TAG, "SKU: billingClient.startConnection...");
                billingClient.startConnection(new BillingClientStateListener() {
                    @Override
                    public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                        // OK goes on to query past purchases; BILLING_UNAVAILABLE and every other
                        // code hide the premium button. revokePremium changes only the settings in
                        // memory, so nothing is written to preferences on this path.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            Log.d(TAG, "SKU: connect");
                            queryInapp();
                        } else
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE) {
                            revokePremium();
                            refreshUiOnMainThread();
                        } else {
                            Log.d(TAG, "SKU: billingResult.getResponseCode() = " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
                         revokePremium();
                         refreshUiOnMainThread();
                        }
                    }

                    @Override
                    public void onBillingServiceDisconnected() {
                        // A lost connection is only logged; no reconnect is tried, so billing
                        // calls made after this point run on a disconnected client.
                        Log.d(TAG, "SKU: onBillingServiceDisconnected");
                    }
                });
            } else {
                Log.d(TAG, "ERROR SKU: billingClient == null");
            }
        } catch (Exception ex) {
            Log.d(TAG, "ERROR SKU: " + ex.getMessage());
        }
    }

    /**
     * Loads a rewarded ad for the unit id held in a string resource. On success it stores the ad
     * and attaches a callback that clears the field when the ad is dismissed, so onResume will
     * load a fresh one. No failure callback is overridden, so after a failed load the field stays
     * null and the ad button shows the no-ad toast.
     */
    public void loadRewardedAd() {

        FullScreenContentCallback fullScreenContentCallback = new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                rewardedAd = null;
            }

            @Override
            public void onAdShowedFullScreenContent() {
            }
        };

        RewardedAd.load(this, getString(R.string.ad_game_open_row),
                new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
                    @Override
                    public void onAdLoaded(RewardedAd ad) {
                        rewardedAd = ad;
                        rewardedAd.setFullScreenContentCallback(fullScreenContentCallback);
                    }
                });
    }

    /**
     * Returns true when an ad was shown and false when none was loaded; the money is granted
     * later, only if the reward callback fires.
     */
    private boolean showRewardedAd() {
        if (rewardedAd != null) {
            OnUserEarnedRewardListener onUserEarnedRewardListener = new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(RewardItem reward) {
                    // Handle the reward.
                    Log.d(PaymentActivity.TAG, "OK!!!");
                    // Each earned reward adds 5; for example, a balance of 10 becomes 15, is saved
                    // to preferences and shown straight away.
                    addMoney(5);
                }
            };

            rewardedAd.show(this, onUserEarnedRewardListener);
            return true;
        } else {
            showNoAdMessage();
            return false;
        }
    }

    /**
     * Static accessor that querySkuDetails uses to match the returned SKU.
     */
    static String getSkuId() { return SKU_ID;};

    /**
     * Consumes the purchase by its token. When consumption returns OK, the token is stored and the
     * button hidden through onPurchaseCompleted; otherwise onPurchaseFailed hides the button
     * without storing a token. Either way the button ends hidden, and UI changes go through
     * refreshUiOnMainThread. It needs billingClient set by connectBilling.
     */
    void handlePurchase(Purchase purchase){
        // Consume the purchase (потрбеление покупки)
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();

        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(@NonNull BillingResult billingResult, @NonNull String purchaseToken) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    onPurchaseCompleted(purchase.getPurchaseToken());
                } else {
                    // Handle error
                    onPurchaseFailed();
                }
            }
        };
        billingClient.consumeAsync(consumeParams, listener);
    }

    /**
     * Reads default shared preferences into the shared settings object; onCreate calls it before
     * reading the money value or the stored token, so both reflect saved data.
     */
    void loadPreferences(){
        TheApplication app = TheApplication.getInstance();

        // Prefs
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(TheApplication.getInstance());

        app.getSettings().loadFromPreferences(pref);

        Log.d(TAG, "Preferences loaded");
    }

    /**
     * Starts the purchase dialog when product details are known. The outcome arrives later through
     * purchasesUpdatedListener; a non-OK launch code is only logged. After a successful launch the
     * details are queried again.
     */
    public void buyPremium(){
        if( skuDetails != null) { // skuDetails - устанавливается после того как SKU был загружен.
            // Запускаем покупку..
            BillingFlowParams flowParams =
                    BillingFlowParams.newBuilder()
                            .setSkuDetails(skuDetails)
                            .build();
            int responseCode = billingClient.launchBillingFlow(this, flowParams).getResponseCode();
            if (responseCode == BillingClient.BillingResponseCode.OK) {
                Log.d(TAG, "SKU: show dialog OK");
                querySkuDetails();
            } else {
                Log.d(TAG, "SKU: responseCode = " + responseCode);
            }
        } else { // если не получилось получить SKU
            Toast.makeText(this, R.string.no_internet_connection_mes, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Button visibility follows the skuShowPremiumButton setting. Its label is replaced only when
     * the extra text is not blank, for example the premium label, " - " and the price that
     * applyPremium builds. The null check covers calls made before onCreate has found the button.
     */
    public void updatePremiumButton(){
        if(premiumButton != null){
            TheApplication app = TheApplication.getInstance();

            boolean isPremium = app.getSettings().isSkuShowPremiumButton();
            premiumButton.setVisibility(ViewUtils.toVisibility(isPremium));
            if(StringUtils.isNotBlank(app.getSettings().getExtraText())) {
                premiumButton.setText(app.getSettings().getExtraText());
            }
        }
    }

    /**
     * Обновляет кнопку премиума.
     * Запускает обновления на основном потоке приложения.
     */
    public void refreshUiOnMainThread(){
        // View changes must run on the UI thread; runOnUiThread runs the update at once when
        // already on that thread and posts it otherwise.
        runOnUiThread(new Runnable() {
            @Override
            public void run(){
                updatePremiumButton();
            }
        });
    }

    /**
     * Changes the shared balance, writes the whole settings object to preferences, then refreshes
     * the money label, in that order so the saved and shown values match.
     */
    public void addMoney(int money) {
        TheApplication app = TheApplication.getInstance();
        app.getSettings().addMoney(money);
        savePreferences();
        updateMoneyText();
    }

    /**
     * Writes the whole settings object, not just the changed value, to default shared preferences.
     */
    void savePreferences(){
        TheApplication app = TheApplication.getInstance();

        // Prefs
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(TheApplication.getInstance());

        app.getSettings().saveToPreferences(pref);

        Log.d(TAG, "Preferences saved");
    }

    public void updateMoneyText() {
        TheApplication app = TheApplication.getInstance();
        // moneyText must already be found in onCreate; the value is shown through
        // StringUtils.integerToString.
        moneyText.setText(StringUtils.integerToString(app.getSettings().getMoney()));
    }

    //region OVERRIDED Функции
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);


        // Must be set before hideSystemUiRunnable runs; onPostCreate, which first posts it, runs
        // after onCreate.
        rootLayout = findViewById(R.id.rlPayment);

        // Done before updateMoneyText and the token check below, so both read saved values.
        loadPreferences();

        // Крестик
        exitButton = findViewById(R.id.ibtnPaymentExit);
        View.OnClickListener oclBtnExit = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ends the screen with RESULT_OK for the calling activity.
                setResult(RESULT_OK);
                finish();
            }
        };
        exitButton.setOnClickListener(oclBtnExit);

        // Кнопка Покупки
        buyButton = findViewById(R.id.ibtnBuy);
        View.OnClickListener oclBtnBuy = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the purchase web page from a string resource; the resolveActivity check
                // skips startActivity when no app can handle the VIEW intent, which would
                // otherwise throw. The two text views below use the same handler.
                Intent browseIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.pref_painter_web_page)));
                if (browseIntent.resolveActivity(getPackageManager()) != null) {
                    startActivity(browseIntent);
                }
            }
        };
        buyButton.setOnClickListener(oclBtnBuy);

        buyText = findViewById(R.id.ibtnBuyText);
        // Кнопка Оплатить (ТЕКСТ)
        View.OnClickListener oclBtnBuyText = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browseIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.pref_painter_web_page)));
                if (browseIntent.resolveActivity(getPackageManager()) != null) {
                    startActivity(browseIntent);
                }
            }
        };
        buyText.setOnClickListener(oclBtnBuyText);

        buySubtext = findViewById(R.id.ibtnBuyText1);
        // Кнопка Оплатить (ТЕКСТ)
        View.OnClickListener oclBtnBuySubtext = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browseIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.pref_painter_web_page)));
                if (browseIntent.resolveActivity(getPackageManager()) != null) {
                    startActivity(browseIntent);
                }
            }
        };
        buySubtext.setOnClickListener(oclBtnBuySubtext);

        // Кнопка Письмо
        feedbackIcon = findViewById(R.id.ibtnGiveFeedbackIcon);
        View.OnClickListener oclBtnFeedbackIcon = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same pattern as the buy handlers, with the feedback page; the feedback text
                // below does the same.
                Intent browseIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.pref_give_feedback_web_page)));
                if (browseIntent.resolveActivity(getPackageManager()) != null) {
                    startActivity(browseIntent);
                }
            }
        };
        feedbackIcon.setOnClickListener(oclBtnFeedbackIcon);
        feedbackText = findViewById(R.id.tvGiveFeedback);
        View.OnClickListener oclBtnFeedbackText = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browseIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.pref_give_feedback_web_page)));
                if (browseIntent.resolveActivity(getPackageManager()) != null) {
                    startActivity(browseIntent);
                }
            }
        };
        feedbackText.setOnClickListener(oclBtnFeedbackText);

        moneyText = findViewById(R.id.tvMoney);

        plusAdButton = findViewById(R.id.ibtnPlusAd);
        View.OnClickListener oclBtnPlusAd = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The return value is not needed here; a missing ad already shows a toast inside
                // showRewardedAd.
                showRewardedAd();
            }
        };
        plusAdButton.setOnClickListener(oclBtnPlusAd);

        // Starts the first ad load; onResume starts another only while no ad is held.
        loadRewardedAd();

        updateMoneyText();

        //  BILLING CLIENT
        premiumButton = findViewById(R.id.bPremium);
        premiumButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buyPremium();
            }
        });
        // Загрузим данные о покупках
        if (StringUtils.isBlank(TheApplication.getInstance().getSettings().getSkuWithoutAdToken())) {
            connectBilling();
        } else {
            updatePremiumButton();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        hideSystemUi();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-hides the bars, which can reappear while another window such as the full-screen ad or
        // billing dialog was in front; an ad is reloaded if the last one was used.
        hideSystemUi();
        if (rewardedAd == null) {
            loadRewardedAd();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Only on gaining focus; losing focus leaves the bars as they are.
        if (hasFocus) {
            hideSystemUi();
        }
    }
    //endregion

    public void onPurchaseFailed(){
            // Hides the button and saves; no token is stored, so the next onCreate connects
            // billing again.
            TheApplication app = TheApplication.getInstance();
            app.getSettings().setSkuShowPremiumButton(false);
            savePreferences();
            refreshUiOnMainThread();
    }

    public void onPurchaseCompleted(String purchaseToken) {
        TheApplication app = TheApplication.getInstance();
        // Saving the token makes every later onCreate skip connectBilling.
        app.getSettings().setSkuWithoutAdToken(purchaseToken);
        app.getSettings().setSkuShowPremiumButton(false);
        savePreferences();
        refreshUiOnMainThread();
    }

    /**
     * Hides the action bar at once, then puts the flag update ahead of other queued messages on
     * the handler.
     */
    private void hideSystemUi() {
        // Hide both the navigation bar and the status bar.
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null){
            actionBar.hide();
        }
        // Post a runnable to hide the status and navigation bar
        handler.postAtFrontOfQueue(hideSystemUiRunnable);
    }

    private void applyPremium(){
        TheApplication app = TheApplication.getInstance();
        // Sets the flag and price text only in memory; they reach preferences only when a later
        // call such as addMoney or a purchase result saves the settings.
        app.getSettings().setSkuShowPremiumButton(true);
        // Можно будет показать стоимость покупки
        if(skuDetails != null) {
            app.getSettings().setExtraText(getBaseContext().getString(R.string.ad_premium) + " - " + skuDetails.getPrice());
        }
        refreshUiOnMainThread();
    }

    /**
     * Changes only the settings in memory; callers refresh the button themselves.
     */
    private void revokePremium(){
        TheApplication app = TheApplication.getInstance();
        app.getSettings().setSkuShowPremiumButton(false);
    }

    /**
     * Asks for the device's in-app purchase history; purchaseQueryListener handles the reply.
     */
    private void queryInapp(){
        if( billingClient != null){
            // query on device transaction history
            billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, purchaseQueryListener);
        }
    }

    /**
     * Returns early when the subscriptions feature reports FEATURE_NOT_SUPPORTED; otherwise it
     * queries details for the single SKU_ID as an in-app product.
     */
    private void querySkuDetails(){
        // Проверим поддержку
        if( BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED == billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS).getResponseCode() )
        {
            Log.d(TAG, "SKU: SUBSCRIPTIONS - no supported!");
            return;
        }
        List<String> skuList = new ArrayList<>();
        skuList.add(SKU_ID);

        // Формируем операцию запроса
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);

        // выполняем запрос!!
        billingClient.querySkuDetailsAsync(params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(@NonNull BillingResult billingResult,@Nullable List<SkuDetails> skuDetailsList) {
                        // Проверяем ответ..
                        if ( skuDetailsList != null ) {
                            for (SkuDetails skuDetails : skuDetailsList) {
                                if(skuDetails != null) {
                                    Log.d(TAG, "SKU: " + skuDetails.getTitle());
                                    if (getSkuId().equals(skuDetails.getSku())) {
                                        PaymentActivity.this.skuDetails = skuDetails;
                                        Log.d(TAG, "SKU: SKU_WITHOUT_AD - OK!");
                                        applyPremium();
                                    }
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Shown when the ad button is pressed before any ad is loaded.
     */
    public void showNoAdMessage() {
        Toast.makeText(this, getResources().getString(R.string.load_no_ad), Toast.LENGTH_LONG).show();
    }
}
