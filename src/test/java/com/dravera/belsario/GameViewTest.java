/*
 * Drives GameView over the four-cell fixture level under Robolectric with native graphics, so the
 * drawn pixels are real. Each test picks a mode with setRegimGame (1 free colour, 2 numbers, 3
 * points, 4 puzzle, as the test names use them). It then feeds synthetic MotionEvents through
 * touch, tap or pinch, and checks cell state, ZoomState, the listener calls recorded in events,
 * and pixels read from draw. Touches are in view pixels, where picture point (x, y) sits at (2x,
 * 2y + 25). So a's centre (25, 25) is tapped at (50, 75), and b's centre at (150, 75).
 */
package com.dravera.belsario;

import static com.dravera.belsario.GameFixture.GREEN;
import static com.dravera.belsario.GameFixture.RED;
import static com.dravera.belsario.GameFixture.cell;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import app.drawing.brush.ContourBrush;
import app.game.AppPreferences;
import app.region.GameRegion;
import app.util.Point2;
import app.view.ZoomState;
import svg.SvgLoader;

/** The view is drawn 200x250: the 100x100 picture at scale 2, from (0,25). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameViewTest {

    private AppPreferences settings;
    private GameRegion region;
    private GameView view;
    /**
     * Listener calls in arrival order as short strings, compared whole through toString.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Settings come from the application singleton, so every preference the view reads is set
        // again before each test: number mode, tap filling, no background, and a 55 dp brush.
        // Clearing the load task drops any task an earlier test set.
        settings = TheApplication.getInstance().getSettings();
        settings.setRegimGame(2);
        settings.setClickFill();
        settings.setShowSubstrate(false);
        settings.setBrushRadiusDp(55f);
        TheApplication.setCurrentLoadTask(null);
        region = GameFixture.region();
        view = new GameView(RuntimeEnvironment.getApplication(), null);
        view.setCurrentGameRegion(region);
        // onFrameDrawn records nothing, so calls to draw never change events.
        view.setOnGameViewListener(new GameView.GameListener() {
            public void onCellPassed(ContourBrush c, boolean longPush) { events.add("passed " + c.getId()); }
            public void onAllFilled() { events.add("all"); }
            public void onHint(ContourBrush c) { events.add("hint " + c.getId()); }
            public void onFrameDrawn() { }
            public void onAdTick() { events.add("ad"); }
            public void onLevelPassed() { events.add("level"); }
        });
    }

    private Bitmap draw() {
        Bitmap bitmap = Bitmap.createBitmap(200, 250, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private void touch(int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
        view.onTouchEvent(event);
        event.recycle();
    }

    private void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    @Test
    public void tapFillsCellWithChosenColourAndRestoreBrushUndoesIt() {
        settings.setRegimGame(1);
        // Taken before any fill, so the restore can later be checked against the unfilled look.
        int before = draw().getPixel(50, 75);
        ContourBrush a = cell(region, "a");
        // before any colour is chosen a tap fills nothing
        tap(50, 75);
        assertFalse(a.isFilled());
        assertTrue(events.isEmpty());

        // Magenta belongs to no cell, so the filled colour shows that this mode paints with the
        // chosen colour rather than the cell's own.
        view.setFillColor(Color.MAGENTA);
        tap(50, 75);

        assertTrue(a.isFilled());
        assertEquals(Color.MAGENTA, (int) a.getFillColor());
        assertEquals("[passed a]", events.toString());
        assertEquals(Color.MAGENTA, draw().getPixel(50, 75));

        view.restoreBrush();
        assertFalse(a.isFilled());
        assertNull(a.getFillColor());
        assertEquals(before, draw().getPixel(50, 75));
    }

    @Test
    public void textModeTapFillsOnlyCellsOfTheSelectedNumberInTheirOwnColour() {
        // Only b's number is selected. The tap on red a at (50, 75) is ignored, and the tap on b
        // at (150, 75) fills it in its own green.
        view.setSelectNum(cell(region, "b").getNumber());
        draw();
        tap(50, 75);
        assertFalse(cell(region, "a").isFilled());
        tap(150, 75);
        assertTrue(cell(region, "b").isFilled());
        assertEquals("[passed b]", events.toString());
        assertEquals(GREEN, draw().getPixel(150, 75));
    }

    @Test
    public void hitTestingUsesTheExactShapeAndThePaddingAroundIt() {
        settings.setRegimGame(1);
        draw();
        // (105, 75) and (95, 75) are picture x 52.5 and 47.5 at y 25, just either side of the a/b
        // border, so the exact shape decides which cell is hit.
        assertSame(cell(region, "b"), view.findCellAt(105, 75, null));
        assertSame(cell(region, "a"), view.findCellAt(95, 75, null));
        // (50, 20) is picture y -2.5, just above the image: it is missed with padding 0 and found
        // as a with padding 10.
        assertNull(view.findCellAt(50, 20, 0));
        assertSame(cell(region, "a"), view.findCellAt(50, 20, 10));
        // text mode: only selected cells can be hit
        settings.setRegimGame(2);
        view.setSelectNum(cell(region, "b").getNumber());
        // Padding 25 still misses a, even though the point lies inside it, because a's number is
        // not selected.
        assertNull(view.findCellAt(50, 75, 25));
        assertSame(cell(region, "b"), view.findCellAt(150, 75, 25));
    }

    @Test
    public void fingerPaintingPassesACellOnceItIsFullyPaintedInItsColour() {
        settings.setRegimGame(1);
        settings.setTouchFill();
        ContourBrush a = cell(region, "a");
        draw();
        // Green is not a's colour. So a stroke across the whole cell, from picture x 2.5 to 47.5
        // at y 25 with the 55 dp brush from setUp, covers the cell without passing it.
        view.setFillColor(GREEN);
        touch(MotionEvent.ACTION_DOWN, 5, 75);
        touch(MotionEvent.ACTION_MOVE, 95, 75);
        assertTrue(a.isPaintedOver(true, 100f));
        assertFalse(a.isFilled());

        a.resetPaint();
        view.setFillColor(RED);
        touch(MotionEvent.ACTION_DOWN, 5, 75);
        assertTrue(a.isPaintedOver(false, 30f));
        assertFalse(a.isFilled());
        // The down alone already satisfies isPaintedOver(false, 30f) but does not pass a. The move
        // across completes the cover in a's red and fires the single passed event.
        touch(MotionEvent.ACTION_MOVE, 95, 75);
        assertTrue(a.isFilled());
        assertEquals("[passed a]", events.toString());
        assertEquals(RED, draw().getPixel(50, 75));
    }

    @Test
    public void pointsModeTapNearTheNextDotAdvancesAndTheLastDotPassesTheLevel() {
        settings.setRegimGame(3);
        region.setPointSegments(SvgLoader.createObjects(region.getSvgDocument(), "fill", new Point2(0f, 0f), 5f));
        draw();
        // (100, 125) is picture (50, 50), the centre, and this tap leaves the index at -1.
        tap(100, 125);
        assertEquals(-1, region.getProgressIndex());
        // The remaining taps go round the picture corners: (200, 25), (200, 225), (0, 225) and (0,
        // 25) are picture (100, 0), (100, 100), (0, 100) and (0, 0).
        tap(200, 25);
        assertEquals(1, region.getProgressIndex());
        assertEquals(12, (int) region.getPercent());
        tap(200, 225);
        tap(0, 225);
        assertTrue(events.isEmpty());
        // No event fires until this last corner, which reaches the final index and reports level.
        tap(0, 25);
        assertEquals(region.getPointSegments().size() - 1, region.getProgressIndex());
        assertEquals("[level]", events.toString());
        // Drawing the finished state only has to complete without an exception.
        draw();
    }

    @Test
    public void puzzlePieceDraggedFromTheStripIsPlacedAndTheLastOneReportsAllFilled() throws Exception {
        settings.setRegimGame(4);
        // Three of four pieces placed gives the 75 percent; b is the one left in the strip.
        for (String id : new String[]{"a", "c", "d"}) cell(region, id).setPlaced(true);
        assertEquals(75, view.getProgressPercent());
        draw();
        // The down at (20, 220) lands in the strip along the bottom where b waits, and moving up
        // to y 150 starts its drag, which sets the drag offset.
        touch(MotionEvent.ACTION_DOWN, 20, 220);
        touch(MotionEvent.ACTION_MOVE, 20, 150);
        assertNotNull(cell(region, "b").getDragOffset());
        Thread.sleep(100);
        touch(MotionEvent.ACTION_MOVE, 100, 85);
        touch(MotionEvent.ACTION_UP, 100, 85);

        assertTrue(cell(region, "b").isPlaced());
        assertTrue(view.isAllFilled());
        assertEquals(100, (int) region.getPercent());
        // Only all is reported: placing the last piece fires neither passed nor level.
        assertEquals("[all]", events.toString());
        draw();
    }

    @Test
    public void withAnAdViewThePuzzleStripIsDrawnAboveItWhereItsTouchesGo() {
        settings.setRegimGame(4);
        for (String id : new String[]{"a", "c", "d"}) cell(region, id).setPlaced(true);
        AdView ad = new AdView(RuntimeEnvironment.getApplication());
        // The ad takes the bottom 50 px of the 250 px view.
        ad.layout(0, 200, 200, 250);
        view.setAdView(ad);
        // the 60 px strip sits on the 50 px ad; b is drawn in it from (11,142) to (67,198)
        assertEquals(GREEN, draw().getPixel(39, 170));
        // A down on that green pixel followed by a move up starts dragging b, so touches at the
        // strip's raised position reach it.
        touch(MotionEvent.ACTION_DOWN, 39, 170);
        touch(MotionEvent.ACTION_MOVE, 39, 120);
        assertNotNull(cell(region, "b").getDragOffset());
    }

    @Test
    public void aCellWithNoColourYetIsDrawnInTextAndPuzzleModes() {
        ContourBrush b = cell(region, "b");
        // Clearing the colour of b's number leaves b with no colour to draw or paint with.
        b.getNumColor().setColor(null);
        Bitmap bitmap = draw();
        assertEquals(bitmap.getPixel(15, 140), bitmap.getPixel(115, 40));  // grey, as unfilled c
        settings.setTouchFill();
        view.setSelectNum(b.getNumber());
        touch(MotionEvent.ACTION_DOWN, 150, 75);  // a stroke in the cell's own (missing) colour
        // The stroke is still recorded even though it has no colour; the draws that follow must
        // not throw.
        assertEquals(1, b.getStrokes().size());
        draw();
        settings.setRegimGame(4);
        draw();  // the pieces in place and in the strip
    }

    @Test
    public void oneFingerPansAlongOneAxisAndTheZoomCallsRescale() {
        draw();
        touch(MotionEvent.ACTION_DOWN, 50, 75);
        // A purely horizontal 40 px drag moves imageX from 0 to 40, while imageY keeps the 25 px
        // centring offset.
        touch(MotionEvent.ACTION_MOVE, 90, 75);
        assertEquals(40f, view.getZoomState().getImageX(), 0.01f);
        assertEquals(25f, view.getZoomState().getImageY(), 0.01f);

        view.zoomIn();
        // One zoomIn step multiplies the fitted scale 2 by 1.4, giving 2.8.
        assertEquals(2.8f, view.getZoomState().getScale(), 0.01f);
        view.resetZoomLevel();
        assertEquals(2f, view.getZoomState().getScale(), 0.01f);
        view.resetPan();
        assertEquals(0f, view.getZoomState().getImageX(), 0.01f);
        view.zoomIn();
        // zoomIn then zoomOut returns exactly to 2, so the two steps undo each other.
        view.zoomOut();
        assertEquals(2f, view.getZoomState().getScale(), 0.01f);
        view.zoomIn();
        // fitToScreen restores both the scale 2 and the centring offset 25 after a zoom.
        view.fitToScreen();
        assertEquals(2f, view.getZoomState().getScale(), 0.01f);
        assertEquals(25f, view.getZoomState().getImageY(), 0.01f);
    }

    @Test
    public void zoomingInOnATallImageKeepsItWithinTheBitmapSizeLimit() {
        ZoomState zoom = new ZoomState();
        // One zoomIn on a 1000x4000 image must stop where 4000 times the scale is at most 3999,
        // which means a scale of 0.99975 or less.
        zoom.setImageWidth(1000f);
        zoom.setImageHeight(4000f);
        zoom.zoomIn();
        // the scaled height stays within the 3999 px bitmap limit
        assertTrue(zoom.getScale() * 4000f <= 3999f);
    }

    @Test
    public void pinchZoomAppliesEachStepOnce() throws Exception {
        draw();
        long down = SystemClock.uptimeMillis();
        // One finger goes down, then a second joins through a pointer-down for index 1, both at
        // span 300; three moves then follow 100 ms apart.
        pinch(view, down, MotionEvent.ACTION_DOWN, 1, 300);
        pinch(view, down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, 300);
        // The expected value is 2 × 450 / 350 ≈ 2.571. Also counting the step from 300 would end
        // elsewhere, for example 2 × 450 / 300 = 3.
        for (int span : new int[]{350, 400, 450}) {
            Thread.sleep(100);
            pinch(view, down, MotionEvent.ACTION_MOVE, 2, span);
        }
        // the gesture starts at span 350 and ends at 450
        assertEquals(2f * 450 / 350, view.getZoomState().getScale(), 0.02f);
    }

    /**
     * Builds a one- or two-finger event centred on (100, 125). Finger 0 sits at x = 100 - span/2
     * and finger 1 at 100 + span/2, so they are span apart; span 400 puts them at -100 and 300.
     * MainActivityTest uses this helper too.
     */
    static void pinch(GameView view, long down, int action, int count, int span) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = 100 + (i == 0 ? -span : span) / 2f;
            coords[i].y = 125;
        }
        // Every event of a gesture passes the same down time. Pressure and size are 1, and the
        // remaining fields are zero.
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, count, props, coords,
                0, 0, 1f, 1f, 0, 0, 0, 0);
        view.onTouchEvent(event);
        event.recycle();
    }

    @Test
    public void hintsHighlightFocusAndFinishTheSelectedNumber() {
        int red = cell(region, "a").getNumber();
        view.setSelectNum(red);
        draw();
        // Cells of the selected red number get highlight colour (255, 176, 0); green b, which has
        // another number, gets none.
        view.highlightFilledCells();
        assertEquals(Color.rgb(255, 176, 0), (int) cell(region, "a").getHighlightColor());
        assertNull(cell(region, "b").getHighlightColor());

        ContourBrush first = view.findFirstActiveCell();
        assertEquals(red, (int) first.getNumber());
        // Focusing pans the view so the cell's start point maps to (100, 125), the centre of the
        // 200x250 view.
        view.setConturFocus(first);
        // the cell's number moves to the middle of the view
        assertEquals(100f, view.getZoomState().mapPoint(first.getPathLayer().getStartPoint()).getX(), 0.01f);
        assertEquals(125f, view.getZoomState().mapPoint(first.getPathLayer().getStartPoint()).getY(), 0.01f);

        // clearSelection fills every cell of the selected number, a and c, leaves b alone and
        // reports one hint. After that, no active cell is left.
        view.clearSelection();
        assertTrue(cell(region, "a").isFilled() && cell(region, "c").isFilled());
        assertFalse(cell(region, "b").isFilled());
        assertEquals(1, events.size());
        assertTrue(events.get(0).startsWith("hint "));
        assertNull(view.findFirstActiveCell());
    }

    @Test
    public void toggleAllCellsAndTheScreenshotShowTheFinishedPicture() {
        settings.setRegimGame(1);
        draw();
        // toggleAllCells fills every cell at once; the second call at the end empties them again.
        view.toggleAllCells();
        assertTrue(region.getBrushGroup().isCompleted());
        // The screenshot is 200x200, the picture at scale 2 without the 25 px offset. So a's
        // centre is at (50, 50) and b's at (150, 50).
        Bitmap shot = view.createScreenshot();
        assertEquals(200, shot.getWidth());
        assertEquals(200, shot.getHeight());
        assertEquals(RED, shot.getPixel(50, 50));
        assertEquals(GREEN, shot.getPixel(150, 50));
        view.toggleAllCells();
        assertFalse(cell(region, "a").isFilled());
    }

    @Test
    public void backgroundIsLoadedFromTheDownloadOrAToastSaysItIsMissing() throws Exception {
        // A 40x20 PNG is written under the substarte_7.jpg name that the load task asks for.
        Bitmap source = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput("substarte_7.jpg", 0)) {
            source.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        TheApplication.setCurrentLoadTask(new LoadTask("substarte_7.jpg", false, false, false));
        settings.setShowSubstrate(true);
        draw();
        assertEquals(100, view.getBitmap().getWidth());
        assertEquals(2f, view.getRatio(), 0.01f);

        TheApplication.setCurrentLoadTask(new LoadTask("substarte_8.jpg", false, false, false));
        // A new view takes the second task, which names a file that was never written. Drawing
        // then leaves no bitmap and shows the missing-background toast.
        view = new GameView(RuntimeEnvironment.getApplication(), null);
        view.setCurrentGameRegion(region);
        draw();
        assertNull(view.getBitmap());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.no_internet_connection_no_load_substrate_mes),
                ShadowToast.getTextOfLatestToast());
    }
}
