/*
 * Opens SettingsActivity the way MainActivity does, through its settings button with request code
 * 2, against a local file server for the level files. Each test then works the preferences in the
 * hosted PreferenceFragmentCompat. It covers colour picker dialogs, web links, the version, the
 * debug switch and a hidden click sequence. It also covers the download and reload entries, whose
 * effect shows on main once the result is handed back. setUp points both server preferences at the
 * server, and tearDown stops it.
 */
package com.dravera.belsario;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreferenceCompat;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import app.game.AppPreferences;
import app.view.ViewUtils;
import belsario.color.ColorEntry;
import server.FileServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private FileServer server;
    private Path served;
    private MainActivity main;
    private ShadowActivity.IntentForResult request;
    private SettingsActivity activity;
    private PreferenceFragmentCompat fragment;

    @Before
    public void setUp() throws Exception {
        // served is kept so a test can rewrite the level list the server hands out.
        served = MainActivityTest.serverFolder(Files.createTempDirectory("server"));
        server = FileServer.start(served.getParent());
        prefs().edit().putString("SERVER_HTTP_PATH", server.getBaseUrl() + "/res")
                .putString("SERVER_HTTP_MIRROR_PATH", server.getBaseUrl() + "/res").commit();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Waits until the main screen's loader is hidden. */
    private void awaitMainLoaded() {
        GameFixture.await(() -> main.findViewById(R.id.rlLoad).getVisibility() == View.GONE);
    }

    /** Opens the screen with MainActivity's settings button and runs it with the Intent it started. */
    private void open() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        awaitMainLoaded();
        main.findViewById(R.id.ibtnProperty).performClick();
        request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(2, request.requestCode);
        shadowOf(main).clearNextStartedActivities();
        // Built from the captured Intent, so the screen gets exactly what main sent.
        activity = Robolectric.buildActivity(SettingsActivity.class, request.intent).setup().get();
        // The preference fragment lives in the R.id.settings container.
        fragment = (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(R.id.settings);
    }

    /** Hands the settings result back to MainActivity, as the system does. */
    private void returnToMain() {
        shadowOf(main).receiveResult(request.intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        // Main may start downloads on receiving the result, so the loader is awaited again.
        awaitMainLoaded();
    }

    private Preference pref(String key) {
        return fragment.findPreference(key);
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(TheApplication.getInstance());
    }

    /**
     * Depth-first search that returns the first GridView under v, or null when there is none.
     */
    private static GridView grid(View v) {
        if (v instanceof GridView) return (GridView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                GridView g = grid(((ViewGroup) v).getChildAt(i));
                if (g != null) return g;
            }
        }
        return null;
    }

    /** The palette of the latest dialog, filtered and ready. */
    private static GridView palette(Dialog dialog) {
        GridView g = grid(dialog.getWindow().getDecorView());
        // Runs posted work so the palette adapter's entries are in place before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        return g;
    }

    /**
     * Returns the first entry marked selected; throwing AssertionError turns a missing selection
     * into a test failure.
     */
    private static int selectedColor(GridView g) {
        for (int i = 0; i < g.getAdapter().getCount(); i++) {
            ColorEntry e = (ColorEntry) g.getAdapter().getItem(i);
            if (e.isSelected()) return e.getColor();
        }
        throw new AssertionError("nothing selected");
    }

    private static void pick(GridView g, int position) {
        // Builds a fresh item view from the adapter and clicks its button. This relies on the
        // click handler working without the view being attached to the grid.
        g.getAdapter().getView(position, null, g).findViewById(R.id.imageButtonColor).performClick();
    }

    private void enterCode(String... keys) {
        // Each key is clicked in order, which is how the hidden sequence is entered.
        for (String key : keys) pref(key).performClick();
    }

    /**
     * Aliases for the three preferences whose clicks form the hidden sequence.
     */
    private static final String ADD = AppPreferences.prefSound, MUL = AppPreferences.prefMusic,
            DBG = AppPreferences.prefDebugPrefsEnabled;

    @Test
    public void opensWithItsPreferences() {
        open();
        assertNotNull(fragment);
        assertTrue(pref("colorSelectContur").isVisible());
        assertTrue(pref(AppPreferences.prefDebug) instanceof SwitchPreferenceCompat);
        // Checks the DISPLAY_HOME_AS_UP bit in the action bar's option mask.
        assertTrue((activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
    }

    @Test
    public void upAndBackReturnOk() {
        open();
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());

        // A second open builds a fresh main and settings screen, so back is tested apart from up.
        open();
        activity.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void eachColourEntryOpensThePickerAndStoresThePickUnderTheGameKey() {
        // Pairs each screen key with the game key it stores under; the two names differ.
        String[][] entries = {
                {"colorSelectContur", AppPreferences.prefColorSelectContour},
                {"colorNoSelectContur", AppPreferences.prefColorNoSelectContour},
                {"colorBackgroundGame", AppPreferences.prefColorBackgroundGame},
                {"colorContur", AppPreferences.prefColorContour},
                {"colorBackgroundGameByPoints", AppPreferences.prefColorBackgroundGameByPoints},
                {"colorPointsByPoints", AppPreferences.prefColorPointsGameByPoints},
                {"colorConturByPoints", AppPreferences.prefColorContourGameByPoints}};
        open();
        // Each entry is seeded with the same colour so the picker must show it selected. chosen
        // keeps the colour at palette position 7.
        int stored = 0xFF123456, chosen = 0;
        for (String[] entry : entries) {
            prefs().edit().putInt(entry[1], stored).commit();
            pref(entry[0]).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            GridView g = palette(dialog);
            assertEquals(entry[0], stored, selectedColor(g));

            chosen = ((ColorEntry) g.getAdapter().getItem(7)).getColor();
            pick(g, 7);
            // A pick closes the dialog and writes the chosen colour under the game key.
            assertFalse(dialog.isShowing());
            assertEquals(entry[0], chosen, prefs().getInt(entry[1], 0));
        }
        // The last pair is contour-by-points, so AppPreferences loaded afresh must report the
        // final pick.
        AppPreferences settings = new AppPreferences();
        settings.loadFromPreferences(prefs());
        assertEquals(chosen, settings.getContourByPointsColor());
    }

    @Test
    public void cancelStoresNothing() {
        open();
        prefs().edit().putInt(AppPreferences.prefColorContour, Color.RED).commit();
        pref("colorContur").performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(Color.RED, selectedColor(palette(dialog)));
        // Cancel dismisses the dialog; the idle lets the dismissal run before RED is checked.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals(Color.RED, prefs().getInt(AppPreferences.prefColorContour, 0));
    }

    @Test
    public void webPagesOpenWhenSomethingCanShowThem() throws Exception {
        open();
        pref("prefsPainter").performClick();
        // With no browser registered, the click starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());

        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Main");
        ShadowPackageManager pm = shadowOf(activity.getPackageManager());
        pm.addActivityIfNotPresent(browser);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        pm.addIntentFilterForActivity(browser, filter);

        String[][] pages = {{"prefsPainter", activity.getString(R.string.pref_painter_web_page)},
                {"prefsProgrammer", activity.getString(R.string.pref_programmer_web_page)},
                {"prefsGiveFeedback", activity.getString(R.string.pref_give_feedback_web_page)}};
        for (String[] page : pages) {
            pref(page[0]).performClick();
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, started.getAction());
            assertEquals(page[1], started.getDataString());
        }
    }

    @Test
    public void mainScreenDownloadsAllLevelsOrReloadsOnTheMessages() throws Exception {
        open();
        // The substrate file is absent until loadAllLevel's result reaches main and it downloads
        // every level.
        assertFalse(new File(main.getFilesDir(), "substarte_1.jpg").exists());
        pref("loadAllLevel").performClick();
        returnToMain();
        assertTrue(new File(main.getFilesDir(), "substarte_1.jpg").exists());

        // The served list is rewritten to a single level, so after update the grid shows 1.
        Files.write(served.resolve("game_region_list.xml"),
                "<r><GameRegion id=\"0\" name=\"p1\" groups=\"all\"/></r>".getBytes("UTF-8"));
        open();
        pref("update").performClick();
        returnToMain();
        assertEquals(1, ((GridView) main.findViewById(R.id.gvCenter)).getAdapter().getCount());
    }

    @Test
    public void loadAllLevelsKeepsEveryLevelsContour() {
        open();
        pref("loadAllLevel").performClick();
        returnToMain();
        // Both levels' contour files stay in filesDir after downloading everything.
        assertTrue(new File(main.getFilesDir(), "contur_0.svg").exists());
        assertTrue(new File(main.getFilesDir(), "contur_1.svg").exists());
    }

    @Test
    public void versionEntryShowsTheVersion() {
        open();
        assertEquals(ViewUtils.getVersionName(), pref("prefsVersion").getSummary());
    }

    @Test
    public void debugSwitchEnablesTheDebugEntries() {
        open();
        // The first DBG click disables the three debug entries, and a second click enables them
        // again.
        assertTrue(pref("update").isEnabled());
        pref(DBG).performClick();
        assertFalse(pref("loadAllLevel").isEnabled());
        assertFalse(pref("update").isEnabled());
        assertFalse(pref(AppPreferences.prefDebug).isEnabled());
        pref(DBG).performClick();
        assertTrue(pref("loadAllLevel").isEnabled() && pref("update").isEnabled()
                && pref(AppPreferences.prefDebug).isEnabled());
    }

    @Test
    public void hiddenCodeShowsTheSecretEntriesAndAgainHidesThem() {
        open();
        // The entries start hidden. Clicking ADD, MUL, MUL, DBG, DBG, ADD reveals them, while
        // prefSecretUnlocked itself stays hidden.
        assertFalse(pref("loadAllLevel").isVisible());
        assertFalse(pref(AppPreferences.prefRegimTestClick).isVisible());
        enterCode(ADD, MUL, MUL, DBG, DBG, ADD);
        assertTrue(pref("loadAllLevel").isVisible());
        assertTrue(pref(AppPreferences.prefRegimTestClick).isVisible());
        assertFalse(pref(AppPreferences.prefSecretUnlocked).isVisible());

        // The same sequence again hides them.
        enterCode(ADD, MUL, MUL, DBG, DBG, ADD);
        assertFalse(pref("loadAllLevel").isVisible());
        assertFalse(pref(AppPreferences.prefRegimTestClick).isVisible());
    }

    @Test
    public void wrongOrderDoesNotUnlock() {
        open();
        // Both runs use the same clicks as the code but in a different order, so neither unlocks.
        enterCode(MUL, ADD, MUL, DBG, DBG, ADD);
        assertFalse(pref(AppPreferences.prefRegimTestClick).isVisible());
        enterCode(ADD, MUL, DBG, MUL, DBG, ADD);
        assertFalse(pref(AppPreferences.prefRegimTestClick).isVisible());
    }

    @Test
    public void theFlagsOwnChangeDoesNotCount() {
        open();
        // After five steps, prefSecretUnlocked is written directly. That change is not taken as a
        // step, so one more ADD completes the sequence and sets the flag true.
        enterCode(ADD, MUL, MUL, DBG, DBG);
        prefs().edit().putBoolean(AppPreferences.prefSecretUnlocked, false).commit();
        assertFalse(pref(AppPreferences.prefRegimTestClick).isVisible());
        enterCode(ADD);
        assertTrue(pref(AppPreferences.prefRegimTestClick).isVisible());
        assertTrue(prefs().getBoolean(AppPreferences.prefSecretUnlocked, false));
    }
}
