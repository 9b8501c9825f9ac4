/*
 * Drives GameActivity under Robolectric on a fixture level numbered 7, covering its colour list,
 * taps on cells, back, hint, find, undo, zoom, share, ad ticks, a round trip from the main screen,
 * points mode and a bad contour file. setUp reloads the settings from the default preferences,
 * picks game mode 2 with click fill and no training, clears any current load task and writes the
 * contour file. Most tests then start the activity and act through taps or button clicks. tap
 * draws the view onto a 200x250 bitmap first and then sends a down and an up at one point. Saved
 * progress is read back from property_7.xml.
 */
package com.dravera.belsario;

import static com.dravera.belsario.GameFixture.BLUE;
import static com.dravera.belsario.GameFixture.GREEN;
import static com.dravera.belsario.GameFixture.RED;
import static com.dravera.belsario.GameFixture.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.GridView;
import android.widget.ListAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import androidx.preference.PreferenceManager;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import app.game.AppPreferences;
import server.FileServer;
import app.drawing.brush.ContourBrush;
import app.region.GameRegion;
import belsario.color.ColorEntry;
import belsario.color.NumColor;

/** Started as MainActivity starts it; taps go to a 200x250 drawing of the picture (scale 2, from (0,25)). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameActivityTest {

    private AppPreferences settings;
    private GameActivity activity;
    private GameView gameView;
    private GridView colors;

    @Before
    public void setUp() throws Exception {
        settings = TheApplication.getInstance().getSettings();
        // The settings live on the application object, so they are reloaded from the default
        // preferences before this test makes its own changes.
        settings.loadFromPreferences(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()));
        settings.setRegimGame(2);
        settings.setClickFill();
        settings.setTraining(false);
        // The current load task is cleared before each start.
        TheApplication.setCurrentLoadTask(null);
        // The activity reads this file for level 7; the cancel test near the end deletes or
        // replaces it.
        GameFixture.write("contur_7.svg", GameFixture.SVG);
    }

    private void start() {
        // Level id 7 ties the screen to contur_7.svg and to property_7.xml.
        start(new Intent(RuntimeEnvironment.getApplication(), GameActivity.class)
                .putExtra("currentGameRegion", new GameRegion(7, "seven", 1d, true, null)));
    }

    private void start(Intent intent) {
        // setup() takes the activity through create, start and resume before the views are looked
        // up.
        activity = Robolectric.buildActivity(GameActivity.class, intent).setup().get();
        gameView = activity.findViewById(R.id.gameView);
        colors = activity.findViewById(R.id.gvColors);
    }

    private ListAdapter shown(int count) throws Exception {
        // The colour list fills in asynchronously, so this polls until it holds the expected
        // count: three at the start, two once a colour is finished.
        await(() -> colors.getAdapter().getCount() == count);
        return colors.getAdapter();
    }

    private void draw() {
        gameView.draw(new Canvas(Bitmap.createBitmap(200, 250, Bitmap.Config.ARGB_8888)));
    }

    private void tap(float x, float y) {
        draw();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Both events use down time 0 and the same point; with the picture drawn at scale 2
            // from (0,25), view point (150,75) lands on picture point (75,25).
            MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
            gameView.onTouchEvent(event);
            event.recycle();
        }
    }

    private String property() throws Exception {
        File file = new File(activity.getFilesDir(), "property_7.xml");
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    @Test
    public void levelOpensWithItsColoursTheFirstSelectedAndTheTrainingHand() throws Exception {
        settings.setTraining(true);
        start();
        // The three colours appear with the first, green, already selected, used as the fill
        // colour, and with its cell b marked as selected.
        ListAdapter adapter = shown(3);
        ColorEntry first = (ColorEntry) adapter.getItem(0);
        assertEquals(GREEN, (int) first.getColor());
        assertTrue(first.isSelected());
        assertEquals(GREEN, (int) gameView.getFillColor());
        assertTrue(GameFixture.cell(gameView.getCurrentGameRegion(), "b").isSelected());

        // After a draw the training has steps, and the tap on the top right cell then clears it.
        gameView.draw(new Canvas(Bitmap.createBitmap(200, 250, Bitmap.Config.ARGB_8888)));
        assertNotNull(gameView.getTraining().getSteps());
        tap(150, 75);
        assertNull(gameView.getTraining());
    }

    @Test
    public void choosingAColourAndTappingItsCellsFinishesItAndSelectsTheNext() throws Exception {
        start();
        ListAdapter adapter = shown(3);
        // Clicking the button of entry 1 switches the fill colour to red.
        adapter.getView(1, null, colors).findViewById(R.id.imageButtonColor).performClick();
        assertEquals(RED, (int) gameView.getFillColor());

        tap(50, 75);
        tap(150, 75);
        // Two taps give 16 percent and the third gives 33; after it red leaves the list and blue,
        // now at index 1, is selected.
        assertEquals(16, (int) gameView.getCurrentGameRegion().getPercent());
        tap(50, 175);
        adapter = shown(2);
        assertEquals(BLUE, (int) gameView.getFillColor());
        assertTrue(((ColorEntry) adapter.getItem(1)).isSelected());
        assertEquals(33, (int) gameView.getCurrentGameRegion().getPercent());

        // Back ends the screen with RESULT_OK and saves 33 percent without marking the level
        // completed.
        activity.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(property().contains("percent=\"33\""));
        assertFalse(property().contains("completed"));
    }

    @Test
    public void completingTheLevelWritesItsPropertyFile() throws Exception {
        start();
        tap(150, 75);
        // The selection is cleared between the two taps, and the screen stays open until the
        // second tap completes the level.
        gameView.clearSelection();
        assertFalse(activity.isFinishing());
        tap(150, 175);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Completion writes percent 100 and completed true into the property file.
        assertTrue(property().contains("percent=\"100\""));
        assertTrue(property().contains("completed=\"true\""));
    }

    @Test
    public void hintFillsTheChosenColourForItsPriceAndMovesTheListOn() throws Exception {
        settings.setMoney(10);
        start();
        shown(3);
        activity.findViewById(R.id.btnHint).performClick();
        assertTrue(GameFixture.cell(gameView.getCurrentGameRegion(), "b").isFilled());
        // The money goes from 10 to 6, so this hint costs 4.
        assertEquals(6, PreferenceManager.getDefaultSharedPreferences(activity).getInt("MONEY", 0));
        // The filled colour leaves the list and red becomes the fill colour.
        shown(2);
        assertEquals(RED, (int) gameView.getFillColor());
    }

    @Test
    public void hintWithTooLittleMoneyOpensThePaymentScreenAndFillsNothing() throws Exception {
        // 3 is below the 4 that a hint cost above.
        settings.setMoney(3);
        start();
        activity.findViewById(R.id.btnHint).performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The payment screen is started for result with request code 3; nothing is filled and the
        // money stays at 3.
        assertEquals(3, started.requestCode);
        assertEquals(PaymentActivity.class.getName(), started.intent.getComponent().getClassName());
        assertFalse(GameFixture.cell(gameView.getCurrentGameRegion(), "b").isFilled());
        assertEquals(3, settings.getMoneyValue());
    }

    @Test
    public void findCentresTheViewOnAnUnfilledCellOfTheChosenNumber() {
        settings.setMoney(5);
        start();
        draw();
        activity.findViewById(R.id.btnFind).performClick();
        ContourBrush cell = GameFixture.cell(gameView.getCurrentGameRegion(), "b");
        assertNotNull(cell.getHighlightColor());
        // The start of the cell's path, mapped through the zoom, ends at x 100, the middle of the
        // 200-wide view; finding costs all 5 coins here.
        assertEquals(100f, gameView.getZoomState().mapPoint(cell.getPathLayer().getStartPoint()).getX(), 0.01f);
        assertEquals(0, settings.getMoneyValue());
    }

    @Test
    public void undoInPaintModeEmptiesTheCellAndTakesBackItsProgress() throws Exception {
        // Mode 1 is the one this test calls paint mode.
        settings.setRegimGame(1);
        start();
        tap(150, 75);
        shown(2);
        assertEquals(33, (int) gameView.getCurrentGameRegion().getPercent());
        activity.findViewById(R.id.btnUndo).performClick();
        assertFalse(GameFixture.cell(gameView.getCurrentGameRegion(), "b").isFilled());
        assertEquals(0, (int) gameView.getCurrentGameRegion().getPercent());
        // Undo also brings the list back to three colours, with no progress on the first.
        assertEquals(0, ((ColorEntry) shown(3).getItem(0)).getProgress());
    }

    @Test
    public void zoomButtonsChangeTheScaleAndFitRestoresIt() {
        start();
        draw();
        activity.findViewById(R.id.btnZoomIn).performClick();
        // Starting from the fitted scale 2, one zoom in gives 2.8 and two zoom outs give 1.2, in
        // steps of 0.8 each; fit goes back to 2.
        assertEquals(2.8f, gameView.getZoomState().getScale(), 0.01f);
        activity.findViewById(R.id.btnZoomOut).performClick();
        activity.findViewById(R.id.btnZoomOut).performClick();
        assertEquals(1.2f, gameView.getZoomState().getScale(), 0.01f);
        activity.findViewById(R.id.btnFit).performClick();
        assertEquals(2f, gameView.getZoomState().getScale(), 0.01f);
    }

    @Test
    public void shareSendsAPngOfThePictureThroughTheFileProvider() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        start();
        draw();
        activity.findViewById(R.id.btnShare).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The send intent inside the chooser grants read access to the stream URI, which comes
        // from the app's file provider.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.dravera.belsario.fileprovider", uri.getAuthority());
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            // The first four bytes read back are the PNG signature.
            assertEquals("\u0089PNG", new String(in.readNBytes(4), "ISO-8859-1"));
        }

        // a folder where the picture should go: it cannot be written, so nothing is sent
        File png = new File(activity.getExternalFilesDir(null), "level_7.png");
        // A directory now stands where the PNG is written, and the share then starts nothing.
        assertTrue(png.delete() && png.mkdir());
        activity.findViewById(R.id.btnShare).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void anAdTickShowsTheInterstitialOnlyWhileAdsAreOn() {
        start();
        // While ads are on, the view has an ad view and each tick logs once under
        // GameActivity.logTag, so two ticks give two lines.
        assertNotNull(gameView.getAdView());
        activity.onAdTick();
        activity.onAdTick();
        assertEquals(2, ShadowLog.getLogsForTag(GameActivity.logTag).size());

        ShadowLog.clear();
        // Once a token is set with setSkuWithoutAdToken, the restarted screen has no ad view and a
        // tick logs nothing.
        settings.setSkuWithoutAdToken("token");
        start();
        assertNull(gameView.getAdView());
        activity.onAdTick();
        assertTrue(ShadowLog.getLogsForTag(GameActivity.logTag).isEmpty());
    }

    @Test
    public void theMainScreenStartsTheGameAndShowsTheLevelCompletedAfterwards() throws Exception {
        // A local FileServer serves the folder prepared by MainActivityTest.serverFolder, and both
        // server path settings point at its /res; the finally block stops the server even when the
        // play fails.
        FileServer server = FileServer.start(MainActivityTest.serverFolder(Files.createTempDirectory("server")).getParent());
        String base = server.getBaseUrl() + "/res";
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("SERVER_HTTP_PATH", base).putString("SERVER_HTTP_MIRROR_PATH", base).commit();
        try {
            playLevelFromTheMainScreen();
        } finally {
            server.stop();
        }
    }

    private void playLevelFromTheMainScreen() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The main screen is ready once rlLoad is hidden.
        await(() -> main.findViewById(R.id.rlLoad).getVisibility() == View.GONE);
        GridView levels = main.findViewById(R.id.gvCenter);
        // Clicking the first level's icon starts GameActivity for result, and the loop waits until
        // that start is recorded.
        levels.getAdapter().getView(0, null, levels).findViewById(R.id.ibIconContur).performClick();
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        await(() -> (started[0] = shadowOf(main).getNextStartedActivityForResult()) != null);

        // The game screen is started from the very intent the main screen built.
        start(started[0].intent);
        // cells: top right (1), bottom half (2), top left (3), chosen in that order
        tap(150, 75);
        tap(100, 175);
        tap(50, 75);
        assertTrue(activity.isFinishing());
        // The game's result code is handed back to the main screen, which reloads and shows the
        // level as completed at 100%.
        shadowOf(main).receiveResult(started[0].intent, shadowOf(activity).getResultCode(), null);
        await(() -> main.findViewById(R.id.rlLoad).getVisibility() == View.GONE);
        GameRegion level = (GameRegion) levels.getAdapter().getItem(0);
        assertTrue(level.isCompleted());
        TextView passed = levels.getAdapter().getView(0, null, levels).findViewById(R.id.tvPassed);
        assertEquals("100%", passed.getText().toString());
    }

    @Test
    public void pointsModeFollowsTheRouteAndTheLastDotCompletesTheLevel() throws Exception {
        settings.setRegimGame(3);
        start();
        // The four dots sit at the corners of the drawn picture: view points (200,25), (200,225),
        // (0,225) and (0,25) are picture points (100,0), (100,100), (0,100) and (0,0), tapped in
        // route order.
        for (float[] dot : new float[][]{{200, 25}, {200, 225}, {0, 225}, {0, 25}}) tap(dot[0], dot[1]);
        assertTrue(activity.isFinishing());
        assertTrue(property().contains("completed=\"true\""));
    }

    @Test
    public void aMissingOrBrokenContourFileEndsTheScreenCancelled() throws Exception {
        RuntimeEnvironment.getApplication().deleteFile("contur_7.svg");
        start();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());

        // This path gives S only two of its four numbers, and such a file ends the screen
        // cancelled just like a missing one.
        GameFixture.write("contur_7.svg", "<svg width=\"10\"><path d=\"M 0,0 S 1,1\"/></svg>");
        start();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void aColourWithoutANumberPrintsLikeOneWithoutAColour() {
        // A NumColor with neither a colour nor a number prints both as null.
        assertEquals("NumColor {color: null, num: null}", new NumColor().toString());
    }
}
