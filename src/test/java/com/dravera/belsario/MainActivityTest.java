/*
 * Runs MainActivity under Robolectric against a local FileServer. The server's folder holds copies
 * of the shipped list and level assets, and the primary and mirror download URLs are put into the
 * default SharedPreferences before every test. start builds and resumes the activity, then waits
 * with GameFixture.await until the rlLoad loading panel is gone; click waits the same way after
 * each button. Tests read the level grid and group list through their adapters, and check started
 * activities, files in the app's files directory, preferences, toasts and log lines. In these
 * tests level 0 is free and level 1 is priced.
 */
package com.dravera.belsario;

import static com.dravera.belsario.GameFixture.await;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import app.region.GameRegion;
import app.region.RegionGroup;
import server.FileServer;

/** The main screen's jobs, with downloads served by the file-server stand-in on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
  /**
   * Serves the temp folder's parent, so URLs reach the copied files under /res; the server is
   * stopped after each test.
   */
  private FileServer server;
  private Path served;
  private SharedPreferences prefs;
  private MainActivity activity;

  /** Makes root/res with the shipped lists and level files, the icons standing in for the backgrounds. */
  static Path serverFolder(Path root) throws Exception {
    // Every file from the data and level asset folders lands flat in one res folder. The asset
    // path is relative to the working directory, and Files.copy throws if a name appears in both
    // folders.
    Path dir = Files.createDirectories(root.resolve("res"));
    for (String sub : new String[] {"data", "level"}) {
      try (var files = Files.list(Paths.get("src/main/assets", sub))) {
        // The cast turns the stream's iterator into an Iterable for the for-each, and
        // try-with-resources closes the directory stream.
        for (Path f : (Iterable<Path>) files::iterator) Files.copy(f, dir.resolve(f.getFileName()));
      }
    }
    // The level icons are copied under the substarte_0 and substarte_1 names, so those downloads
    // find a file.
    Files.copy(dir.resolve("icon_0.jpg"), dir.resolve("substarte_0.jpg"));
    Files.copy(dir.resolve("icon_1.jpg"), dir.resolve("substarte_1.jpg"));
    return dir;
  }

  @Before
  public void setUp() throws Exception {
    // A fresh folder and server for each test keep one test's edits to the served files away from
    // the next.
    served = serverFolder(Files.createTempDirectory("server"));
    server = FileServer.start(served.getParent());
    prefs = PreferenceManager.getDefaultSharedPreferences(TheApplication.getInstance());
    // Written before any start, so the activity reads these server addresses when it is created.
    serverPaths("/res", "/res");
  }

  @After
  public void tearDown() {
    server.stop();
  }

  /**
   * Primary and mirror are paths under the server's base URL. commit writes synchronously, so a
   * following start sees them.
   */
  private void serverPaths(String primary, String mirror) {
    prefs.edit().putString("SERVER_HTTP_PATH", server.getBaseUrl() + primary)
        .putString("SERVER_HTTP_MIRROR_PATH", server.getBaseUrl() + mirror).commit();
  }

  private ActivityController<MainActivity> start() {
    // setup takes the activity through create, start and resume. Each call builds a new activity
    // and replaces the field.
    ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
    activity = c.get();
    awaitLoaded();
    return c;
  }

  private void awaitLoaded() {
    // Loading counts as done once the rlLoad panel is gone; await idles the main looper meanwhile.
    await(() -> view(R.id.rlLoad).getVisibility() == View.GONE);
  }

  private View view(int id) {
    return activity.findViewById(id);
  }

  private void click(int id) {
    view(id).performClick();
    awaitLoaded();
  }

  private ListAdapter levels() {
    return ((GridView) view(R.id.gvCenter)).getAdapter();
  }

  private ListAdapter groups() {
    return ((GridView) view(R.id.lvRegionGroup)).getAdapter();
  }

  /**
   * Builds a new tile view on each call, passing no view to reuse.
   */
  private View levelTile(int position) {
    return levels().getView(position, null, (GridView) view(R.id.gvCenter));
  }

  /**
   * Matches by region id rather than grid position, and clicks the tile's contour icon. An id with
   * no tile clicks nothing.
   */
  private void clickLevel(int id) {
    for (int i = 0; i < levels().getCount(); i++) {
      if (((GameRegion) levels().getItem(i)).getId() == id) {
        levelTile(i).findViewById(R.id.ibIconContur).performClick();
      }
    }
  }

  private ShadowActivity.IntentForResult awaitStarted() {
    ShadowActivity shadow = shadowOf(activity);
    // A one-element array lets the lambda keep the intent it took, because
    // getNextStartedActivityForResult removes that intent from the queue.
    ShadowActivity.IntentForResult[] result = new ShadowActivity.IntentForResult[1];
    await(() -> (result[0] = shadow.getNextStartedActivityForResult()) != null);
    return result[0];
  }

  private File file(String name) {
    return new File(activity.getFilesDir(), name);
  }

  private int levelCount() {
    return levels().getCount();
  }

  @Test
  public void firstStartCopiesAssetsAndShowsLevelsAndGroups() {
    start();
    assertTrue(file("game_region_list.xml").exists());
    assertTrue(file("contur_1.svg").exists());
    assertEquals(2, levelCount());
    assertEquals(View.VISIBLE, levelTile(0).findViewById(R.id.ibIconContur).getVisibility());
    // groups without a level ("flowers", "patterns") or hidden ones ("home", "animals") are not shown
    assertEquals(2, groups().getCount());
    assertEquals(View.GONE, groups().getView(0, null, (GridView) view(R.id.lvRegionGroup))
        .findViewById(R.id.tvRegionGroupItemName).getVisibility()); // the group's icon shows instead
    // The first start stores a non-empty update date.
    assertNotNull(prefs.getString("DATE_UPDATE_FROM_SERVER", null));
    assertTrue(prefs.getString("DATE_UPDATE_FROM_SERVER", null).length() > 0);
  }

  @Test
  public void storedPurchaseTokenTurnsAdsOff() {
    start();
    // The container has one child without the token. The second start builds a new activity, which
    // reads the stored token and adds no child.
    assertEquals(1, ((android.view.ViewGroup) view(R.id.ad_view_container)).getChildCount());
    prefs.edit().putString("SKU_WITHOUT_AD_INAPP_TOKEN", "token").commit();
    start();
    assertEquals(0, ((android.view.ViewGroup) view(R.id.ad_view_container)).getChildCount());
  }

  @Test
  public void dailyReloadFetchesTheListFromTheServer() throws Exception {
    ActivityController<MainActivity> c = start();
    String list = new String(Files.readAllBytes(served.resolve("game_region_list.xml")), "UTF-8");
    // Adds level 2 to the served list, with an icon copied from icon_0, so only a reload from the
    // server can show three levels.
    Files.write(served.resolve("game_region_list.xml"), list.replace("</com.dravera.belsario.RegionList>",
        "<GameRegion id=\"2\" name=\"p3\" sortPos=\"3\" groups=\"all\"/></com.dravera.belsario.RegionList>").getBytes("UTF-8"));
    Files.copy(served.resolve("icon_0.jpg"), served.resolve("icon_2.jpg"));
    // The activity is paused before the update date is backdated and the preferences reloaded.
    // Resuming then sees the stale date and fetches again, after which the date is no longer the
    // 2000 one.
    c.pause();
    prefs.edit().putString("DATE_UPDATE_FROM_SERVER", "2000-01-01").commit();
    activity.loadPreferences();
    c.resume();
    awaitLoaded();
    assertEquals(3, levelCount());
    assertTrue(file("icon_2.jpg").exists());
    assertFalse(prefs.getString("DATE_UPDATE_FROM_SERVER", "").startsWith("2000"));
  }

  @Test
  public void freeLevelDownloadsItsFilesAndStartsTheGame() {
    start();
    clickLevel(0);
    ShadowActivity.IntentForResult started = awaitStarted();
    // Request code 1 starts GameActivity with region 0 in the extra. The level's background has
    // been downloaded and the launch count is 1.
    assertEquals(1, started.requestCode);
    assertEquals(GameActivity.class.getName(), started.intent.getComponent().getClassName());
    assertEquals(Integer.valueOf(0), ((GameRegion) started.intent.getSerializableExtra("currentGameRegion")).getId());
    assertTrue(file("substarte_0.jpg").exists());
    assertEquals(1, TheApplication.getInstance().getSettings().getLaunchCount());
  }

  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  @Config(qualifiers = "w360dp-h640dp-xhdpi")
  public void spreadOnAShippedLevelEnlargesThePicture() throws Exception {
    // A 360x640 dp xhdpi screen with native graphics gives the game view a real size to draw into.
    start();
    clickLevel(0);
    GameView game = Robolectric.buildActivity(GameActivity.class, awaitStarted().intent).setup().get().findViewById(R.id.gameView);
    game.draw(new Canvas(Bitmap.createBitmap(game.getWidth(), game.getHeight(), Bitmap.Config.ARGB_8888)));
    float fitted = game.getZoomState().getScale();
    long down = SystemClock.uptimeMillis();
    GameViewTest.pinch(game, down, MotionEvent.ACTION_DOWN, 1, 300);
    GameViewTest.pinch(game, down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, 300);
    // The fingers spread from 300 to 600 apart in three moves, 100 ms apart, using
    // GameViewTest.pinch.
    for (int span : new int[] {400, 500, 600}) {
      Thread.sleep(100);
      GameViewTest.pinch(game, down, MotionEvent.ACTION_MOVE, 2, span);
    }
    assertTrue(game.getZoomState().getScale() > fitted);
  }

  @Test
  public void emptyCacheSizeSettingFallsBackToItsDefault() {
    // An empty string for CATCH_SIZE_MB must not stop the free level from starting.
    prefs.edit().putString("CATCH_SIZE_MB", "").commit();
    start();
    clickLevel(0);
    assertEquals(1, awaitStarted().requestCode);
  }

  @Test
  public void afterRotationTheScreenStillFiltersAndShowsItsLevels() {
    ActivityController<MainActivity> c = start();
    Configuration landscape = new Configuration(activity.getResources().getConfiguration());
    landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
    // The configuration change goes straight to the activity. The looper is idled so posted work
    // runs before the field is read again from the controller.
    activity.onConfigurationChanged(landscape);
    shadowOf(Looper.getMainLooper()).idle();
    activity = c.get();
    awaitLoaded();
    assertEquals(2, levelCount());
    // After rotation, the New filter still narrows the two levels to one.
    click(R.id.ibtnNew);
    assertEquals(1, levelCount());
  }

  @Test
  public void pricedLevelWithEnoughMoneySpendsItAndStartsTheGame() {
    // With 5 coins stored, the priced level 1 starts at once and the shown balance falls to 2.
    prefs.edit().putInt("MONEY", 5).commit();
    start();
    clickLevel(1);
    assertEquals(1, awaitStarted().requestCode);
    assertEquals("2", ((TextView) view(R.id.tvPaymentMoney)).getText().toString());
  }

  @Test
  public void pricedLevelWithoutMoneyOpensThePaymentScreen() {
    start();
    clickLevel(1);
    ShadowActivity.IntentForResult started = awaitStarted();
    // With no money stored, request code 3 opens PaymentActivity instead of the game.
    assertEquals(3, started.requestCode);
    assertEquals(PaymentActivity.class.getName(), started.intent.getComponent().getClassName());
  }

  @Test
  public void missingContourShowsAnErrorInsteadOfTheGame() throws Exception {
    // With SYNC off, level 0's contour file is deleted after the first load. Clicking the level
    // then starts no activity, and exactly one new toast appears, carrying the pref_no_sync text.
    prefs.edit().putBoolean("SYNC", false).commit();
    start();
    assertTrue(file("contur_0.svg").delete());
    int toasts = ShadowToast.shownToastCount();
    clickLevel(0);
    awaitLoaded();
    assertNull(shadowOf(activity).getNextStartedActivityForResult());
    assertEquals(toasts + 1, ShadowToast.shownToastCount());
    assertEquals(activity.getString(R.string.pref_no_sync), ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void filtersAndGroupClickNarrowTheGrid() {
    start();
    // New keeps only level 0 and My puts level 1 first; List shows both again, and the space
    // group's tile then selects that group and narrows the grid to one.
    click(R.id.ibtnNew);
    assertEquals(1, levelCount());
    assertEquals(Integer.valueOf(0), ((GameRegion) levels().getItem(0)).getId());
    click(R.id.ibtnMy);
    assertEquals(Integer.valueOf(1), ((GameRegion) levels().getItem(0)).getId());
    click(R.id.ibtnList);
    assertEquals(2, levelCount());
    for (int i = 0; i < groups().getCount(); i++) {
      if ("space".equals(((RegionGroup) groups().getItem(i)).getName())) {
        groups().getView(i, null, (GridView) view(R.id.lvRegionGroup)).findViewById(R.id.imageButtonRegionGroup).performClick();
      }
    }
    awaitLoaded();
    assertEquals("space", TheApplication.getCurrentGroup().getName());
    assertTrue(TheApplication.getCurrentGroup().isSelected());
    assertEquals(1, levelCount());
  }

  @Test
  public void exitButtonLeavesTheApp() {
    start();
    click(R.id.ibtnExit);
    assertTrue(activity.isFinishing());
  }

  @Test
  public void serviceMenuClearDefaultSaveLoadAndPrint() throws Exception {
    start();
    // Clear empties the grid, and Default restores p1 and p2 with a data store of six entries.
    // Save writes the user list and keeps p2 in the main list. Load brings level 1 back
    // payment-locked, and Print logs the region list.
    click(R.id.bClear);
    assertEquals(0, levelCount());
    click(R.id.bDefault);
    assertEquals(2, levelCount());
    assertEquals("p1", ((GameRegion) levels().getItem(0)).getName());
    assertEquals(6, TheApplication.getDataStore().size());
    click(R.id.bSave);
    assertTrue(file("game_region_user_list.xml").exists());
    String saved = new String(Files.readAllBytes(file("game_region_list.xml").toPath()), "UTF-8");
    assertTrue(saved, saved.contains("name=\"p2\""));
    click(R.id.bLoad);
    assertEquals(2, levelCount());
    assertTrue(((GameRegion) levels().getItem(1)).getBlocking().isPaymentLock());
    click(R.id.bPrint);
    assertTrue(ShadowLog.getLogsForTag(MainActivity.logTag).stream()
        .anyMatch(l -> l.msg.contains("RegionList") && l.msg.contains("p2")));
  }

  @Test
  public void loaderStopRestartAndDelete() {
    start();
    click(R.id.bClear);
    // Clicked without waiting, so the loading panel is still up when Stop is pressed.
    view(R.id.bLoad).performClick();
    assertEquals(View.VISIBLE, view(R.id.rlLoad).getVisibility());
    view(R.id.btnStop).performClick();
    assertEquals(View.GONE, view(R.id.rlLoad).getVisibility());
    // lets the stopped download end, so its callbacks don't land in the restarted load
    await(() -> ReflectionHelpers.<AsyncTask<?, ?, ?>>getField(activity, "downloadTask")
        .getStatus() == AsyncTask.Status.FINISHED);
    assertEquals(0, levelCount());
    // Restart loads both levels again, and Delete empties the files directory.
    click(R.id.btnRestart);
    assertEquals(2, levelCount());
    click(R.id.btnDel);
    assertEquals(0, activity.getFilesDir().list().length);
  }

  @Test
  public void failedRequiredFileShowsReloadAndReloadRecovers() throws Exception {
    // The old update date makes start fetch the list, which has been moved away on the server, so
    // the reload panel shows with no levels. Moving the file back and pressing Reload recovers
    // both levels.
    prefs.edit().putString("DATE_UPDATE_FROM_SERVER", "2000-01-01").commit();
    Files.move(served.resolve("game_region_list.xml"), served.resolve("away.xml"));
    start();
    assertEquals(View.VISIBLE, view(R.id.llReload).getVisibility());
    assertEquals(0, levelCount());
    Files.move(served.resolve("away.xml"), served.resolve("game_region_list.xml"));
    click(R.id.bReload);
    assertEquals(2, levelCount());
    assertEquals(View.GONE, view(R.id.llReload).getVisibility());
  }

  @Test
  public void downloadFallsBackToTheMirrorAndNamesBothAddressesWhenBothFail() throws Exception {
    // The primary /missing path fails and the mirror /res serves the files, so the first start
    // still lists two levels.
    serverPaths("/missing", "/res");
    start();
    assertEquals(2, levelCount());
    // With both paths failing, bLoad logs one message naming the primary URL, then the mirror,
    // joined by a comma. The expected URLs keep the double slash between the path and the file
    // name.
    serverPaths("/missing", "/gone");
    activity.onActivityResult(2, Activity.RESULT_OK, null);
    click(R.id.bLoad);
    String url = server.getBaseUrl() + "/missing//game_region_list.xml";
    String mirror = server.getBaseUrl() + "/gone//game_region_list.xml";
    assertTrue(ShadowLog.getLogsForTag(MainActivity.logTag).stream()
        .anyMatch(l -> l.msg.contains("File not found: " + url + ", " + mirror)));
  }

  @Test
  public void reviewIsRequestedFromTheFifthLaunchOn() {
    // A stored launch count of 4 leaves REQUEST_REVIEW_FLOW false; storing 5 and starting again
    // sets it.
    prefs.edit().putInt("LAUNCH_COUNT", 4).commit();
    start();
    assertFalse(prefs.getBoolean("REQUEST_REVIEW_FLOW", false));
    prefs.edit().putInt("LAUNCH_COUNT", 5).commit();
    start();
    assertTrue(prefs.getBoolean("REQUEST_REVIEW_FLOW", false));
  }
}
