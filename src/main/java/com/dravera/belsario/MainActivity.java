/*
 * Drives the start screen: a grid of region groups filters a grid of levels, and tapping a level
 * either shows a rewarded ad, spends in-app money, or goes straight to starting the game. Nearly
 * all file work runs through one shared list, downloadQueue with its cursor queueIndex, which
 * holds LoadTask downloads, SizedFileConfig cache limits and NamedOperation markers.
 * processDownloadQueue walks that list and pauses while the inner DownloadTask fetches one file
 * over HTTP; onDownloadFinished then resumes the walk. A marker at the end of a queue passes
 * control on, either to rebuild the queue with per-level files (startRefreshLoad), to return to
 * the menu (onRefreshOp) or to open GameActivity (onStartGameOp). The level lists are static and
 * are created in onPostCreate, and settings on the application object are loaded from and saved to
 * default shared preferences around each child screen and on pause.
 */
package com.dravera.belsario;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import app.files.AssetUtils;
import app.files.BitmapDownloader;
import app.files.ConnectivityUtils;
import app.files.Describable;
import app.files.FileStorageConfig;
import app.files.FileUtils;
import app.files.NamedOperation;
import app.files.SizedFileConfig;
import app.game.AppPreferences;
import app.region.GameRegion;
import app.region.GameRegionListAdapter;
import app.region.RegionGroup;
import app.region.RegionGroupList;
import app.region.RegionGroupListAdapter;
import app.view.ViewUtils;
import app.util.BooleanUtils;
import app.util.DateUtils;
import app.util.MemoryUtils;
import app.util.StringUtils;

/**
 * Главная Activity игры.
 *
 * Стартовая страница с разбивкой на группы, выбирают группу и игровую область для ее загрузки.
 *
 * Если область с оплатой, то нужно заплатить.
 */
public class MainActivity extends AppCompatActivity {

  /**
   * Shared tag for most log calls in this class. Because it is public and static, it can be used
   * without an instance.
   */
  public static String logTag = "LOG";

  // Визуальные элементы
  private View rootView;
  private FrameLayout mainFrame;
  private LinearLayout contentLayout;
  /**
   * Overlay holding both progress bars, the message text and the stop, restart and delete buttons.
   * showLoadingUi shows it and showMainUi hides it.
   */
  private RelativeLayout loadLayout;
  private LinearLayout spaceLayout;
  private LinearLayout screenSaverLayout;
  /**
   * Panel holding the reload button. It is shown after a failed download of a task flagged
   * isCached while sync is on, when the level list is empty after a refresh, and when a
   * DownloadTask is cancelled.
   */
  private LinearLayout reloadLayout;
  private Button reloadButton;

  // Адаптеры
  private GameRegionListAdapter levelAdapter;
  /**
   * Unlike levelAdapter, which is created once and later only given new items, this adapter is
   * rebuilt from scratch on every updateRegionGrid call.
   */
  private RegionGroupListAdapter regionAdapter;
  private GridView levelGrid;
  private GridView regionGrid;

  // Кнопки
  private ImageButton listButton;
  private ImageButton newButton;
  private ImageButton myButton;

  private ImageButton paymentButton;

  private TextView paymentMoneyText;

  private ImageButton propertyButton;

  private ImageButton exitButton;

  // Сервисный меню.
  private LinearLayout serviceLayout;
  private Button loadButton;
  private Button saveButton;
  private Button clearButton;
  private Button defaultButton;
  private Button printButton;

  // Команды для операций с файлами.
  private static String downloadLoadIconsOp = "DOWNLOAD_OPERATE_LOAD_ICONS";
  /**
   * Marker queued by loadAllLevels. When the walk reaches it, group visibility is refreshed and
   * the queue is rebuilt with every icon forced and every level's contour and substrate added.
   */
  private static String downloadLoadIconsAndLevelsOp = "DOWNLOAD_OPERATE_LOAD_ICONS_AND_LEVELS";
  /**
   * Marker queued last by startRefreshLoad, and by onActivityResult after a game. Reaching it runs
   * onRefreshOp, which empties the queue and returns to the menu.
   */
  private static String downloadRefreshOp = "DOWNLOAD_OPERATE_REFRESH";
  /**
   * Marker queued last by startGame. Reaching it runs onStartGameOp, which opens GameActivity only
   * when the level's files exist.
   */
  private static String downloadStartGameOp = "DOWNLOAD_OPERATE_START_GAME_ACTIVITY";

  // Основная дата хранения информации.
  private static RegionList levelList;
  /**
   * These lists are static, so every instance of the activity shares them. onPostCreate replaces
   * all three with new empty lists each time the activity is created.
   */
  private static RegionList secondLevelList;
  private static RegionList userLevelList;
  /**
   * Level last tapped in the grid. startGame does nothing while it is null, and onStartGameOp and
   * the game result handler read it.
   */
  private GameRegion currentLevel;

  // Загрузчики.
  public List downloadQueue;
  /**
   * Tracks the position in the queue. Its maximum is the queue length at the time showLoadingUi
   * runs, and each loop step sets its progress to queueIndex.
   */
  private ProgressBar mainProgressBar;
  /**
   * Tracks the single file being fetched, as a percentage from 0 to 100 set by DownloadTask.
   */
  private ProgressBar progressBar;
  private TextView messageText;

  private Button stopButton;
  private Button restartButton;

  private Button deleteButton;

  /**
   * Most recent async download. startDownload replaces it with a new task on every call.
   */
  private DownloadTask downloadTask;

  // Показывать полноэкранный режим и скрывать системный UI.
  private final Handler handler = new Handler();
  /**
   * Applies immersive sticky flags so the status and navigation bars stay hidden. onCreate and
   * hideSystemUi post it to the front of the handler's queue, so it runs before other pending
   * messages.
   */
  private final Runnable hideUiRunnable =
      new Runnable() {
        @Override
        public void run() {
          rootView.setSystemUiVisibility(
              android.view.View.SYSTEM_UI_FLAG_LOW_PROFILE
                  | android.view.View.SYSTEM_UI_FLAG_FULLSCREEN
                  | android.view.View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                  | android.view.View.SYSTEM_UI_FLAG_IMMERSIVE
                  | android.view.View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                  | android.view.View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                  | android.view.View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
      };

  // Google Admob
  private boolean adsEnabled = true;
  private final AtomicBoolean adLoading = new AtomicBoolean(false);

  private BillingClient billingClient = null;
  private SkuDetails skuDetails = null;

  // Admob Interstitial
  private AdView adView;
  private FrameLayout adContainer;
  private InterstitialAd interstitialAd;
  private RewardedAd rewardedAd;

  private ReviewInfo reviewInfo;

  // Текущее состояние загрузчика.
  public int queueIndex = 0;

  private ProgressDialog progressDialog = null;

  /**
   * Set by the stop button and cleared by runDownloadQueue. While it is set, the queue loop stops
   * advancing, the running DownloadTask cancels itself on its next progress update, and a finished
   * result is not passed to onDownloadFinished.
   */
  private boolean cancelled = false;

  /**
   * A final int with a constant initializer is a constant variable, which lets onCreateDialog use
   * it as a switch case label.
   */
  final int defaultDialogId = 1;

  /**
   * Three-state flag that is always read through booleanOrFalse, so null counts as not granted.
   * Unless it is true, level files are stored in private storage instead of external storage.
   */
  private Boolean hasStoragePermission = null;
  private boolean interstitialEnabled = true;
  /**
   * Answers the download-all question built in onCreateDialog. The positive button fetches every
   * level through loadAllLevels. Any other button runs the usual load with icons refreshed, levels
   * not preloaded, and the network assumed available.
   */
  DialogInterface.OnClickListener dialogClickListener =
      new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
          switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
              // Yes button clicked
              loadAllLevels();
              break;

            default:
              // No button clicked
              startLoad(true, true, false, true);
              break;
          }
        }
      };

  /**
   * Creates the level adapter only once, wiring its click handler and attaching it to the grid;
   * later calls just swap in levelList's current items. In both cases the column count and cell
   * size are then recomputed from the screen width.
   */
  private void updateLevelGrid(final TheApplication application) {
    if (levelAdapter == null) {
      // Создаем адаптер с обработчиком нажатий на элементы списка
      levelAdapter =
          new GameRegionListAdapter(this, levelList.items) {
            @Override
            public void onItemClick(int position) {
              final GameRegion item = levelAdapter.getItem(position);
              if (item != null) {
                // The level is stored before any branch runs. startGame reads only this field, so
                // it works whether it runs now or later from the reward callback.
                currentLevel = item;

                // Levels that need an ad open the rewarded ad, and the game starts once its reward
                // is earned; when ads are disabled the game starts straight away.
                if (item.getBlocking() != null && item.getBlocking().isEnabled()) {
                  if (adsEnabled) {
                    // In this branch ads are on, so true means a loaded ad was shown. The lock is
                    // cleared at once, while the game itself starts from the ad's reward callback.
                    boolean showed = showRewardedAd();
                    if (showed) {
                      item.getBlocking().setLock(false);
                    }
                  } else {
                    startGameDirect();
                  }
                }
                else if (item.getBlocking() != null && item.getBlocking().isPaymentLock()) {
                  // A missing cost counts as zero, so such a level is unlocked whenever the
                  // balance is at least zero.
                  int price = 0;
                  if (item.getBlocking().getCost() != null) {
                    price = item.getBlocking().getCost();
                  }
                  // Example: a cost of 30 with a balance of 50 deducts to 20 and starts the game.
                  // A cost of 30 with a balance of 20 opens PaymentActivity with request code 3,
                  // and its result reloads preferences and refreshes the screen.
                  if (price <= application.getSettings().getMoney()) {
                    // Списываем средства
                    application.getSettings().subtractMoney(price);
                    item.getBlocking().setLock(false);

                    // Обновляем информацию на экране о средствах
                    updateMoneyText();

                    startGame();
                  }
                  else {
                    Intent intent = new Intent(MainActivity.this, PaymentActivity.class);
                    startActivityForResult(intent, 3);
                  }
                } else {
                  ConnectivityUtils.isNetworkAvailable(getContext());

                  startGameDirect();
                }
              }
            }
          };
      levelAdapter.getFilter().filter("all");

      // Находим список
      levelGrid = findViewById(R.id.gvCenter);
      levelGrid.setAdapter(levelAdapter);
    } else {
      levelAdapter.setItems(levelList.items);
    }
    updateGridColumns();
  }

  /**
   * Builds a fresh group adapter over the data store's groups on each call. The grid is sized to
   * one 55dp column per visible group.
   */
  private void updateRegionGrid(final TheApplication application) {
    regionAdapter =
        new RegionGroupListAdapter(this, TheApplication.getDataStore().getGroups()) {
          @Override
          public void onGroupClick(int position) {
            final RegionGroup item = regionAdapter.getItem(position);
            if (item != null) {
              // Selecting the group and then refiltering narrows the level grid to it. The adapter
              // is then invalidated so the selection highlight is redrawn, even when the tapped
              // item was null.
              selectRegionGroup(item);
              updateFilter();
            }
            regionAdapter.notifyDataSetInvalidated();
          }
        };
    regionAdapter.getFilter().filter("");

    // Находим список
    regionGrid = findViewById(R.id.lvRegionGroup);

    regionGrid.setAdapter(regionAdapter);

    // Расчет ширины разделов
    int minWidth = (int)ViewUtils.dpToPx(this, 55f);
    // The default width fits seven columns. For example, with three visible groups the grid
    // becomes 3 × 55dp wide with three columns. When no group is visible, the seven-column width
    // is kept and the column count is left unchanged.
    int width = minWidth * 7;

    if (TheApplication.getDataStore().countVisible() != 0) {
      width = TheApplication.getDataStore().countVisible() * minWidth;
      regionGrid.setNumColumns(TheApplication.getDataStore().countVisible());
    }

    LinearLayout.LayoutParams layoutParams =
        new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT);

    regionGrid.setLayoutParams(layoutParams);
  }

  /**
   * Builds the level filter text from the global filter word and the current group's name, then
   * hands it to the level adapter's filter. The separator between the two parts comes from
   * valueIfNotBlank applied to the text built so far.
   */
  private void updateFilter() {
    String currentGroupName = TheApplication.getInstance().getSettings().getGlobalGroupFilter();
    String resultText = "" + currentGroupName;

    // All three tab buttons are first reset to the menu color, so at most one of them ends up
    // highlighted. A filter word other than '', 'new' or 'my' highlights none of them.
    int selectedColor = getResources().getColor(R.color.colorSelectContur);
    int representColor = getResources().getColor(R.color.colorBackgroundMenu);
    listButton.setBackgroundColor(representColor);
    newButton.setBackgroundColor(representColor);
    myButton.setBackgroundColor(representColor);

    if (StringUtils.equalsNullSafe(currentGroupName, "")) {
      listButton.setBackgroundColor(selectedColor);
    } else if (StringUtils.equalsNullSafe(currentGroupName, "new")) {
      newButton.setBackgroundColor(selectedColor);
    } else if (StringUtils.equalsNullSafe(currentGroupName, "my")) {
      myButton.setBackgroundColor(selectedColor);
    }

    // Если выбрана группа фильтруем
    if (TheApplication.getCurrentGroup() != null) {
      resultText +=
          StringUtils.valueIfNotBlank(resultText, ",") + TheApplication.getCurrentGroup().getName();
    }

    levelAdapter.getFilter().filter(resultText);
  }

  /**
   * Returns true when ads are off, without starting anything, or when a loaded rewarded ad was
   * shown; in that case the game starts only from the reward callback. Returns false and shows a
   * toast when no rewarded ad is held.
   */
  private boolean showRewardedAd() {
    if (!adsEnabled) {
      return true;
    }

    if (rewardedAd != null) {
      Activity activityContext = MainActivity.this;
      OnUserEarnedRewardListener rewardListener = new OnUserEarnedRewardListener() {
        @Override
        public void onUserEarnedReward(RewardItem rewardItem) {
          // Handle the reward.
          Log.d(logTag, "OK!!!");
          startGameDirect();
        }
      };
      rewardedAd.show(activityContext, rewardListener);
      return true;
    } else {
      Toast.makeText(this, getResources().getString(R.string.load_no_ad), Toast.LENGTH_LONG).show();
    }
    return false;
  }

  // Вывод рекламы.
  private void showInterstitialAd() {
    // Does nothing below Android N_MR1, where onCreate turns interstitials off.
    if (!interstitialEnabled) {
      return;
    }

    // The callback drops the reference once the ad has been shown, so the next onResume finds it
    // null and loads a new one.
    if (adsEnabled && interstitialAd != null) {
      interstitialAd.setFullScreenContentCallback(
          new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
              // Called when fullscreen content is dismissed.
              Log.d("TAG", "The ad was dismissed.");
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
              // Called when fullscreen content failed to show.
              Log.d("TAG", "The ad failed to show.");
            }

            @Override
            public void onAdShowedFullScreenContent() {
              // Called when fullscreen content is shown.
              interstitialAd = null;
              Log.d("TAG", "The ad was shown.");
            }
          });

      interstitialAd.show(MainActivity.this);
    }
  }

  // Запустить главный экран игры.
  private void startGameDirect() {
    // Загружаем Игровой экран.
    startGame();
  }

  // Выполнить очередь загрузок.
  private void runDownloadQueue() {
    // Clears any earlier stop, shows the loading overlay sized to the current queue, and starts
    // walking it. An exception thrown from the walk is shown as a toast with its message and does
    // not end the activity.
    cancelled = false;
    showLoadingUi();
    try {
      processDownloadQueue();
    } catch (Exception e) {
      e.printStackTrace();
      Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
    }
  }

  /**
   * Turns the icon-size setting, read as a percent of densityDpi, into a target cell width. It
   * uses as many columns as the screen width needs, rounding up, and sizes the cells to share the
   * width evenly, with a height of 1.1 times the width.
   */
  private void updateGridColumns() {
    // Получаем размер экрана.
    TheApplication application = TheApplication.getInstance();
    int width = getScreenSize().x;

    float densityDpi = ViewUtils.getDensityDpi(this);

    Integer gridLevelWidthPer =
        StringUtils.parseIntegerOrNull(application.getSettings().getSizeIconDp());

    // Example: densityDpi 420 and no setting gives 420 / 100 × 90 = 378 px. A 1080 px screen gives
    // 2.857, which rounds up to 3 columns. Each cell is then 1080 / 3 = 360 px wide (integer
    // division) and round(396.0) = 396 px tall.
    float levelWidth = densityDpi / 100 * (gridLevelWidthPer == null ? 90 : gridLevelWidthPer);

    // Визуализируем кнопки в зависимости от размера экрана
    float columnCount = width / levelWidth;

    double ceilColumnCount = Math.ceil(columnCount);
    columnCount = Math.round(columnCount);

    // Количество колонок
    levelGrid.setNumColumns((int) ceilColumnCount);

    // Вычисляем точную ширину кнопки.
    float newLevelWidth = width / (int) ceilColumnCount;
    levelAdapter.setWidth(Math.round(newLevelWidth));
    levelAdapter.setHeight(Math.round(levelAdapter.getWidth() * 1.1f));

    levelGrid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
  }

  // Показать сообщение об ошибке загурзки.
  private void showLoadError() {
    // Shows exactly one toast. The sync-off message is checked first, then a generic load error
    // when the network is up, and otherwise the no-connection message.
    TheApplication application = TheApplication.getInstance();
    if (!application.getSettings().getSync()) {
      Toast.makeText(application, R.string.pref_no_sync, Toast.LENGTH_SHORT).show();
    } else if (isNetworkAvailable(false)) {
      Toast.makeText(this, R.string.load_error, Toast.LENGTH_LONG).show();
    } else {
      Toast.makeText(this, R.string.no_internet_connection_mes, Toast.LENGTH_LONG).show();
    }
  }

  /**
   * Returns true when no request is needed. That covers storage that is not mounted read-write,
   * where the flag is set false, and write permission already granted, where it is set true.
   * Otherwise it sets the flag false, asks with request code 1001 and returns false;
   * onRequestPermissionsResult then records the answer and reloads the data.
   */
  private boolean checkStoragePermission() {
    if (!isExternalStorageReadable() || !isExternalStorageWritable()) {
      Log.d(logTag, "No External Storage!");
      hasStoragePermission = false;
      return true;
    }

    int permissionCheck =
        ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

    if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
      hasStoragePermission = true;
      return true;
    } else {
      hasStoragePermission = false;
      // Здесь нет, мы запрашиваем разрешение.
      ActivityCompat.requestPermissions(
          this,
          new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
          1001);
    }
    return false;
  }

  // Определяем видимость меню для сервисной кнопки.
  private void updateServiceVisibility() {
    // The debug-visibility setting is passed straight to setVisibility, so it has to hold one of
    // View's visibility constants.
    TheApplication application = TheApplication.getInstance();
    serviceLayout.setVisibility(application.getSettings().getDebugVisibility());
  }

  /**
   * The cursor is set to -1 because processDownloadQueue increments it before reading. The next
   * walk therefore starts at index 0.
   */
  private void clearDownloadQueue() {
    downloadQueue.clear();
    queueIndex = -1;
  }

  // Добавить задачи загрузки файлов уровня: контура и подложки.
  private void addLevelDownloads(
      boolean networkAvailable, Boolean needLoad, Boolean required, boolean addSizeLimits, Integer id) {
    // Queues one level's contour, then, when addSizeLimits is set, two cache-limit entries, then
    // its substrate. The contour and substrate are skipped if a task with the same alias is
    // already queued. The substrate is also skipped when it ships among the app's 'substarte'
    // assets. Only the contour task receives the required flag.
    TheApplication application = TheApplication.getInstance();

    String contourFile = String.format("contur_%d.svg", id);
    LoadTask contourTask =
        new LoadTask(contourFile, needLoad, networkAvailable, required);
    // The suffix '<level text> <id>-3' labels the contour in the loading message. The icon,
    // property and substrate tasks use -1, -2 and -4 in the same way.
    contourTask.setSuffix(
        String.format(
            "%s %d-3",
            getResources().getString(R.string.load_level_submes), id));
    addDownloadIfAbsent(contourTask);

    String substrateFile = String.format("substarte_%d.jpg", id);
    // External storage is used only when permission is recorded as true. A null or false flag
    // sends the substrate and the cache limits to private storage.
    FileStorageConfig.StorageLocation storageLocation =
        FileStorageConfig.StorageLocation.DOWNLOAD_TO_EXTERNAL;
    if (!BooleanUtils.booleanOrFalse(hasStoragePermission)) {
      storageLocation = FileStorageConfig.StorageLocation.DOWNLOAD_TO_PRIVATE;
    }

    // Ограничиваем размер кэша свободным местом.
    if (addSizeLimits) {
      // The cache budget in MB is clamped to the value BitmapDownloader.getCacheSize reports for
      // the chosen location. For example, a setting of 100 with 60 MB reported gives 60, and each
      // of the two configs then gets 60 / 2 = 30. An odd budget loses one MB to long division, so
      // 61 gives 30 each.
      Long cacheSize = StringUtils.parseLongOrNull(application.getSettings().getCacheSizeMb());
      // An empty or non-numeric setting gets the setting's default.
      if (cacheSize == null) {
        cacheSize = Long.parseLong(AppPreferences.defaultCatchSizeMb);
      }
      long freeSpace = BitmapDownloader.getCacheSize(storageLocation);
      if (cacheSize != null && BitmapDownloader.mbToBytes(cacheSize.longValue()) > freeSpace) {
        cacheSize = Math.round(BitmapDownloader.bytesToMb(freeSpace));
      }
      SizedFileConfig contourConfig =
          new SizedFileConfig("contur_", contourFile, cacheSize / 2, storageLocation);
      downloadQueue.add(contourConfig);
      SizedFileConfig substrateConfig =
          new SizedFileConfig("substarte_", substrateFile, cacheSize / 2, storageLocation);
      downloadQueue.add(substrateConfig);
    }

    LoadTask substrateTask =
        new LoadTask(
            substrateFile, needLoad, networkAvailable, false, storageLocation);
    substrateTask.setSuffix(
        String.format(
            "%s %d-4",
            getResources().getString(R.string.load_level_submes), id));
    // The substrate task is stored on the application as the current load task whether or not it
    // gets queued below.
    TheApplication.setCurrentLoadTask(substrateTask);

    // Подложку загружаем, только если ее нет в ресурсах.
    if (!AssetUtils.hasAsset(getAssets(), "substarte", substrateFile)) {
      addDownloadIfAbsent(TheApplication.getCurrentLoadTask());
    }
  }

  /**
   * Starts a new queue from scratch. It empties the queue, the level and user level lists and the
   * groups. It then queues the preferences file, the group list and the level list, in that order,
   * each to be parsed into its target object.
   */
  private void addPreferenceDownloads(boolean loadIcon, boolean loadProperty, boolean networkAvailable) {
    TheApplication application = TheApplication.getInstance();
    clearDownloadQueue();

    levelList.clear();
    userLevelList.clear();
    TheApplication.getDataStore().clearGroups();

    // The preferences task gets a network flag that is true only when a load was requested and the
    // network is up. The group and level-list tasks get networkAvailable as it was passed in.
    boolean networkAvailableOnly = (networkAvailable && (loadIcon || loadProperty));

    // Конфиг
    LoadTask fileConfig =
        new LoadTask(
            "preferences_update.xml", application.getSettings(), (loadIcon || loadProperty), networkAvailableOnly, false);
    fileConfig.setSuffix(getResources().getString(R.string.load_property_submes) + "-1");
    downloadQueue.add(fileConfig);

    // Группы
    fileConfig =
        new LoadTask(
            RegionGroupList.FILE_NAME, TheApplication.getDataStore(), loadProperty, networkAvailable, false);
    fileConfig.setSuffix(getResources().getString(R.string.load_property_submes) + "-2");
    downloadQueue.add(fileConfig);

    // Уровни
    fileConfig =
        new LoadTask(
            RegionList.regionListFileName,
            levelList,
            (loadIcon || loadProperty),
            networkAvailable,
            true);
    fileConfig.setSuffix(getResources().getString(R.string.load_property_submes) + "-3");
    downloadQueue.add(fileConfig);
  }

  /**
   * Converts the display width from pixels to dp, for example 1080 px at density 2.625 gives 411
   * dp. It then asks for an anchored adaptive banner of that width for the current orientation.
   */
  private AdSize getBannerAdSize() {
    // Определяем соотношение сторон экрана.
    Display display = getWindowManager().getDefaultDisplay();
    DisplayMetrics outMetrics = new DisplayMetrics();
    display.getMetrics(outMetrics);

    float widthPixels = outMetrics.widthPixels;
    float density = outMetrics.density;
    int adWidth = (int) (widthPixels / density);

    // Возвращаем размер
    return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
  }

  private void hideSystemUi() {
    // Hide the nav bar and status bar
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.hide();
    }
    // Posting the runnable instead of calling it applies the flags on the handler's next turn.
    // Posting at the front of the queue puts it ahead of other pending messages.
    handler.postAtFrontOfQueue(hideUiRunnable);
  }

  /**
   * Starts the ads SDK, adds a new banner view to adContainer, and starts loading both the banner
   * and an interstitial. onCreate calls this only when ads are enabled, after finding adContainer,
   * which addView needs.
   */
  private void initAds() {
    // Инициализируем AdMob
    MobileAds.initialize(
        MainActivity.this,
        new OnInitializationCompleteListener() {
          @Override
          public void onInitializationComplete(InitializationStatus initializationStatus) {}
        });

    adView = new AdView(this);
    adView.setAdUnitId(getString(R.string.banner_main));
    adContainer.addView(adView);

    // Грузим рекламу
    loadBannerAd();
    loadInterstitialAd();
  }

  private static void onReviewFlowComplete(Task<Void> task) {
    Log.d(logTag, "ReviewManager - OK");
  }

  /**
   * On success the review-flow flag is saved before the flow launches, so onPostCreate does not
   * ask again even if the flow shows nothing. On failure the flag stays unset, and the request is
   * repeated on a later launch.
   */
  private void onReviewRequested(ReviewManager manager, Task<ReviewInfo> task) {
    if (task.isSuccessful()) {
      TheApplication application = TheApplication.getInstance();

      // We can get the ReviewInfo object
      application.getSettings().setRequestReviewFlow(true);
      savePreferences();

      reviewInfo = task.getResult();
      if (reviewInfo == null) {
        return;
      }
      Task<Void> flow = manager.launchReviewFlow(this, reviewInfo);
      flow.addOnCompleteListener(
          r -> {
            onReviewFlowComplete(r);
          });
    } else {
      // There was some problem, log or handle the error code.
      Log.d(logTag, "Error ReviewManager");
    }
  }

  /**
   * Sets the cache budget setting to 100 MB whatever the network state. When sync is on and the
   * network is up, it rebuilds the queue with all three settings files ending in the load-all
   * marker and walks it. Otherwise it queues nothing and shows a no-connection toast.
   */
  private void loadAllLevels() {
    TheApplication application = TheApplication.getInstance();

    application.getSettings().setCacheSizeMb("100");

    boolean networkAvailable = isNetworkAvailable(true);

    if (networkAvailable) {
      addPreferenceDownloads(true, true, networkAvailable);

      NamedOperation operation = new NamedOperation(downloadLoadIconsAndLevelsOp);
      downloadQueue.add(operation);
      runDownloadQueue();
    } else {
      Toast.makeText(this, R.string.no_internet_connection_mes, Toast.LENGTH_SHORT).show();
    }
  }

  /**
   * Does nothing until initAds has created the view. The size is recomputed on each call so it
   * follows the current screen width.
   */
  private void loadBannerAd() {
    if (adView != null) {
      AdRequest adRequest = new AdRequest.Builder().build();
      AdSize adSize = getBannerAdSize();
      adView.setAdSize(adSize);
      adView.loadAd(adRequest);
    }
  }

  /**
   * When no server update date is stored yet, it copies the 'data' and 'level' asset folders
   * through AssetUtils. startReload at the end of this same call stores today's date, so the copy
   * happens only on the first run. It also draws the money label, the service menu and both grids
   * before the reload starts.
   */
  private void loadData() {
    TheApplication application = TheApplication.getInstance();

    // Копируем данные программы из ресурсов
    if (application.getSettings().getDateUpdateFromServer() == null) {
      AssetUtils.copyAssets(this, getAssets(), "data");
      AssetUtils.copyAssets(this, this.getAssets(), "level");
      savePreferences();
    }

    // Интерфейс
    updateMoneyText();
    updateServiceVisibility();

    updateRegionGrid(application);
    updateLevelGrid(application);

    // Запускаем перезагрузку разделов
    startReload(false, false);
  }

  /**
   * The bar is sized to the queue as it stands when this is called. startRefreshLoad calls it
   * again after rebuilding the queue, so the bar matches the new length.
   */
  private void showLoadingUi() {
    mainProgressBar.setMax(downloadQueue.size());
    mainProgressBar.setProgress(0);
    loadLayout.setVisibility(ViewUtils.toVisibility(true));

    reloadLayout.setVisibility(ViewUtils.toVisibility(false));
  }

  /**
   * Hides the loading overlay and the splash layout, shows the content, and redraws both grids and
   * the labels through refreshUi.
   */
  private void showMainUi() {
    loadLayout.setVisibility(ViewUtils.toVisibility(false));
    contentLayout.setVisibility(ViewUtils.toVisibility(true));
    screenSaverLayout.setVisibility(ViewUtils.toVisibility(false));

    refreshUi();
  }

  /**
   * Asks the Play review service for a review handle. The result is passed to onReviewRequested
   * when the request completes.
   */
  private void requestReview() {
    ReviewManager manager = ReviewManagerFactory.create(this);
    Task<ReviewInfo> request = manager.requestReviewFlow();
    request.addOnCompleteListener(result -> onReviewRequested(manager, result));
  }

  // Сохранить все медаданные в файл.
  public void saveDataToXml() {
    // Writes the level list, the user level list and the groups to their XML files. Each write has
    // its own try block, so one failure does not stop the others.
    Log.i(
        "",
        "saveDataToXml "
            + RegionList.regionListFileName
            + ", "
            + RegionGroupList.FILE_NAME
            + "...");

    // Сохраняем уровни
    try {
      FileUtils.saveToXml(
          this,
          RegionList.regionListFileName,
          levelList,
          RegionList.class.getName());
    } catch (Exception e1) {
      e1.printStackTrace();
    }

    try {
      FileUtils.saveToXml(
          this,
          RegionList.userRegionListFileName,
          userLevelList,
          RegionList.class.getName());
    } catch (Exception e1) {
      e1.printStackTrace();
    }

    // Сохраняем группы
    try {
      FileUtils.saveToXml(
          this,
          RegionGroupList.FILE_NAME,
          TheApplication.getDataStore(),
          RegionGroupList.class.getName());
    } catch (Exception e1) {
      e1.printStackTrace();
    }
  }

  // Сохранить настройки приложения
  void savePreferences() {
    // The current group's name is copied into the group-filter setting before saving, so
    // refreshRegionStates can reselect it after the next load. With no current group, the previous
    // setting is kept.
    TheApplication application = TheApplication.getInstance();

    RegionGroup currentRegion = TheApplication.getCurrentGroup();
    if (currentRegion != null) {
      application.getSettings().setGroupFilter(currentRegion.getName());
    }

    // OK save
    application.getSettings().saveToPreferences(PreferenceManager.getDefaultSharedPreferences(this));

    Log.d(logTag, "Preferences saved");
  }

  // Выбрать Регион
  public void selectRegionGroup(RegionGroup item) {
    // Устанавливаем текущий регион
    TheApplication.setCurrentGroup(item);

    // Устанавливаем признак что это выбранный регион
    for (int i = 0; i < TheApplication.getDataStore().getGroups().size(); i++) {
      // Every group whose name equals the chosen one is marked selected and all others are
      // cleared. Passing null clears every group, which is what the clear button does.
      boolean selected = (item != null
          && item.getName().equals(((RegionGroup) TheApplication.getDataStore().getGroups().get(i)).getName()));
      ((RegionGroup) TheApplication.getDataStore().getGroups().get(i)).setSelected(selected);
    }
  }

  // Точка определения соответствия размещения карты.
  public void applyOrientationLayout(int orientation) {
    // Both orientations load the same layout resource, and Android picks any orientation-specific
    // variant of it from the current configuration. Any other orientation value leaves the content
    // view unchanged.
    if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
      setContentView(R.layout.activity_main);
    } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
      setContentView(R.layout.activity_main);
    }
  }

  // Получить размеры экрана.
  public Point getScreenSize() {
    // Reports the display size in pixels as the app sees it, which can leave out space taken by
    // system bars.
    Display display = getWindowManager().getDefaultDisplay();
    Point size = new Point();
    display.getSize(size);
    return size;
  }

  // Запустить основную игру с выбранным уровнем.
  public void startGame() {
    // Counts a launch, and this count gates the review request at five launches. It then replaces
    // the queue with the current level's files plus the start-game marker and walks it.
    // GameActivity opens from onStartGameOp once the walk reaches the marker.
    TheApplication application = TheApplication.getInstance();

    if (currentLevel == null) {
      Log.d(logTag, "Not found current game region!");
      return;
    }

    // Увеличиваем счетчик
    application.getSettings().setLaunchCount(application.getSettings().getLaunchCount() + 1);
    MemoryUtils.logMemory(logTag + " startGameActivityPrepare");

    // Проверяем все необходимые файлы.
    clearDownloadQueue();

    MemoryUtils.logMemory(logTag + " clearDownloadList");

    boolean networkAvailable = isNetworkAvailable(false);

    addLevelDownloads(networkAvailable, currentLevel.getNeedLoad(), true, true, currentLevel.getId());

    NamedOperation operation = new NamedOperation(downloadStartGameOp);
    downloadQueue.add(operation);
    runDownloadQueue();
  }

  // Добавить задачу загрузки игровой области, если она еще не добавлена.
  public boolean addDownloadIfAbsent(LoadTask downloadTask) {
    // Проверяем нет ли такой же задачи в списке на загрузку.
    Integer indexDownload = null;

    // Compares aliases, null-safe, against LoadTask entries only. When the same file name is
    // queued twice, the first task is kept and the second is dropped. Returns true only when the
    // task was appended.
    for (int i = 0; i < downloadQueue.size(); i++) {
      if (downloadQueue.get(i) instanceof LoadTask
          && StringUtils.equalsNullSafe(((LoadTask)downloadQueue.get(i)).getAlias(), downloadTask.getAlias())) {

        // Такой уже есть.
        indexDownload = i;
        break;
      }
    }

    if (indexDownload == null) {
      downloadQueue.add(downloadTask);
      return true;
    }
    return false;
  }

  /**
   * Shows the balance held in the settings as text. It runs after each purchase, so the label
   * matches the deducted amount.
   */
  public void updateMoneyText() {
    TheApplication application = TheApplication.getInstance();
    String moneyText = StringUtils.integerToString(Integer.valueOf(application.getSettings().getMoney()));
    paymentMoneyText.setText(moneyText);
  }

  public void loadRewardedAd() {}

  /**
   * Groups are rebuilt before levels because initDefaultLevels looks groups up by name. Both are
   * then written to XML and the screen is redrawn.
   */
  public void resetToDefault() {
    // Инициализация дефолтных данных
    initDefaultRegions();
    initDefaultLevels();

    saveDataToXml();

    refreshUi();
  }

  public void initDefaultLevels() {
    // Creates two sample levels tied to groups found by name. Level 0 belongs to 'all', 'home' and
    // 'space', and level 1 to 'all' and 'home'; a name that is not found puts null into the array.
    RegionList list = levelList;
    list.clear();

    // Инициализация дефолтных списков
    RegionGroup group1 = TheApplication.getDataStore().findByName("all");
    RegionGroup group2 = TheApplication.getDataStore().findByName("home");
    RegionGroup group3 = TheApplication.getDataStore().findByName("space");

    RegionGroupList groupList1 =
        new RegionGroupList(new RegionGroup[] {group1, group2, group3});
    RegionGroupList groupList2 = new RegionGroupList(new RegionGroup[] {group1, group2});
    RegionGroupList groupList3 = new RegionGroupList(new RegionGroup[] {group1});

    list.addItem(new GameRegion(0, "p1", 1d, true, groupList1));
    list.addItem(new GameRegion(1, "p2", 2d, true, groupList2));

    Log.d("LOG", list.toString());
  }

  /**
   * Replaces all groups with six fixed ones, using ids 0 to 5 and the double values 1 to 6 in the
   * same order. The extra false argument is passed for 'home' and 'animals' only.
   */
  public void initDefaultRegions() {
    // Инициализация дефолтных списков
    RegionGroupList list = TheApplication.getDataStore();
    list.clearGroups();

    RegionGroup item0Group =
        new RegionGroup(0, "all", 1d);
    list.addGroup(item0Group);

    RegionGroup item1 = new RegionGroup(1, "home", 2d, false);
    list.addGroup(item1);

    RegionGroup item2 = new RegionGroup(2, "flowers", 3d);
    list.addGroup(item2);

    RegionGroup item3 = new RegionGroup(3, "patterns", 4d);
    list.addGroup(item3);

    RegionGroup item4 = new RegionGroup(4, "space", 5d);
    list.addGroup(item4);

    RegionGroup item5 = new RegionGroup(5, "animals", 6d, false);
    list.addGroup(item5);

    Log.d("LOG", list.toString());

    contentLayout.invalidate();
  }

  /**
   * The back key and the exit button both come here. The task is moved to the background first and
   * the activity is then finished.
   */
  public void exitApp() {
    // Закрываем приложение
    moveTaskToBack(true);
    finish();
  }

  // Проверяем доступность записи/чтения.
  public boolean isExternalStorageReadable() {
    // Reading also counts a read-only mount, while isExternalStorageWritable below requires a full
    // mount.
    String state = Environment.getExternalStorageState();
    return Environment.MEDIA_MOUNTED.equals(state)
        || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
  }

  public boolean isExternalStorageWritable() {
    String state = Environment.getExternalStorageState();
    return Environment.MEDIA_MOUNTED.equals(state);
  }

  /**
   * Reports a usable network only when a connection exists and the sync setting is true; a null
   * setting counts as off. With showError set, the sync toast takes priority over the
   * no-connection toast, and at most one of them is shown.
   */
  public boolean isNetworkAvailable(boolean showError) {
    TheApplication application = TheApplication.getInstance();

    // Проверяем доступность интернета.
    boolean isInternetConnection = ConnectivityUtils.isNetworkAvailable(MainActivity.this);

    Boolean isSyncEnabled = application.getSettings().getSync();
    if (!BooleanUtils.booleanOrFalse(isSyncEnabled) && showError) {
      Toast.makeText(this, R.string.pref_no_sync, Toast.LENGTH_SHORT).show();
    } else if (!isInternetConnection && showError) {
      Toast.makeText(this, R.string.no_internet_connection_mes, Toast.LENGTH_SHORT).show();
    }
    return (isInternetConnection && BooleanUtils.booleanOrFalse(isSyncEnabled));
  }

  // Загружаем рекламу.
  public void loadInterstitialAd() {
    // Loads asynchronously with the ad unit from the page_exit_level string. The callback stores
    // the loaded ad or clears the field on failure, and showInterstitialAd later uses whatever is
    // stored.
    if (!interstitialEnabled) {
      return;
    }

    // Start a content request.
    AdRequest adRequest = new AdRequest.Builder().build();

    InterstitialAd.load(
        MainActivity.this,
        getResources().getString(R.string.page_exit_level),
        adRequest,
        new InterstitialAdLoadCallback() {
          @Override
          public void onAdLoaded(InterstitialAd ad) {
            interstitialAd = ad;
            Log.i(logTag, "onAdLoaded");
          }

          @Override
          public void onAdFailedToLoad(LoadAdError loadAdError) {
            Log.i(logTag, loadAdError.getMessage());
            interstitialAd = null;
          }
        });
  }

  /**
   * Marks the task non-retryable so processDownloadItem will not start it again. It fills the
   * primary and mirror URLs from the server settings and runs a new DownloadTask for the task. For
   * example, base path P and alias icon_3.jpg give P//icon_3.jpg, because fileName already starts
   * with a slash. A blank setting leaves the task's existing value in place.
   */
  public void startDownload(LoadTask loadTask) {
    TheApplication application = TheApplication.getInstance();

    loadTask.setRetryable(false);
    String fileName = "/" + loadTask.getAlias();

    // Директория загрузки
    if (StringUtils.isNotBlank(application.getSettings().getServerHttpPath())) {
      String dir = application.getSettings().getServerHttpPath() + "/" + fileName;
      loadTask.setDirectory(dir);
    }

    // Имя файла
    if (StringUtils.isNotBlank(application.getSettings().getServerHttpMirrorPath())) {
      String file = application.getSettings().getServerHttpMirrorPath() + "/" + fileName;
      loadTask.setFileName(file);
    }

    downloadTask = new DownloadTask(this);
    downloadTask.execute(new LoadTask[] {loadTask});

    // Выводим название файла на экран
    String name = loadTask.getSuffix();
    // Shows the task's suffix label. It falls back to the raw alias when there is no suffix or
    // when debug mode is on.
    if (name == null || BooleanUtils.booleanOrFalse(application.getSettings().getDebug())) {
      name = loadTask.getAlias();
    }
    messageText.setText(String.format("%s...", name));
  }

  // Обработать очередь загрузки.
  public void processDownloadQueue() {
    // Advances first, so a cursor of -1 starts at 0 and a cursor left on a finished download moves
    // past it. At each step a NamedOperation runs its action and ends the walk, and a
    // SizedFileConfig writes its cache limit. Entries that are not LoadTasks, carry an error or
    // are already processed are skipped. Any other LoadTask goes to processDownloadItem, and if
    // that started a download the walk stops until onDownloadFinished calls back here.
    queueIndex++;

    // The cancelled check lets the stop button halt the walk between entries.
    while (queueIndex < downloadQueue.size() && !cancelled) {
      mainProgressBar.setProgress(queueIndex);

      Describable item = (Describable) downloadQueue.get(queueIndex);
      Log.d(logTag, "Load: " + item.toString());
      if (item instanceof NamedOperation) {
        NamedOperation operation = (NamedOperation) item;
        // The load-icons and load-all actions both clear and rebuild the queue through
        // startRefreshLoad, which starts a new walk by itself. The break after the actions then
        // leaves this outer loop without reading the rebuilt queue.
        if (operation.getOperateName().equals(downloadLoadIconsOp)) {
          refreshRegionStates();
          startRefreshLoad(false, false);
        }

        if (operation.getOperateName().equals(downloadLoadIconsAndLevelsOp)) {
          refreshRegionStates();
          startRefreshLoad(true, true);
        }

        if (operation.getOperateName().equals(downloadRefreshOp)) {
          onRefreshOp();
        }

        if (operation.getOperateName().equals(downloadStartGameOp)) {
          onStartGameOp();
        }

        break;
      }

      // A SizedFileConfig is not a LoadTask, so once its limit is written, the next check steps
      // past it.
      if (item instanceof SizedFileConfig) {
        SizedFileConfig fileConfig = (SizedFileConfig) item;
        BitmapDownloader.writeCache(this, fileConfig);
      }

      if (!(item instanceof LoadTask)) {
        queueIndex++;
        continue;
      }

      LoadTask loadTask = (LoadTask) item;
      if (loadTask.getError() != null) {
        queueIndex++;
        continue;
      }

      // A task is marked processed only when its download has been started. Skipping such tasks
      // keeps a resumed walk from handling them a second time.
      if (loadTask.isProcessed()) {
        queueIndex++;
        continue;
      }

      // Если вернуть true, выходим из цикла до завершение загрузки.
      // В DownloadTask будет продожение загрузок после загрузки.
      boolean shouldWait = processDownloadItem(loadTask);
      if (shouldWait) {
        break;
      }
      queueIndex++;
    }
  }

  // Окончание загрузки очередного файла.
  public void onDownloadFinished(LoadTask downloadItem) {
    // DownloadTask.showResult calls this on the main thread unless the walk was stopped. The
    // returned task is written back into the slot at the cursor, where the walk paused. The file
    // is then read or accepted, and the walk resumes one step further on.
    TheApplication application = TheApplication.getInstance();

    // Guards the set call below. With the cursor at or past the end there is no slot for the
    // result, so only an error toast is shown and the walk is not resumed.
    if (queueIndex >= downloadQueue.size()) {
      Toast.makeText(this, R.string.load_error, Toast.LENGTH_LONG).show();
      return;
    }

    // мОдифицируем задачу в списке загрузки и проверяем обработчик загрузки.
    downloadQueue.set(queueIndex, downloadItem);
    if (downloadItem.getError() != null) {
      Log.d(
          logTag,
          "Error load: " + downloadItem.getAlias() + ": " + downloadItem.getError().getMessage());

      // When the task reports isCached and sync is on, a failed download shows the reload panel.
      // saveDownloadedFile still runs afterwards and reads whatever copy exists.
      if (downloadItem.isCached() && BooleanUtils.booleanOrFalse(application.getSettings().getSync())) {
        reloadLayout.setVisibility(View.VISIBLE);
      }
    }

    // Сохраняем файл
    saveDownloadedFile(downloadItem);

    // Выполняем следующую загрузку
    processDownloadQueue();
  }

  // Сохранить файл в папку.
  public void saveDownloadedFile(LoadTask downloadItem) {
    // Reads rather than writes. When a file exists for the task, a task with a target has the XML
    // parsed into it, and the task is flagged as loaded. With no file, the flag stays false.
    try {
      downloadItem.setLoadOk(false);
      if (BitmapDownloader.cacheExists(this, downloadItem)) {
        if (downloadItem.target != null) {
          FileUtils.loadFromXml(
              this, downloadItem.getAlias(), downloadItem.target);
          downloadItem.setLoadOk(true);
        } else {
          downloadItem.setLoadOk(true);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
      // A parse failure is reported to the user only for tasks flagged isCached; for other tasks
      // it is only logged.
      if (downloadItem.isCached()) {
        TheApplication application = TheApplication.getInstance();
        if (BooleanUtils.booleanOrFalse(application.getSettings().getSync())) {
          reloadLayout.setVisibility(View.VISIBLE);
        }
        Toast.makeText(this, R.string.load_error, Toast.LENGTH_LONG).show();
      }
    }
  }

  // Получить файл либо из папки, либо из интернета через задачу асинхронной загрузки
  public boolean processDownloadItem(LoadTask loadTask) {
    // Chooses between using a file that is already present and starting a download. Present,
    // need-load, unprocessed and retryable means download and return true. Present in any other
    // case means read it now and return false. Absent and retryable means download and return
    // true. Absent and not retryable returns false and leaves the task unloaded.
    boolean result = false;
    loadTask.setLoadOk(false);
    if (BitmapDownloader.cacheExists(this, loadTask)) {
      if (loadTask.isNeedLoad()
          && !loadTask.isProcessed()
          && loadTask.retryable) {
        // Запускаем процесс загрузки
        result = true;
        loadTask.setProcessed(true);
        startDownload(loadTask);
      } else {
        // Обрабатываем уже имеющийся файл
        saveDownloadedFile(loadTask);
      }
    } else if (loadTask.retryable) {
      // Запускаем процесс загрузки
      result = true;
      loadTask.setProcessed(true);
      startDownload(loadTask);
    }
    return result;
  }

  // Запускаем загрузку свойств.
  public void startLoad(
      boolean reload, boolean loadIcons, boolean loadLevel, boolean networkAvailable) {
    // Данные для загрузки.
    addPreferenceDownloads(loadIcons, loadLevel, networkAvailable);

    // The load-icons marker goes last, so its action runs only after the preferences, groups and
    // level list have been read. It then rebuilds the queue with an icon and a property file for
    // each level.
    NamedOperation operation = new NamedOperation(downloadLoadIconsOp);
    downloadQueue.add(operation);
    runDownloadQueue();
  }

  /**
   * Request code 1 comes back from GameActivity, 2 from SettingsActivity and 3 from
   * PaymentActivity. The main screen is restored for every code before the code-specific handling
   * runs.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    showMainUi();

    MemoryUtils.logMemory("onActivityResult");
    Log.d(logTag, "RESULT = " + "OK");
    switch (requestCode) {
      // After a game, the level's property file is queued with its load and network flags false,
      // to be parsed into levelList, followed by the refresh marker. An interstitial is shown
      // whether or not a level was set.
      case 1:
        // Обновляем данные уровня
        if (currentLevel != null) {
          clearDownloadQueue();

          // Загрузим свойства уровня
          String levelProperty = String.format("property_%d.xml", currentLevel.getId());
          LoadTask loadTask =
              new LoadTask(levelProperty, levelList, false, false, false);
          loadTask.setSuffix(
              String.format(
                  "%s %d-2",
                  getResources().getString(R.string.load_level_submes), currentLevel.getId()));
          downloadQueue.add(loadTask);

          // Запускаем завершение обновления элемента.
          NamedOperation operation = new NamedOperation(downloadRefreshOp);
          downloadQueue.add(operation);
          runDownloadQueue();
        }

        showInterstitialAd();
        break;
      // Settings may have changed the balance or the filters, so they are reloaded before the
      // redraw. A 'REQUEST_MESSAGE' extra can also ask for a forced reload or a download of every
      // level.
      case 2:
        loadPreferences();
        refreshUi();

        // Если из настроек пришла команда запускаем процесс.
        if (data != null) {
          String request = data.getStringExtra("REQUEST_MESSAGE");
          if (StringUtils.equalsNullSafe(request, "MESSAGE_UPDATE")) {
            startReload(true, true);
          } else if (StringUtils.equalsNullSafe(request, "MESSAGE_LOAD_ALL_FILES")) {
            loadAllLevels();
          }
        }

        break;
      // Reloading preferences picks up any balance change made on the payment screen before the
      // redraw.
      case 3:
        loadPreferences();
        refreshUi();
        break;
    }

    MemoryUtils.logMemory("onActivityResult - OK");
  }

  @Override
  public void onBackPressed() {
    exitApp();
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    applyOrientationLayout(newConfig.orientation);

    updateGridColumns();
    // The fresh layout's views are found and wired only in onCreate, so the activity is created
    // again on them.
    recreate();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Finds views, attaches listeners and sets up ads here. The level lists and the queue are
    // created later, in onPostCreate.
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main);
    // rootView and contentLayout both refer to the ibMain view; the system UI flags are set on
    // rootView.
    rootView = findViewById(R.id.ibMain);

    // Загружаем настройки
    loadPreferences();

    // A stored no-ads purchase token turns ads off before initAds would run, so no banner view is
    // created.
    String skuWithoutAdInappToken =
        TheApplication.getInstance().getSettings().getSkuWithoutAdToken();
    if (StringUtils.isNotBlank(skuWithoutAdInappToken)) {
      Log.d(logTag, "SkuWithoutAdInappToken = " + skuWithoutAdInappToken);
      adsEnabled = false;
    }

    // Interstitials are disabled below Android 7.1 (API 25). Both loadInterstitialAd and
    // showInterstitialAd check this flag.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
      interstitialEnabled = false;
    }

    // Инициализация рекламы.
    if (adsEnabled) {
      adContainer = findViewById(R.id.ad_view_container);
      initAds();
    }

    // Hide the nav bar and status bar
    handler.postAtFrontOfQueue(hideUiRunnable);
    // The low-profile flag takes effect at once, and the full set of flags follows when the posted
    // runnable runs.
    rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);

    // Находим экранный слой
    mainFrame = findViewById(R.id.flMain);
    mainFrame.getForeground().setAlpha(0); // затемнение пока выключено

    contentLayout = findViewById(R.id.ibMain);
    spaceLayout = findViewById(R.id.llSpace);
    screenSaverLayout = findViewById(R.id.llScreenSaver);

    reloadLayout = findViewById(R.id.llReload);
    reloadLayout.setVisibility(View.GONE);
    reloadButton = findViewById(R.id.bReload);
    // Retries the usual load with icons refreshed and levels not preloaded. The network is checked
    // at tap time, and any toast is shown then.
    reloadButton.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            boolean networkAvailable = isNetworkAvailable(true);
            startLoad(true, true, false, networkAvailable);
          }
        });

    // Работа с меню - присваиваем обработчик на кнопки
    listButton = findViewById(R.id.ibtnList);
    // Each tab stores its filter word in the settings ('' for all, 'new' or 'my') and refilters at
    // once. The word is saved with the other settings on pause.
    listButton.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            TheApplication application = TheApplication.getInstance();

            application.getSettings().setGlobalGroupFilter("");
            updateFilter();
          }
        });

    newButton = findViewById(R.id.ibtnNew);
    newButton.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            TheApplication application = TheApplication.getInstance();

            application.getSettings().setGlobalGroupFilter("new");
            updateFilter();
          }
        });

    myButton = findViewById(R.id.ibtnMy);
    myButton.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            TheApplication application = TheApplication.getInstance();

            application.getSettings().setGlobalGroupFilter("my");
            updateFilter();
          }
        });

    paymentButton = findViewById(R.id.ibtnPayment);
    // Settings are saved before leaving, because the result handler for request code 3 reloads
    // them from preferences.
    paymentButton.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // Запускаем оплату
            savePreferences();

            Intent intent = new Intent(MainActivity.this, PaymentActivity.class);
            startActivityForResult(intent, 3);
          }
        });
    paymentMoneyText = findViewById(R.id.tvPaymentMoney);

    propertyButton = findViewById(R.id.ibtnProperty);
    propertyButton.setColorFilter(Color.WHITE);

    propertyButton.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // Запускаем настройки
            savePreferences();

            Intent intent = new Intent(MainActivity.this, SettingsActivity.class);
            startActivityForResult(intent, 2);
          }
        });

    exitButton = findViewById(R.id.ibtnExit);
    exitButton.setColorFilter(Color.WHITE);
    exitButton.setOnClickListener(
        new View.OnClickListener() {
          public void onClick(View v) {
            // closing options menu
            exitApp();
          }
        });

    // Доп меню
    serviceLayout = findViewById(R.id.ibService);

    // Service-menu load: both the icon and level flags are true, so addPreferenceDownloads marks
    // all three settings files for loading.
    loadButton = findViewById(R.id.bLoad);
    loadButton.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            boolean networkAvailable = isNetworkAvailable(true);
            startLoad(true, true, true, networkAvailable);
          }
        });

    saveButton = findViewById(R.id.bSave);
    saveButton.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // Сохраняем данные
            saveData();
          }
        });

    clearButton = findViewById(R.id.bClear);
    // Empties only the lists in memory and deselects every group. The level adapter is cleared and
    // filtered with null so the grid shows nothing; files on disk and the group list are left as
    // they are.
    clearButton.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // Очищаем данные
            selectRegionGroup(null);
            levelList.clear();
            secondLevelList.clear();
            regionAdapter.notifyDataSetInvalidated();

            levelAdapter.clear();
            levelAdapter.getFilter().filter(null);
            levelAdapter.notifyDataSetInvalidated();
          }
        });

    defaultButton = findViewById(R.id.bDefault);
    defaultButton.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // Восстанавливаем данные по умолчанию
            resetToDefault();
          }
        });

    printButton = findViewById(R.id.bPrint);
    printButton.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            TheApplication application = TheApplication.getInstance();

            Log.d(logTag, "Network isConnect: " + ConnectivityUtils.isNetworkAvailable(application) + ": "
                + ConnectivityUtils.isWifi(application));

            Log.d(logTag, TheApplication.getDataStore().describe());
            Log.d(logTag, levelList.toDebugString());
            Log.d(logTag, userLevelList.toDebugString());

            if (TheApplication.getCurrentGroup() != null) {
              Log.d(logTag, "CurrentRegionGroup: " + TheApplication.getCurrentGroup().toString());
            }
          }
        });

    // Получаем ссылки на Layout
    loadLayout = findViewById(R.id.rlLoad);
    int colorPrimaryDark = getResources().getColor(R.color.colorPrimaryDark);

    mainProgressBar = findViewById(R.id.progressBarMain);
    ViewUtils.tintProgressBar(mainProgressBar, colorPrimaryDark);

    progressBar = findViewById(R.id.progressBar);
    ViewUtils.tintProgressBar(progressBar, colorPrimaryDark);
    messageText = findViewById(R.id.tvMessage);

    stopButton = findViewById(R.id.btnStop);
    // Marks the walk cancelled and returns to the menu at once. The running DownloadTask cancels
    // itself on its next progress update, and its result is not passed on.
    stopButton.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            cancelled = true;
            showMainUi();
          }
        });

    restartButton = findViewById(R.id.btnRestart);
    restartButton.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            boolean networkAvailable = isNetworkAvailable(true);
            startLoad(true, true, false, networkAvailable);
          }
        });

    deleteButton = findViewById(R.id.btnDel);
    // Always clears cached level files in private storage, and clears external storage only when
    // permission is recorded as true.
    deleteButton.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            TheApplication application = TheApplication.getInstance();

            // Удаляем все файлы уровней по всем путям.
            SizedFileConfig sizedFileConfig =
                new SizedFileConfig(FileStorageConfig.StorageLocation.DOWNLOAD_TO_EXTERNAL);
            if (BooleanUtils.booleanOrFalse(hasStoragePermission)) {
              BitmapDownloader.clearCache(application, sizedFileConfig);
            }

            sizedFileConfig.setLocation(FileStorageConfig.StorageLocation.DOWNLOAD_TO_PRIVATE);
            BitmapDownloader.clearCache(application, sizedFileConfig);
          }
        });
  }

  @Override
  protected Dialog onCreateDialog(int itemID) {
    // Builds the download-all confirmation, with both Yes and No routed to dialogClickListener.
    // The size shown in the message is fixed text.
    switch (itemID) {
      case defaultDialogId:
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(
            getResources().getString(R.string.download_all_level_question)
                + " ("
                + "17"
                + " MB)");
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setPositiveButton(R.string.dialog_yes, dialogClickListener);
        builder.setNegativeButton(R.string.dialog_no, dialogClickListener);

        return builder.create();
      default:
        return super.onCreateDialog(itemID);
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Writes the settings whenever the screen goes to the background, which also stores the launch
    // count and filter changes.
    savePreferences();
  }

  @Override
  protected void onPostCreate(Bundle savedInstanceState) {
    super.onPostCreate(savedInstanceState);

    // The static lists and the queue are created before loadData, which fills and draws them.
    hideSystemUi();
    MemoryUtils.logMemory("onPostCreate");

    // Создание нового списка уровней.
    levelList = new RegionList();
    secondLevelList = new RegionList();
    userLevelList = new RegionList();
    downloadQueue = new ArrayList();

    hasStoragePermission = false;
    if (hasStoragePermission == null) {
      checkStoragePermission();
    }

    // Загрузка данных с карты и восстановление уровней
    loadData();

    TheApplication application = TheApplication.getInstance();
    int launchCount = application.getSettings().getLaunchCount();
    // The review is requested once startGame has counted five launches. It is not requested again
    // after onReviewRequested has saved its flag.
    if (!application.getSettings().getRequestReviewFlow()) {
      if (launchCount >= 5) {
        requestReview();
      }
    }
  }

  @Override
  public void onRequestPermissionsResult(
      int requestCode, String permissions[], int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    switch (requestCode) {
      case 1001:
        {
          // An empty result array, which Android returns when the request was interrupted, counts
          // as denied.
          if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            hasStoragePermission = true;
            Log.d(logTag, "REQUEST_PERMISSION_WRITE - OK");
          } else {
            hasStoragePermission = false;
            Log.d(logTag, "REQUEST_PERMISSION_WRITE - NOT");
          }
        }
    }
    // Data is reloaded for any answer, so a granted permission moves later level downloads to
    // external storage.
    loadData();
  }

  @Override
  protected void onResume() {
    super.onResume();
    hideSystemUi();

    TheApplication application = TheApplication.getInstance();

    // Cначала проверим можно ли запускать загрузку
    Boolean isSyncEnabled = application.getSettings().getSync();
    Date lastUpdate = application.getSettings().getDateUpdateFromServer();
    boolean isInternetConnection = isNetworkAvailable(false);
    if (BooleanUtils.booleanOrFalse(isSyncEnabled) && isInternetConnection) {
      // Here a reload runs at most once a day: only with sync on and the network up, and only when
      // the last update date is missing or earlier than today. startReload then moves the date to
      // today.
      if (lastUpdate == null || lastUpdate.before(DateUtils.startOfToday())) {
        startReload(false, false);
      }
    }

    // Checked again on every resume, so a no-ads token stored while another screen was open turns
    // ads off on return.
    String skuWithoutAdInappToken =
        TheApplication.getInstance().getSettings().getSkuWithoutAdToken();
    if (StringUtils.isNotBlank(skuWithoutAdInappToken)) {
      Log.d(logTag, "SkuWithoutAdInappToken = " + skuWithoutAdInappToken);
      adsEnabled = false;
    }

    // The banner resumes only when ads are on and a banner view exists. Otherwise the container is
    // hidden, provided it was found in onCreate.
    if (adsEnabled && adView != null) {
      adView.resume();
      // Баннер показываем только в портретной ориентации
      if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
        adContainer.setVisibility(View.VISIBLE);
      } else {
        adContainer.setVisibility(View.GONE);
      }

      if (rewardedAd == null) {
        loadRewardedAd();
      }

      if (interstitialAd == null) {
        loadInterstitialAd();
      }
    } else {
      if (adContainer != null) {
        adContainer.setVisibility(View.GONE);
      }
    }
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    // Regaining focus, for example after a dialog or after the system bars were swiped in, hides
    // the bars again.
    if (hasFocus) {
      hideSystemUi();
    }
  }

  // Загрузить настройки приложения
  void loadPreferences() {
    TheApplication application = TheApplication.getInstance();

    // Replaces the in-memory settings with those in default shared preferences, so any unsaved
    // in-memory changes are lost. Callers that leave for another screen save first for this
    // reason.
    application.getSettings().loadFromPreferences(PreferenceManager.getDefaultSharedPreferences(this));
    Log.d(logTag, "Preferences loaded");
  }

  /**
   * Turns a reload request into a startLoad call. The icon flag is forced on for a full request,
   * or when the stored update date is missing or earlier than today; in those two cases the date
   * is first set to today and saved. Example: last update yesterday with requestFull false still
   * forces it, while an update made today leaves the choice to requestFull. The preview argument
   * becomes startLoad's level-loading flag.
   */
  public void startReload(boolean requestFull, boolean preview) {
    TheApplication application = TheApplication.getInstance();

    boolean scheduledUpdate = requestFull;
    Date lastDate = application.getSettings().getDateUpdateFromServer();
    boolean networkAvailable = isNetworkAvailable(true);

    if (lastDate == null) {
      scheduledUpdate = true;
      application.getSettings().setDateUpdateFromServer(DateUtils.startOfToday());
      savePreferences();
    } else if (lastDate.before(DateUtils.startOfToday())) {
      // Если наступил новый день, выполняем обновление.
      scheduledUpdate = true;
      application.getSettings().setDateUpdateFromServer(DateUtils.startOfToday());
      savePreferences();
    }

    startLoad(true, scheduledUpdate, preview, networkAvailable);
  }

  // Запустить процесс перезагрузки уровней.
  public void startRefreshLoad(boolean forceReload, boolean reloadAllLevels) {
    // Runs when the load-icons or load-all marker is reached, after the settings files have been
    // read. With an empty level list it stops and shows the reload panel. Otherwise it queues an
    // icon and a property file for each level with an id, then every level's contour and substrate
    // when reloadAllLevels is set, then the refresh marker, and starts walking the new queue
    // itself.
    clearDownloadQueue();

    boolean networkAvailable = isNetworkAvailable(false);

    // Запускаем перерисовку, данные должны быть уже загружены.
    if (levelList.size() == 0) {
      showMainUi();

      showLoadError();
      reloadLayout.setVisibility(View.VISIBLE);

      return;
    }

    // Сначала загружаем миниатюры уровней - иконки.
    for (int i = 0; i < levelList.size(); i++) {
      GameRegion item = levelList.getItem(i);

      // forceReload overrides each level's own need-load flag, and a null flag counts as false.
      boolean needLoad = forceReload || BooleanUtils.booleanOrFalse(item.getNeedLoad());
      Integer id = item.getId();
      if (id != null) {
        // Задача на загрузку индивидуальной иконки.
        LoadTask loadTask;
        String iconFile;
        FileStorageConfig.StorageLocation storageLocation =
            FileStorageConfig.StorageLocation.DOWNLOAD_TO_EXTERNAL;
        if (!BooleanUtils.booleanOrFalse(hasStoragePermission)) {
          storageLocation =
              FileStorageConfig.StorageLocation.DOWNLOAD_TO_PRIVATE;
        }
        iconFile = String.format("icon_%d.jpg", id);
        loadTask =
            new LoadTask(
                iconFile, needLoad, networkAvailable, false, storageLocation);

        loadTask.setSuffix(
            String.format(
                "%s %d-1",
                getResources().getString(R.string.load_level_submes), id));

        levelList.getItem(i).setIconTask(loadTask);

        addDownloadIfAbsent(loadTask);

        // Задача на загрузку индивидуальных свойств.
        String levelProperty = String.format("property_%d.xml", id);
        // Property files are added without the alias check, with their load and network flags
        // false, and parsed into levelList.
        LoadTask fileConfig =
            new LoadTask(levelProperty, levelList, false, false, false);
        fileConfig.setSuffix(
            String.format(
                "%s %d-2",
                getResources().getString(R.string.load_level_submes), id));
        downloadQueue.add(fileConfig);
      }
    }

    // Если это начало загрузки всех файлов - подготавливаем все к загрузке.
    if (reloadAllLevels) {
      for (int i = 0; i < levelList.size(); i++) {
        GameRegion item = levelList.getItem(i);

        boolean needLoad = forceReload || BooleanUtils.booleanOrFalse(item.getNeedLoad());

        Integer id = item.getId();
        if (id != null) {
          // Passes addSizeLimits as true, so each level also queues two cache-limit entries, and
          // passes required as false.
          addLevelDownloads(networkAvailable, needLoad, false, true, id);
        }
      }
    }

    // Добавляем задачу на завершение загрузки.
    NamedOperation operation = new NamedOperation(downloadRefreshOp);
    downloadQueue.add(operation);

    // showLoadingUi sets the bar's maximum to the new queue's length before the walk begins.
    showLoadingUi();
    processDownloadQueue();
  }

  // Окончание операции загрузки уровней и иконок.
  public void onRefreshOp() {
    // Вначале выгрузим очередь.
    clearDownloadQueue();

    // Возвращаем основное меню программы
    showMainUi();

    // Визуализируем кнопки в зависимости от размера экрана
    refreshUi();
  }

  // Загружаем данные и запускаеи игровой экран.
  public void onStartGameOp() {
    // Проверяем все ли файлы на месте.
    Integer id = currentLevel.getId();
    // Checks the files directly instead of relying on task results. The substrate may come from
    // assets or from a file, while the contour must be a file. When both exist, GameActivity opens
    // with request code 1 and the level as an extra; otherwise the error toast and the menu are
    // shown.
    String contourFile = String.format("contur_%d.svg", id);
    String substrateFile = String.format("substarte_%d.jpg", id);

    boolean substrateExists = true;
    substrateExists =
        AssetUtils.hasAsset(
                this.getAssets(),
                "substarte",
                substrateFile)
            || FileUtils.fileExists(this, false, substrateFile);
    boolean contourExists =
        FileUtils.fileExists(this, false, contourFile);
    if (contourExists && substrateExists) {
      // Загружаем Игровой экран.
      Intent intent = new Intent(this, GameActivity.class);
      intent.putExtra("currentGameRegion", currentLevel);
      startActivityForResult(intent, 1);
    } else {
      // Не все файлы на месте.
      showLoadError();
      showMainUi();
    }
  }

  // Обновить UI
  public void refreshUi() {
    // regionAdapter must already exist, because it is used before updateRegionGrid builds a new
    // one. loadData creates it before any refresh can run.
    TheApplication application = TheApplication.getInstance();

    // Обновляем UI
    regionAdapter.notifyDataSetInvalidated();
    regionAdapter.getFilter().filter("");
    updateRegionGrid(application);

    updateLevelGrid(application);
    updateFilter();
    levelAdapter.notifyDataSetInvalidated();

    // Кнопка сервисного меню.
    updateMoneyText();
    updateServiceVisibility();

    hideSystemUi();
  }

  // Обновить состояние для выбора раздела все ли файлы появились.
  public void refreshRegionStates() {
    // Hides each group that no level lists, and each group with no ic_group_<name>_48dp drawable
    // in this package; groups are not made visible again here. It then reselects the saved group
    // by name and refilters.
    TheApplication application = TheApplication.getInstance();

    for (int i = 0; i < TheApplication.getDataStore().size(); i++) {
      RegionGroup item = TheApplication.getDataStore().getGroup(i);

      boolean groupExist = true;
      String name = item.getName();

      boolean existInLevel = false;
      for (int j = 0; j < levelList.size(); j++) {
        GameRegion level = levelList.getItem(j);
        if (level.getGroupList() == null
            || level.getGroupList().findByName(name) == null) {
          continue;
        }
        existInLevel = true;
        break;
      }
      if (!existInLevel) {
        groupExist = false;
      }

      String imageName = String.format("ic_group_%s_48dp", name);
      // getIdentifier returns 0 when no such drawable exists. For example, a group named 'home'
      // looks up ic_group_home_48dp.
      if (getResources().getIdentifier(imageName, "drawable", "com.dravera.belsario") == 0) {
        groupExist = false;
      }

      // Деактивируем ненужные разделы.
      if (!groupExist) {
        TheApplication.getDataStore().getGroup(i).setVisible(false);
      }
    }

    // Если выбирали регион восстановливаем его.
    RegionGroup currentGroup =
        TheApplication.getDataStore().findByName(application.getSettings().getGroupFilter());
    if (currentGroup != null) {
      selectRegionGroup(currentGroup);
    }

    // Фильтруем
    updateFilter();
  }

  // Сохранить данные игры.
  public void saveData() {
    saveDataToXml();
  }

  /**
   * Fetches one LoadTask per run on a background thread. It tries the primary URL and then the
   * mirror, streams the body to a temporary path while reporting progress, and then renames the
   * file into place. Errors are stored on the task rather than thrown, and the task is returned so
   * onPostExecute can hand it to onDownloadFinished.
   */
  private class DownloadTask extends AsyncTask {

    Exception lastException = null;
    String lastError = null;
    private Context context;

    public DownloadTask(Context context) {
      this.context = context;
    }

    @Override
    protected void onPreExecute() {
      progressBar.setMax(100);
      progressBar.setProgress(0);
    }

    @Override
    protected void onProgressUpdate(Object[] progress) {
      // Values arrive from publishProgress as {bytes so far, content length}.
      Integer[] values = (Integer[]) progress;
      updateProgress(values);
    }

    @Override
    protected void onPostExecute(Object items) {
      LoadTask downloadItem = (LoadTask) items;
      showResult(downloadItem);
    }

    @Override
    protected void onCancelled() {
      super.onCancelled();
      reloadLayout.setVisibility(View.VISIBLE);

      showMainUi();
    }

    @Override
    protected Object doInBackground(Object[] items) {
      LoadTask[] downloadItem = (LoadTask[]) items;
      return download(downloadItem);
    }

    /**
     * Percent is bytes so far divided by the length, times 100; for example, 512 of 2048 bytes
     * gives 25. Each update also checks the stop flag and cancels this task.
     */
    protected void updateProgress(Integer... progress) {
      progressBar.setProgress((int) (((float) progress[0] / progress[1]) * 100));
      if (cancelled) {
        cancel(true);
      }
    }

    /**
     * Shows an error naming the suffix, or OK, and then resumes the queue unless the user stopped
     * it. An exception from the rest of the walk is only logged, since that walk runs inside this
     * callback.
     */
    protected void showResult(LoadTask item) {
      if (item.getError() != null) {
        messageText.setText(
            context.getResources().getString(R.string.load_error_submes)
                + ": '"
                + item.getSuffix()
                + "'");
      } else {
        messageText.setText(context.getResources().getString(R.string.ok));
      }

      try {
        if (!cancelled) {
          onDownloadFinished(item);
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    protected LoadTask download(LoadTask... args) {
      // Простой цикл чтения данных
      InputStream input = null;
      FileOutputStream output = null;
      HttpURLConnection connection = null;

      LoadTask item;

      try {
        item = args[0];

        try {
          connection = openConnection(item.getDirectory());
        } catch (Exception e) {
          e.printStackTrace();
          lastException = e;
        }

        // A null connection, from a blank URL or a failed open, or any status other than 200 makes
        // it fall back to the mirror URL stored in fileName.
        if (connection == null || connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
          // Пробуем загрузить по второй ссылке
          Log.d(logTag, "Load Error: " + item.getDirectory());
          if (connection != null) {
            connection.disconnect();
          }

          try {
            connection = openConnection(item.getFileName());
            lastException = null;
          } catch (Exception e) {
            e.printStackTrace();
            lastException = e;
          }
        }

        // If neither URL answered with 200, the task gets a 'File not found' error naming both
        // URLs.
        if (connection == null || connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
          Exception error = new Exception(
              String.format("File not found: %s, %s", item.getDirectory(), item.getFileName()));
          lastException = error;
          item.setError(error);
          return item;
        }

        // Получаем директорию для загрузки файла
        if (!BitmapDownloader.isDirectoryPath(item.getBasePath(context))) {
          // A missing directory is created here. If that fails, the task gets an error, and the
          // check below returns the task because the directory is still absent.
          if (!BitmapDownloader.makeDirs(item.getBasePath(context))) {
            item.setError(new Exception("Error mkdirs: " + item.getBasePath(context)));
          }
        }

        if (!BitmapDownloader.isDirectoryPath(item.getBasePath(context))) {
          item.setError(new Exception("Dir not found: " + item.getBasePath(context)));
          return item;
        }

        // Загрузка во временный файл
        String outputPath = item.getTempPath(context);
        // Writing to a temporary path means a transfer that breaks off does not replace the file
        // at the final path; only the rename below puts it there.
        output = new FileOutputStream(outputPath);
        input = connection.getInputStream();

        int fileLength = connection.getContentLength();
        // Copies in 1 KB chunks and publishes progress after each chunk.
        byte data[] = new byte[1024];
        int total = 0;
        int count;
        while ((count = input.read(data)) > 0) {
          output.write(data, 0, count);

          total += count;
          publishProgress(new Integer[] {total, fileLength});
        }

        // Копируем файл на место назначения
        boolean result =
            BitmapDownloader.renameFile(item.getTempPath(context), item.getFullPath(context));
        // A failed rename leaves the data at the temporary path and marks the task with an error.
        if (!result) {
          Log.d(logTag, "Error copy " + item.getTempPath(context) + " to " + item.getFullPath(context));
          item.setError(new Exception("Error copy"));
          return item;
        }
      } catch (MalformedURLException e) {
        // The three catch blocks behave alike: each attaches the exception to the task, so
        // onDownloadFinished sees a failed item.
        e.printStackTrace();
        lastException = e;
        item = args[0];
        item.setError(lastException);
        return item;
      } catch (IOException e) {
        e.printStackTrace();
        lastException = e;
        item = args[0];
        item.setError(lastException);
        return item;
      } catch (Exception e) {
        e.printStackTrace();
        lastException = e;
        item = args[0];
        item.setError(lastException);
        return item;
      } finally {
        // Streams are closed and the connection is released on every exit path, including the
        // early returns above.
        if (output != null) {
          try {
            output.close();
          } catch (IOException ignored) {
            ignored.printStackTrace();
          }
        }
        if (input != null) {
          try {
            input.close();
          } catch (IOException ignored) {
            ignored.printStackTrace();
          }
        }
        if (connection != null) {
          connection.disconnect();
        }
      }
      return item;
    }

    /**
     * Returns null for a blank URL without touching the network, which lets download fall back to
     * the mirror. Otherwise it opens and connects a GET request, and a connection failure reaches
     * the caller as an IOException.
     */
    protected HttpURLConnection openConnection(String url) throws IOException {
      Log.d(logTag, "Load: " + url);
      HttpURLConnection connection = null;

      // Создаем подключение
      if (StringUtils.isNotBlank(url)) {
        URL urlLink = new URL(url);
        connection = (HttpURLConnection) urlLink.openConnection();
        connection.setRequestMethod("GET");
        connection.setDoOutput(false);

        connection.connect();
      }

      return connection;
    }
  }
}
