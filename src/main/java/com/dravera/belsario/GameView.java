/*
 * Renders a level's SVG drawing in one of four modes (text, paint, points or puzzle) over an
 * optional background bitmap, and turns touch gestures into fills, point-by-point progress,
 * panning, pinch zoom and drag-and-drop placement of pieces. onDraw waits until the region, its
 * SVG document and its brush group are loaded. It then sizes the shared ZoomState to the canvas,
 * computes a fit scale and hands off to drawPaths, drawPoints or drawPuzzle according to the app
 * settings. onTouchEvent routes DOWN, MOVE and UP to the cell helpers, which change the region's
 * ContourBrush and segment state, report progress through GameListener and invalidate the view so
 * it redraws. The viewport, the dragging, scaling and busy flags and the last event time are
 * shared between the touch handler and the pinch listener, which both drop steps that come too
 * soon after the previous one.
 */
package com.dravera.belsario;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;

import java.util.Date;

import app.drawing.brush.BrushGroup;
import app.drawing.brush.ContourBrush;
import app.files.AssetUtils;
import app.files.BitmapDownloader;
import app.region.GameRegion;
import app.render.ItemPainter;
import app.render.PathBuilder;
import app.render.PathPainter;
import app.game.TrainingHint;
import app.util.DateUtils;
import app.util.MemoryUtils;
import app.util.Point2;
import app.view.CanvasUtils;
import app.view.Candidate;
import app.view.ViewUtils;
import app.view.ZoomState;
import curve.MarkedSegment;
import curve.Segment;
import svg.SvgDocument;
import svg.SvgHitTester;

public class GameView extends View {

    //----------------------------------------------------------------
    // PROPERTIES
    //----------------------------------------------------------------

    private ScaleGestureDetector scaleDetector;
    /**
     * Background image, scaled in loadBackground to the SVG image size so that drawing it with the
     * viewport matrix lines it up with the shapes.
     */
    private Bitmap substrate;
    /**
     * Maps image coordinates to screen coordinates for every draw call and hit test; setZoomState
     * can replace it.
     */
    private ZoomState viewport = new ZoomState();
    /**
     * Set on DOWN when no cell was hit, so that later MOVE events pan or drag instead of painting;
     * cleared on UP and when a pinch starts.
     */
    private boolean dragging = false;
    /**
     * Previous touch position; each MOVE step computes its deltas from these and then overwrites
     * them.
     */
    private float lastX = 0f;
    private float lastY = 0f;
    /**
     * Counts MOVE steps that actually moved the finger; on UP, five or fewer still count as a tap.
     */
    private int moveCount = 0;
    /**
     * True between onScaleBegin and onScaleEnd; while it is set, panning and tap handling are
     * skipped.
     */
    private boolean scaling = false;
    /**
     * Width over height of the loaded background source, e.g. a 1200x800 image gives 1.5.
     */
    private float ratio = 1;
    private Point2 focusPoint;

    /**
     * Level being played. Several public methods read it without a null check, so it must be set
     * through setCurrentGameRegion before they are called.
     */
    protected GameRegion region;

    /**
     * Color the player picked; null means none is picked yet, and onCellTouch and onFillCell then
     * do nothing.
     */
    private Integer fillColor;
    /**
     * Optional hint overlay, drawn last in onDraw so it sits above the level.
     */
    private TrainingHint training;

    /**
     * When non-null, drawPaths and drawPuzzle draw a replay frame instead of the live level:
     * brushes up to this index are shown and the rest are marked with highlight -1.
     * createScreenshot clears it.
     */
    private Integer drawCadrIndex = null;
    /**
     * Brush group used for the replay; built on the first replay frame and set back to null after
     * the last one.
     */
    private BrushGroup drawRegion = null;

    /**
     * Test mode: a tap toggles the hit cell, or in points mode jumps progress straight to the
     * tapped segment.
     */
    private boolean regimTestClick = false;

    /**
     * Paths handed to PathBuilder for every points-mode frame and reused between frames; they are
     * reset when progress jumps or the level is reset.
     */
    private Path contourPath = null;
    private Path contourPathAlt = null;

    /**
     * Single-step undo record written by onFillCell: the brush that was filled last and its color
     * before that fill. restoreBrush uses and clears it.
     */
    private ContourBrush conturBrushBefore = null;
    private Integer conturBrushFillColorBefore = null;
    /**
     * Height of the puzzle tray in dp; getPanelTop, findCellByX and drawBottomBar all derive their
     * sizes from it.
     */
    private int bottomPanelDp = 60;
    /**
     * Tray item size as a multiple of the tray height, e.g. a 60 dp tray at density 2 is 120 px
     * tall and its items are 156 px wide.
     */
    private float bottomPanelScale = 1.3f;
    /**
     * Distance in dp, multiplied by the zoom scale, within which a dragged piece snaps into its
     * place.
     */
    private float focusTolerance = 6f;
    /**
     * Counts progress steps; once the count passes adInterval (on the 21st step with 20) onAdTick
     * fires and the count starts over.
     */
    private int progressTickCount = 0;
    private static int adInterval = 20;
    private AdView adView = null;
    /**
     * False until the first full onDraw, which then loads the viewport and background and fits the
     * image to the view.
     */
    private boolean initialized;
    /**
     * Set while a touch or pinch step is running, so a MOVE or scale callback that arrives
     * meanwhile is skipped.
     */
    private boolean busy = false;
    /**
     * Piece being dragged on the board in puzzle mode; in paint mode it also keeps the cell
     * touched on DOWN for the following MOVE steps.
     */
    private ContourBrush draggedCell = null;
    /**
     * Time of the last pan, drag or scale step, used to drop steps that follow it too quickly.
     */
    private Date lastEventTime = null;
    /**
     * Horizontal scroll of the tray in px; drawing adds it and findCellByX takes it back off the
     * touch x.
     */
    private float scrollOffset = 0f;

    /**
     * Null when no tray scroll is running; the first tray move only sets it, and later moves
     * scroll.
     */
    private Float scrollStartX = null;

    /**
     * Tray piece picked on DOWN; it becomes draggedCell once the finger moves above the tray.
     */
    private ContourBrush pendingDragCell = null;

    private GameListener listener;

    //----------------------------------------------------------------
    // INTERFACES
    //----------------------------------------------------------------

    public interface GameListener {
        /**
         * longPush is true from text-mode painting and onSelectCell, and false from onFillCell and
         * onCellTouch.
         */
        void onCellPassed(ContourBrush cBrush, boolean longPush);
        /**
         * Sent after a drop places a piece, once every piece in the group is placed.
         */
        void onAllFilled();
        /**
         * Sent by clearSelection with the last active brush it finished.
         */
        void onHint(ContourBrush cBrush);
        /**
         * Sent at the end of each mode's draw method, and once more in debug mode.
         */
        void onFrameDrawn();
        void onAdTick();
        /**
         * Sent in points mode when a tap leaves the progress index on or past the last segment.
         */
        void onLevelPassed();
    }

    //----------------------------------------------------------------
    // ACCESSORS
    //----------------------------------------------------------------

    public AdView getAdView(){
        return adView;
    }

    public Bitmap getBitmap(){
        return substrate;
    }

    public ContourBrush getConturBrushBefore(){
        return conturBrushBefore;
    }

    public Integer getConturBrushFillColorBefore(){
        return conturBrushFillColorBefore;
    }

    public GameRegion getCurrentGameRegion(){
        return region;
    }

    public Integer getDrawMultCadrIndex(){
        return drawCadrIndex;
    }

    public Integer getFillColor(){
        return fillColor;
    }

    public ZoomState getZoomState(){
        return viewport;
    }

    public float getRatio(){
        return ratio;
    }

    public TrainingHint getTraining(){
        return training;
    }

    //-----------------------------------------------------------------------------
    // CONSTRUCTOR
    //-----------------------------------------------------------------------------

    public GameView(Context context, AttributeSet attrs){
        super(context, attrs);
        // Every event that onTouchEvent receives is also passed to this detector, which is how
        // pinch zoom reaches ScaleListener.
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        initialized = false;
        fillColor = null;

        // Allocated once here and reused on every points-mode frame.
        contourPath = new Path();
        contourPathAlt = new Path();
    }

    public void resetViewport(){
        viewport.resetToFit();
        invalidate();
    }

    //----------------------------------------------------------------
    // SCREEN RENDER
    //----------------------------------------------------------------

    public Bitmap createScreenshot() {

        // Returns null without a level, or before a first draw has given the viewport a size.
        if (region == null) return null;

        if (viewport.getViewWidth() == 0 || viewport.getViewHeight() == 0) return null;

        // View-sized bitmap in RGB_565, which has no alpha channel; it is cropped to the image at
        // the end.
        Bitmap bitmap = Bitmap.createBitmap(viewport.getViewWidth(), viewport.getViewHeight(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        // Fits the image to the view before drawing, which also resets the zoom the player sees on
        // screen.
        viewport.resetToFit();
        // Clears any replay frame so that the whole level is drawn.
        if (drawCadrIndex != null) drawCadrIndex = null;

        TheApplication app = TheApplication.getInstance();

        //цвет контура линий
        int contourColor = app.getSettings().getContourColor();
        int separateColor;

        //если есть подложка - то белый фон
        if (substrate != null){
            // With a background image the separators are drawn white.
            drawSubstrate(canvas);
            separateColor  = Color.WHITE;
        }else{
            separateColor  = app.getSettings().getNoSelectContourColor();
        }

        // Points mode gets a white background and black numbers; puzzle mode is drawn without the
        // tray.
        if (app.getSettings().isPointsMode()){
            drawPoints(canvas, viewport, Color.WHITE, Color.BLACK);
        } else if (app.getSettings().isPuzzleMode()){
            drawPuzzle(canvas, Color.WHITE, separateColor, contourColor, false);
        }else{
            drawPaths(canvas, Color.WHITE, separateColor, contourColor);
        }

        // Crop to the image's rectangle on screen: e.g. a 1000x800 image at fit scale 1.08 gives a
        // 1080x864 crop starting at the image origin. A crop that does not fit inside the bitmap
        // makes Bitmap.createBitmap throw.
        float x0 = viewport.getImageX();
        float y0 = viewport.getImageY();
        float w = viewport.getImageWidth() * viewport.getScale();
        float h = viewport.getImageHeight() * viewport.getScale();

        return Bitmap.createBitmap(bitmap, (int)x0, (int)y0, (int)w, (int)h);
    }

    /**
     * Draws the SVG group passed by name with a stroke of 3 px per unit of zoom, capped at 10:
     * scale 2 gives 6 px, scale 5 would give 15 and is capped to 10.
     */
    protected void drawContour(Canvas canvas, Paint paint, Matrix matrix, int contourColor){
        paint.reset();
        TheApplication.getInstance();
        float confW = viewport.getScale() * 3;
        paint.setStrokeWidth(confW > 10f ? 10f : confW);
        paint.setColor(contourColor);
        SvgDocument doc = region.getSvgDocument();
        if (doc != null) {
            PathPainter.drawSvgGroup(canvas, paint, matrix, doc, "fill");
        }
    }

    /**
     * Draws the points-mode lines and numbers through PathBuilder. Phones use 3 dp text and 0.4 dp
     * padding and tablets 6 dp and 1.1 dp, both multiplied by the zoom scale.
     */
    protected void drawNumbers(Canvas canvas, Paint paint, ZoomState zoomState, Integer customColor){
        paint.reset();

        float strokeWidth;
        float textSize = 3f;
        TheApplication app = TheApplication.getInstance();
        float paddingPx = 0.4f;

        if (region.getSvgDocument() != null){
            boolean tablet = getResources().getBoolean(R.bool.isTablet);

            strokeWidth = 3f * viewport.getScale();
            if (tablet) {
                strokeWidth = 5f * viewport.getScale();
                paddingPx = 1.1f;
                textSize = 6f;
            }

            paint.setStrokeWidth(strokeWidth);
            paint.setColor(app.getSettings().getContourByPointsColor());

            // NUMBERS
            Paint numberPaint = new Paint();
            numberPaint.setColor(app.getSettings().getPointsByPointsColor());
            // Text size is converted from dp to px and then multiplied by zoom, so numbers grow
            // with the image.
            float fontSizePx = ViewUtils.dpToPx(getContext(), textSize);
            fontSizePx = fontSizePx * zoomState.getScale();
            numberPaint.setTextSize(fontSizePx);

            Paint numberBgSecondPaint = new Paint();
            numberBgSecondPaint.setColor(Color.rgb(38, 138, 0));
            numberBgSecondPaint.setTextSize(fontSizePx);

            // PADDING
            int padding = (int) (ViewUtils.dpToPx(getContext(), paddingPx) * zoomState.getScale());
            // Padding is kept at 1 px or more, so it still shows when zoomed far out.
            if (padding < 1) padding = 1;

            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setTextSize(fontSizePx);
            paint.setStrokeWidth(padding);
            paint.setStyle(Paint.Style.STROKE);

            Paint paintMultiFilWhite = new Paint();
            paintMultiFilWhite.setColor(app.getSettings().getPointsByPointsColor());
            Paint paintMultiFilGreen = new Paint();
            paintMultiFilGreen.setColor(Color.GREEN);
            paintMultiFilGreen.setStyle(Paint.Style.FILL_AND_STROKE);
            paintMultiFilGreen.setStrokeWidth(padding);

            // A custom color replaces the contour, number and white fill paints; the green paint
            // keeps its color.
            if (customColor != null){
                paint.setColor(customColor);
                numberPaint.setColor(customColor);
                paintMultiFilWhite.setColor(customColor);
            }

            PathBuilder.drawCurveLayers(getContext(), canvas, paint, paintMultiFilWhite, paintMultiFilGreen,
                    numberPaint, numberBgSecondPaint, zoomState, region.getPointSegments(),
                    region.getProgressIndex(), 0, region.getDrawnIndex(), padding, contourPath, contourPathAlt,
                    ViewUtils.dpToPx(getContext(), textSize));

            // Records how far the drawing has been rendered, so the next call passes the current
            // progress as the drawn index.
            region.setDrawnIndex(region.getProgressIndex());

        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        TheApplication app = TheApplication.getInstance();
        // Draws nothing until the SVG and brush group are loaded; a later invalidate draws them
        // once they are.
        if (region == null || region.getSvgDocument() == null) return;

        if (region.getBrushGroup() == null) return;

        if (!region.getBrushGroup().isLoaded()) return;

        //задать размер, если до этого он не был установлен
        boolean resize = false;
        // Only a change of width counts as a resize; a change of height alone keeps the player's
        // current zoom.
        if (viewport.getViewWidth() != canvas.getWidth()) {
            resize = true;
        }
        viewport.setViewWidth(canvas.getWidth());
        viewport.setViewHeight(canvas.getHeight());

        //настроить исходный масштаб, если тот ещё не был создан
        if (!initialized) initViewport();

        // Fit scale is the smaller axis ratio, e.g. view 1080x1920 and image 1000x800 give
        // min(1.08, 2.4) = 1.08.
        float scaleX = viewport.getViewWidth() / viewport.getImageWidth();
        float scaleY = viewport.getViewHeight() / viewport.getImageHeight();
        viewport.setFitScale(Math.min(scaleX, scaleY));

        // Refits only on the first draw or after a width change; at other times the player's pan
        // and zoom stay as they are.
        if (!initialized || resize ) {
            viewport.resetToFit();
        }

        initialized = true;

        //если есть подложка - то рисуем
        if (this.substrate != null){
            if (app.getSettings().isShowSubstrate()) drawSubstrate(canvas);
        }

        //настраиваемый цвет заполнения
        int fillColor = app.getSettings().getSelectContourColor();
        //настраиваемый цвет есть на подложке
        int separateColor  = app.getSettings().getNoSelectContourColor();
        //настраиваемый цвет есть на белом фоне
        int altSeparateColor  = separateColor;
        int contourColor = app.getSettings().getContourColor();

        // Outside text mode the separators use the fill color instead of the not-selected color.
        if (!app.getSettings().isTextMode()) altSeparateColor = fillColor;

        // If no mode flag is set, only the background and the hint overlay are drawn.
        if (app.getSettings().isTextMode() || app.getSettings().isPaintMode()){
            drawPaths(canvas, fillColor, altSeparateColor, contourColor);
        }else if (app.getSettings().isPointsMode()){
            drawPoints(canvas, viewport, null, null);
        }else if (app.getSettings().isPuzzleMode()){
            drawPuzzle(canvas, fillColor, altSeparateColor, contourColor, true);
        }

        if (app.getSettings().isDebug()){
            CanvasUtils.drawDebugInfo(canvas, viewport, region.getId());
            if (listener != null) listener.onFrameDrawn();
        }

        if (training != null) training.draw(getContext(), canvas, viewport);

        Paint outerPaint = new Paint();
        outerPaint.setColor(Color.WHITE);
        outerPaint.setStyle(Paint.Style.FILL_AND_STROKE);
    }


    /**
     * Uses the viewport matrix, so the bitmap, already scaled to image size, pans and zooms
     * together with the shapes.
     */
    private void drawSubstrate(Canvas canvas){
        Paint paint = new Paint();
        if (substrate != null && viewport != null){
            canvas.drawBitmap(substrate , viewport.getMatrix(), paint);
        }
    }

    /**
     * Draws the puzzle tray: a white strip at 220 of 255 alpha from getPanelTop down to the bottom
     * of the view, with the pieces drawn along it shifted by scrollOffset.
     */
    private void drawBottomBar(Canvas canvas, Paint paint, BrushGroup group, boolean isOuterStroke, int chosenColor) {
        // РАЗМЕРЫ ПАНЕЛИ
        getResources().getBoolean(R.bool.isTablet);
        int panelHeightPx = (int) ViewUtils.dpToPx(getContext(), bottomPanelDp);
        int dotSizePx = Math.round(panelHeightPx * bottomPanelScale);
        // Drawn where the touch handling puts it, above the ad view when one is set.
        int panelTop = getPanelTop();

        // ФОН ПАНЕЛИ
        Paint panelPaint = new Paint();
        panelPaint.setColor(Color.WHITE);
        panelPaint.setAlpha(220);
        panelPaint.setStyle(Paint.Style.FILL);
        canvas.drawRect(new RectF(0, panelTop, viewport.getViewWidth(), viewport.getViewHeight()), panelPaint);
        ItemPainter.drawScaledItems(canvas, paint, null, dotSizePx, panelHeightPx, group.getBrushes(), panelTop, scrollOffset);
    }

    /**
     * Draws text and paint modes: a replay frame when drawCadrIndex is set, otherwise the live
     * brushes and the contour, then tells the listener that a frame was drawn.
     */
    private void drawPaths(Canvas canvas, int fillColor, int color, int contourColor){
        MemoryUtils.logMemory("LOG_GAME drawPaths");

        TheApplication app = TheApplication.getInstance();
        if (region == null) {
            MemoryUtils.logMemory("LOG_GAME drawPaths OK");
            return;
        }

        Paint paint = new Paint();

        // Shapes get an outer stroke unless the background image is on screen; with it on screen,
        // a completed group draws no lines at all.
        boolean isOuterStroke = true;
        if (substrate != null){
            //если используем подложку, и нет заливки в центре, то используем исходный цвет
            if (app.getSettings().isShowSubstrate()) isOuterStroke = false;
        }

        boolean textStroke = app.getSettings().isTextMode();
        BrushGroup group = region.getBrushGroup();

        if (drawCadrIndex != null){

            // Marks which brushes the current frame shows before they are drawn.
            resetDrawProgress();

            PathPainter.drawLabeledShapes(canvas, paint, viewport, drawRegion.getBrushes(), isOuterStroke,
                    color, fillColor, Color.BLACK, 0f);

            // The contour is drawn over every replay frame except the last.
            if (group != null && drawCadrIndex < drawRegion.getBrushes().size() - 1) {
                drawContour(canvas, paint, viewport.getMatrix(), contourColor);
            }

            // After the last frame the replay group is dropped, so the next replay builds a new
            // one.
            if (drawCadrIndex == drawRegion.getBrushes().size() - 1){
                drawRegion = null;//только первая итерация
            }

        }else if (group.isCompleted() && !isOuterStroke) {
            //не рисуем линии
        }else{

            float scaleNorm = ViewUtils.getFontScale(app);
            int strokeTextSize = 0;
            if (textStroke) {
                // Label text is 18 dp times the font scale, capped at densityDpi / 15 px: at 480
                // dpi and density 3 that is 54 px, capped to 32.
                strokeTextSize = (int) ViewUtils.dpToPx(app, 18 * scaleNorm);
                if (strokeTextSize > ViewUtils.getDensityDpi(app) / 15)
                    strokeTextSize = ViewUtils.getDensityDpi(app) / 15;
            }

            //линии рисуем только при заливке
            if (group.isLoaded()) PathPainter.drawLabeledShapes(canvas, paint, viewport, group.getBrushes(), isOuterStroke,
                        color, fillColor, Color.BLACK,  strokeTextSize);

            if (!group.isCompleted() || isOuterStroke)
                drawContour(canvas, paint, viewport.getMatrix(), contourColor);
        }

        if (listener != null) listener.onFrameDrawn();

        MemoryUtils.logMemory("LOG_GAME drawPaths OK");
    }


    /**
     * Draws points mode: an optional background rectangle around the image, then the numbered
     * curves. customColor colors the rectangle and customNumberColor the numbers.
     */
    private void drawPoints(Canvas canvas, ZoomState zoomState, Integer customColor, Integer customNumberColor){
        MemoryUtils.logMemory("LOG_GAME draw points");

        TheApplication app = TheApplication.getInstance();
        if (region == null) {
            MemoryUtils.logMemory("LOG_GAME drawPaths OK");
            return;
        }

        Paint paint = new Paint();

        BrushGroup group = region.getBrushGroup();

        if (!app.getSettings().isHidePointsBackground()) {

            //----------------------------------------------------------
            // POINTS DEFAULT
            //----------------------------------------------------------

            Paint bgPaint = new Paint();//RECTANGLE
            if (customColor == null) {
                bgPaint.setColor(app.getSettings().getBackgroundByPointsColor());
            } else {
                bgPaint.setColor(customColor);//BACKGROUND
            }
            bgPaint.setStyle(Paint.Style.FILL);

            //отступ перед краем
            float pointsPadding = 3f;
            // Grows the image rectangle by about 3 dp on every side in image coordinates, then
            // maps it to the screen.
            float offsetPadding = ViewUtils.dpToPx(getContext(), pointsPadding) * zoomState.getScale();

            float left = (0 - offsetPadding);
            float top = (0 - offsetPadding);
            float right = (viewport.getImageWidth() + offsetPadding);
            float bottom = (viewport.getImageHeight() + offsetPadding);

            RectF rectF = new RectF(left, top, right, bottom);
            rectF = viewport.mapRect(rectF);

            canvas.drawRect(rectF, bgPaint);
        }

        //----------------------------------------------------------
        // NUMS
        //----------------------------------------------------------

        if (group != null) {
            drawNumbers(canvas, paint, viewport, customNumberColor);
        }
        if (listener != null) listener.onFrameDrawn();

        MemoryUtils.logMemory("LOG_GAME drawPaths OK");

    }

    /**
     * Draws puzzle mode: the board, the contour and, when drawGui is set, the tray and the pieces
     * that are being dragged or not yet placed. onDraw passes true and createScreenshot passes
     * false.
     */
    private void drawPuzzle(Canvas canvas, int fillColor, int color, int contourColor, boolean drawGui) {

        MemoryUtils.logMemory("LOG_GAME draw puzzle");

        TheApplication app = TheApplication.getInstance();
        if (region == null) {
            MemoryUtils.logMemory("LOG_GAME drawPaths OK");
            return;
        }

        Paint paint = new Paint();

        boolean isOuterStroke = true;
        if (substrate != null) {
            //если используем подложку, и нет заливки в центре, то используем исходный цвет
            if (app.getSettings().isShowSubstrate()) isOuterStroke = false;
        }

        BrushGroup group = region.getBrushGroup();

        if (drawCadrIndex != null) {

            resetDrawProgress();

            PathPainter.drawLabeledShapes(canvas, paint, viewport, drawRegion.getBrushes(), isOuterStroke,
                    color, fillColor, Color.BLACK,0f);

            if (group != null && drawCadrIndex < drawRegion.getBrushes().size() - 1) {
                drawContour(canvas, paint, viewport.getMatrix(), contourColor);
            }

            if (drawCadrIndex == drawRegion.getBrushes().size() - 1) {
                drawRegion = null;//только первая итерация
            }

        } else if (group.isCompleted() && !isOuterStroke) {
            //не рисуем линии
        } else {

            //линии рисуем только при заливке
            if (group.isLoaded()) {
                // Board pass, drawn before the tray.
                ItemPainter.drawItems(canvas, paint, viewport, group.getBrushes(), isOuterStroke, color, fillColor, false, 0f, true, 0f);
            }

            if (!group.isCompleted() || isOuterStroke) {
                drawContour(canvas, paint, viewport.getMatrix(), contourColor);
            }

            // The tray is drawn before the second pass, so the pieces drawn in that pass appear
            // over it.
            if (drawGui) drawBottomBar(canvas, paint, group, isOuterStroke, color);

            if (drawGui && group.isLoaded()) {
                // Snap tolerance in px, truncated: e.g. 6 dp at density 2 and zoom 1.5 gives 18.
                float placeTolerance = (int) (ViewUtils.dpToPx(getContext(), focusTolerance) * getZoomState().getScale());
                // Hit padding is 100 dp divided by the zoom, so it shrinks on screen as the player
                // zooms in: at zoom 2 and density 2 it is 100 px.
                int hitPadding = (int) ViewUtils.dpToPx(getContext(), 100f / viewport.getScale());
                ItemPainter.drawItems(canvas, paint, viewport, group.getBrushes(), isOuterStroke, color, fillColor, true, placeTolerance, false, hitPadding);
            }

        }

        if (listener != null) listener.onFrameDrawn();

        MemoryUtils.logMemory("LOG_GAME drawPaths OK");

    }

    public void clearSubstrate(){
        this.substrate = null;
    }

    public void setTraining(TrainingHint training) {
        this.training = training;
    }

    /**
     * Finishes every active brush: each one is marked filled, deselected and loses its highlight.
     * The listener gets a hint for the last of them in list order.
     */
    public void clearSelection(){
        ContourBrush lastCBrush = null;
        for(ContourBrush cBrush : region.getBrushGroup().getBrushes()){
            if (cBrush.isActive()) {
                cBrush.setFilled(true);
                cBrush.setSelected(false);
                cBrush.setHighlightColor(null);
                lastCBrush = cBrush;
            }
        }
        if (listener != null && lastCBrush != null) {
            listener.onHint(lastCBrush);
        }
        invalidate();
    }

    /**
     * Share of placed pieces as a whole percent, rounded down: 7 of 9 gives 77. An empty group
     * gives 0.
     */
    public int getProgressPercent(){

        int countChecked = 0;
        for(ContourBrush cBrush : region.getBrushGroup().getBrushes()){
            if (cBrush.isPlaced()) countChecked++;
        }

        int prc = 0;
        if (region.getBrushGroup().getBrushes().size() > 0){
            prc = (countChecked * 100) / region.getBrushGroup().getBrushes().size() ;
        }
        return prc;
    }

    /**
     * Clears per-mode state (the points paths, or the tray scroll and active segment) and the undo
     * record, then refits the view.
     */
    public void resetLevel() {
        TheApplication app = TheApplication.getInstance();
        if (app.getSettings().isPointsMode()) {
            contourPath.reset();
            contourPathAlt.reset();
        }else if (app.getSettings().isPuzzleMode()) {
            scrollOffset = 0f;
            scrollStartX = null;
            if (region.getPointSegments() != null) region.getPointSegments().setActiveSegment(null);
        }
        conturBrushBefore = null;
        conturBrushFillColorBefore = null;
        resetMatrix();
    }

    /**
     * Replay setup: brushes at indexes up to drawCadrIndex lose their highlight and the rest get
     * -1, e.g. frame 2 of 5 shows indexes 0 to 2 and marks 3 and 4.
     */
    private void resetDrawProgress() {

        // ячейки до текущего кадра показываем, остальные помечаем цветом -1
        if (drawRegion == null) {
            drawRegion = new BrushGroup(region.getBrushGroup().getBrushes());
        }
        for (int n = 0; n < region.getBrushGroup().getBrushes().size(); n++) {
            if (n <= drawCadrIndex) {
                drawRegion.getBrushes().get(n).setHighlightColor(null);
            } else {
                drawRegion.getBrushes().get(n).setHighlightColor(-1);
            }
        }
    }

    /**
     * Progress step: the counter must go past adInterval before onAdTick fires, then it starts
     * again from zero.
     */
    private void onProgressTick(){
        progressTickCount++;
        if (progressTickCount > adInterval) {
            if (listener != null) listener.onAdTick();
            progressTickCount = 0;
        }
    }

    public void resetZoomLevel(){
        viewport.resetZoomLevel();
        this.invalidate();
    }

    public void resetPan(){
        viewport.resetPan();
        this.invalidate();
    }

    public void resetMatrix(){
        viewport.resetToFit();
        this.invalidate();
    }

    public void zoomIn(){
        viewport.zoomIn();
        this.invalidate();
    }

    public void zoomOut(){
        viewport.zoomOut();
        this.invalidate();
    }

    /**
     * Active cells get an orange highlight until a fill or touch clears it.
     */
    public void highlightFilledCells(){
        for(ContourBrush cb : region.getBrushGroup().getBrushes()){
            if (cb.isActive()){
                cb.setHighlightColor(Color.rgb(255, 176, 0));
            }
        }
        this.invalidate();
    }

    /**
     * The new state is the opposite of the first brush's state and is applied to every brush, e.g.
     * if the first is filled, all are cleared. Brushes that are being filled have their paint
     * reset first.
     */
    public void toggleAllCells(){
        if (region != null && region.getBrushGroup().getBrushes().size() > 0) {
            boolean newState = !region.getBrushGroup().getBrushes().get(0).isFilled();
            for(int i = 0; i < region.getBrushGroup().getBrushes().size(); i++){
                if (newState) region.getBrushGroup().getBrushes().get(i).resetPaint();
                region.getBrushGroup().getBrushes().get(i).setFilled(newState);
            }
        }
        this.invalidate();
    }

    public void fitToScreen(){
        viewport.resetToFit();
        this.invalidate();
    }

    /**
     * Puzzle-mode DOWN. In the tray it picks the piece under x after removing the scroll (only
     * pieces with bounds) and starts a tray scroll. On the board it picks a piece with a hit
     * padding that depends on the zoom.
     */
    public void onLongPressStart(float x, float y) {

        scrollStartX = null;

        if (y > getPanelTop()) {
            ContourBrush dot = findCellByX(x - scrollOffset);
            if (dot != null && dot.getPathLayer() != null && dot.getPathLayer().getBounds() != null) {
                pendingDragCell = dot;
                draggedCell = null;
            }
            scrollStartX = x;
        } else {
            int hitPadding = (int) ViewUtils.dpToPx(getContext(), 100f / viewport.getScale());
            draggedCell = findCellAt(x, y, hitPadding);
            pendingDragCell = null;
        }
    }

    /**
     * Text-mode tap: the hit cell is filled at once and reported with longPush true; the hit
     * padding is 25.
     */
    public void onSelectCell(float x, float y) {
        ContourBrush cBrush = findCellAt(x, y, 25);
        if (cBrush != null) {
            Log.d("LOG_GAME", "PASSED:" + cBrush.getNumber());
            cBrush.fillCompletely();
            cBrush.setFilled(true);
            cBrush.setSelected(false);
            cBrush.setHighlightColor(null);
            if (listener != null) listener.onCellPassed(cBrush, true);
            this.invalidate();
        }
    }

    public void onFillCell(float x, float y) {
        ContourBrush cBrush = findCellAt(x, y, null);
        // Like painting, a tap fills nothing until a fill color has been chosen.
        if (cBrush != null && fillColor != null) {
            Log.d("LOG_GAME", "PASSED:" + cBrush.getNumber());
            // The undo record is taken before the cell changes, so restoreBrush can bring back its
            // old color.
            conturBrushBefore = cBrush;
            conturBrushFillColorBefore = cBrush.getFillColor();
            cBrush.fillCompletely();
            cBrush.setSelected(false);
            cBrush.setHighlightColor(null);
            cBrush.setFilled(true);
            cBrush.setFillColor(fillColor);
            if (listener != null) listener.onCellPassed(cBrush, false);
            this.invalidate();
        }
    }

    /**
     * Text-mode painting: maps the screen point into the image, paints with the cell's own number
     * color and reports the cell once isPaintedOver first accepts it. A cell that is already
     * filled is not reported again.
     */
    public void onCellTouchBrush(ContourBrush cBrush, float x, float y, boolean longPush) {

        if (cBrush == null){
            return;
        }

        TheApplication app = TheApplication.getInstance();

        Point2 pt = viewport.unmapPoint(x, y);

        // Clears the cell's fill color and highlight before painting.
        cBrush.setFillColor(null);
        cBrush.setHighlightColor(null);
        Float touchTolerance = app.getSettings().getBrushRadiusDp();

        cBrush.paint(this.getContext(), viewport,pt.getX(), pt.getY(), cBrush.getNumColor().getColor(), touchTolerance, longPush);

        if (!cBrush.isFilled() && cBrush.isPaintedOver(true, 100f)) {
            Log.d("LOG_GAME", "PASSED:" + cBrush.getNumber());
            cBrush.setFilled(true);
            cBrush.setSelected(false);
            if (listener != null) listener.onCellPassed(cBrush, true);
            onProgressTick();
        }

        this.invalidate();

    }

    /**
     * Paint-mode painting with the chosen fill color; it does nothing until a color has been
     * picked.
     */
    public void onCellTouch(ContourBrush cBrush, float x, float y, boolean longPush) {

        DateUtils.now();

        if (cBrush == null){
            return;
        }

        if (fillColor == null){
            return;
        }

        TheApplication app = TheApplication.getInstance();

        cBrush.setHighlightColor(null);

        Point2 pt = viewport.unmapPoint(x, y);
        Float touchTolerance = app.getSettings().getBrushRadiusDp();
        cBrush.paint(this.getContext(), viewport, pt.getX(), pt.getY(), fillColor, touchTolerance, longPush);

        // Fires only on the change from not filled to filled, so each cell reports at most once
        // until it is reset.
        if (!cBrush.isFilled() && cBrush.isPaintedOver(false, 100f)) {
            Log.d("LOG_GAME", "PASSED:" + cBrush.getNumber());
            cBrush.setFilled(true);
            if (listener != null) listener.onCellPassed(cBrush, false);
            onProgressTick();
        }

        this.invalidate();
    }

    /**
     * Points-mode tap: moves progress forward to the next segment when the tap is close enough to
     * it, and ends the level at the last segment.
     */
    public void onPointTouch(float x, float y) {

        TheApplication.getInstance();
        DateUtils.now();

        if (region == null) return;

        // Nothing happens once progress is on the last segment.
        if (region.getProgressIndex() != region.getPointSegments().size() - 1) {
            // Tap tolerance is 5 dp times zoom, truncated, e.g. 15 px at density 2 and zoom 1.5.
            float tapTolerance =  (int) (ViewUtils.dpToPx(getContext(), 5f) * getZoomState().getScale());
            Point2 pt = getZoomState().unmapPoint(x, y);
            // Test mode jumps progress straight to the tapped segment; a miss does nothing.
            if (regimTestClick) {
                Segment pathExist = region.getPointSegments().findSegment(pt, null);
                if (pathExist == null) return;
                int foundPosition = region.getPointSegments().findSegmentIndex(pt, null);
                pathExist.setColor(null);
                contourPath.reset();
                contourPathAlt.reset();
                region.setProgressIndex(foundPosition);
                // Percent by segment index, rounded down: index 3 of 10 segments gives 30.
                int progress = ((region.getProgressIndex() * 100) / region.getPointSegments().size());
                region.setPercent(progress);
                Log.d("LOG_GAME", "FIND pos = " + foundPosition + " OBJ: " + pathExist.toString());
                invalidate();
                return;
            }

            // -1 means no segment follows the current progress.
            int addPos = region.getPointSegments().findNextIndex(region.getProgressIndex() +1);
            if (addPos != -1) {
                Segment selectedPath = region.getPointSegments().get(addPos);
                // The segment is cast to MarkedSegment; a segment of another type makes this
                // throw.
                Candidate candidate = ((MarkedSegment) selectedPath).findCandidate(pt);
                if (candidate != null && candidate.getDistance() <= tapTolerance) {
                    selectedPath.setColor(null);
                    region.setProgressIndex(addPos);
                    int progress = ((region.getProgressIndex() * 100) / region.getPointSegments().size());
                    region.setPercent(progress);
                    invalidate();
                    onProgressTick();
                }
            }

            // Checked after each tap outside test mode, hit or miss.
            if (region.getProgressIndex() >= region.getPointSegments().size() - 1){
                Log.d("LOG_GAME", "PASSED points");
                if (listener != null) listener.onLevelPassed();
            }

        }

    }

    /**
     * Puzzle-mode move step. It either moves the dragged piece by the delta, scrolls the tray, or
     * pulls the pending tray piece onto the board once the finger is above the tray.
     */
    public void onDragMove(float ex, float ey, float dx, float dy) {
        if (draggedCell != null) {

            Point2 offset = draggedCell.getDragOffset();

            if (offset == null) {
                offset = new Point2(dx, dy);
            } else {
                // The offset is a running total of screen deltas from the piece's home position;
                // the piece snaps when it is back near zero.
                offset.translate(dx, dy);
            }

            draggedCell.setDragOffset(offset);

        } else if (ey > getPanelTop()) {

            if (scrollStartX == null) {
                scrollStartX = 0f;
            } else {
                // The tray scrolls at twice the finger's speed: a 10 px move scrolls it 20 px.
                scrollOffset += dx * 2f;
            }

        } else if (ey <= getPanelTop() && pendingDragCell != null) {

            // переводим ячейку из нижней панели в канвас
            draggedCell = pendingDragCell;
            // Clearing the tray position takes the piece out of findCellByX.
            draggedCell.setPanelX(null);

            // Starting offset is the finger position minus the piece's home corner on screen,
            // minus bottomPanelDp on y.
            Point2 pos = viewport.mapCoords(draggedCell.getPathLayer().getBounds().left, draggedCell.getPathLayer().getBounds().top);
            float offsetX = ex - pos.getX();
            float offsetY = ey - pos.getY() - bottomPanelDp;
            draggedCell.setDragOffset(new Point2(offsetX, offsetY));

            pendingDragCell = null;
            onProgressTick();
        }
    }

    /**
     * Puzzle-mode UP: a drop on the tray sends the piece back; a drop on the board places the
     * piece if it is near its home.
     */
    public void onDragEnd(float ex, float ey) {

        scrollStartX = null;
        pendingDragCell = null;

        // отпустили в нижней панели — возвращаем
        if (draggedCell != null && ey > getPanelTop()) {
            draggedCell.setDragOffset(null);
            draggedCell = null;
        }

        // проверяем попадание
        if (draggedCell != null) {
            float placeTolerance = (int) (ViewUtils.dpToPx(getContext(), focusTolerance) * getZoomState().getScale());

            if (draggedCell.getDragOffset() != null) {
                float dx = draggedCell.getDragOffset().getX();
                float dy = draggedCell.getDragOffset().getY();
                // Both axes must be within tolerance: with 18 px, an offset of (10, -12) places
                // the piece, while (10, 20) leaves it where it was dropped, still carrying its
                // offset.
                if (Math.abs(dx) < placeTolerance && Math.abs(dy) < placeTolerance) {
                    draggedCell.setDragOffset(null);
                    draggedCell.setPlaced(true);
                    draggedCell.setHighlightColor(null);
                    // Percent and the all-placed check are updated only when a piece is placed.
                    region.setPercent(getProgressPercent());
                    if (isAllFilled()) {
                        if (listener != null) listener.onAllFilled();
                    }
                    onProgressTick();
                }
            }
        }

        draggedCell = null;
        invalidate();
    }

    /**
     * Hit test by screen point through SvgHitTester; the padding and the text and puzzle flags are
     * passed on as given.
     */
    public ContourBrush findCellAt(float x, float y, Integer minSizePadding){
        if (region == null) return null;
        TheApplication app = TheApplication.getInstance();
        BrushGroup group = region.getBrushGroup();
        boolean textMode = app.getSettings().isTextMode();
        boolean orderedMode = app.getSettings().isPuzzleMode();
        return SvgHitTester.findHit(group.getBrushes(), viewport, x, y, minSizePadding, textMode, orderedMode);
    }

    /**
     * Top of the tray in view px, e.g. 1920 - 120 - 100 = 1700 with a 120 px tray and a 100 px ad
     * view.
     */
    private int getPanelTop() {
        int top = viewport.getViewHeight() - (int) ViewUtils.dpToPx(getContext(), bottomPanelDp);
        if (adView != null) top -= adView.getHeight();
        return top;
    }

    /**
     * Finds the tray piece whose slot contains x, with the scroll already removed. Slots run from
     * panelX to panelX + size, ends excluded: with size 156 and panelX 200, x 201 to 355 match.
     * Pieces without a panel position are skipped, and the first match in list order wins.
     */
    public ContourBrush findCellByX(float worldX) {

        int sizePx = Math.round((int) ViewUtils.dpToPx(getContext(), bottomPanelDp)  * bottomPanelScale);

        for (ContourBrush cBrush : region.getBrushGroup().getBrushes()) {
            Float dotX = cBrush.getPanelX();
            if (dotX == null) continue;
            if (worldX > dotX && worldX < dotX + sizePx) {
                return cBrush;
            }
        }
        return null;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Test-mode toggle: flips placed in puzzle mode and filled in the other modes, using a hit
     * test with no padding and no mode flags.
     */
    private void toggleCellAt(float x, float y){ //DEBUG

        TheApplication app = TheApplication.getInstance();

        if (region != null){
            BrushGroup group = region.getBrushGroup();
            boolean puzzleMode = app.getSettings().isPuzzleMode();
            ContourBrush contur = SvgHitTester.findHit(group.getBrushes(), viewport, x, y, null, false, false);
            if (contur != null) {
                Log.d("LOG_GAME", contur.toString());
                if (puzzleMode) {
                    contur.setPlaced(!contur.isPlaced());
                } else {
                    contur.setFilled(!contur.isFilled());
                }
                contur.setSelected(false);
                this.invalidate();
            }
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event){

        TheApplication app = TheApplication.getInstance();

        float x = event.getX();
        float y = event.getY();
        boolean pointsMode = app.getSettings().isPointsMode();
        boolean textMode = app.getSettings().isTextMode();
        boolean orderedMode = app.getSettings().isPuzzleMode();

        switch (event.getAction()){

            case MotionEvent.ACTION_DOWN:
                moveCount = 0;
                lastX = x;
                lastY = y;

                ContourBrush cBrush = null;
                // Touch fill works only outside points and puzzle modes and when enabled; puzzle
                // mode instead starts a pick or a tray scroll.
                if (!pointsMode && !orderedMode && app.getSettings().isTouchFillEnabled()) {
                    if (textMode) {
                        // Text mode widens the hit area by 30 dp divided by the zoom.
                        float hitPadding = ViewUtils.dpToPx(getContext(), 30f / viewport.getScale());
                        cBrush = findCellAt(x, y, Math.round(hitPadding));
                    }else{
                        cBrush = findCellAt(x, y,  null);
                    }
                }else if (orderedMode) {
                    onLongPressStart(x, y);
                }

                // A hit cell is painted at once and dragging stays false, so following moves keep
                // painting instead of panning.
                if (cBrush != null){
                    busy = true;
                    if (textMode) {
                        onCellTouchBrush(cBrush, x, y, true);
                    }else{
                        draggedCell = cBrush;
                        onCellTouch(draggedCell, x, y, true);
                    }
                    busy = false;
                    dragging = false;
                }else{
                    dragging = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // A step that comes 1 to 79 ms after the last pan or scale step is dropped, as is
                // any step while another is running.
                long elapsed = DateUtils.millisSince(lastEventTime);
                if ((elapsed > 0 && elapsed < 80) || busy) {
                    break;
                }
                if (dragging){
                    busy = true;
                    // Once a pinch starts, dragging is turned off, and panning does not resume
                    // until the next DOWN.
                    if (!scaling) {
                        float incrX = x - lastX;
                        float incrY = y - lastY;
                        lastX = x;
                        lastY = y;
                        // A pan or drag step runs when either axis changed.
                        if (incrX != 0 || incrY != 0) {
                            lastEventTime = DateUtils.now();
                            // In puzzle mode, moves with a piece picked or on the tray go to
                            // onDragMove; all other moves pan.
                            if (orderedMode && (draggedCell != null || pendingDragCell != null)) {
                                onDragMove(x, y, incrX, incrY);
                            }else if (orderedMode &&  y > getPanelTop()) {
                                onDragMove(x, y, incrX, incrY);
                            }else{
                                viewport.pan(incrX, incrY);
                            }
                            moveCount++;
                            this.invalidate();
                        }
                    }else{
                        dragging = false;
                    }
                    busy = false;
                }else if (!scaling && !pointsMode && !orderedMode && app.getSettings().isTouchFillEnabled()){
                    busy = true;
                    float incrX = x - lastX;
                    float incrY = y - lastY;
                    lastX = x;
                    lastY = y;
                    if (incrX != 0 || incrY != 0) {
                        ContourBrush hitCell = findCellAt(x, y, 0);
                        if (hitCell != null){
                            if (textMode) {
                                onCellTouchBrush(hitCell, x, y, false);
                            }else{
                                onCellTouch(draggedCell, x, y, false);
                            }

                        }
                    }
                    busy = false;
                }

                break;
            case MotionEvent.ACTION_UP:

                // A finger lifted at the end of a pinch is not treated as a drop or a tap.
                if (!scaling) {

                    if (orderedMode) {
                        // The drop is handled before the tap check, so a short puzzle tap still
                        // ends any drag.
                        onDragEnd(x, y);
                    }

                    // At most five moved steps still count as a tap.
                    if (moveCount <= 5) {
                        if (regimTestClick && !pointsMode) {
                            toggleCellAt(x, y);//FIND CLICKED REGION (FOR DEBUG)
                        } else if (pointsMode) {
                            onPointTouch(x, y);
                        } else if (app.getSettings().isClickFillEnabled()){
                            if (textMode) {
                                onSelectCell(x, y);
                            }else{
                                onFillCell(x, y);
                            }
                        }
                        draggedCell = null;
                    }
                }

                dragging = false;
                moveCount = 0;
                break;
        }
        // Runs after the switch, so the detector sees every event, including ones that were
        // throttled above.
        scaleDetector.onTouchEvent(event);

        // Returns true so the view keeps getting the rest of the gesture.
        return true;
    }

    /**
     * True only when every piece is placed (not merely filled); an empty group also gives true.
     */
    public boolean isAllFilled(){
        for (ContourBrush cBrush : region.getBrushGroup().getBrushes()) {
            if (!cBrush.isPlaced()) return false;
        }
        return true;
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {

            // Scale steps are dropped while another step runs or within 1 to 69 ms of the last
            // one.
            if (busy) return false;

            long elapsed = DateUtils.millisSince(lastEventTime);
            if (elapsed > 0 && elapsed < 70) return false;

            busy = true;
            lastEventTime = DateUtils.now();
            focusPoint = new Point2(detector.getFocusX(), detector.getFocusY());
            // The focus is set before scaling so that zoom centers on the pinch focus between the
            // fingers.
            viewport.setFocus(focusPoint);
            viewport.scale(detector);
            invalidate();
            busy = false;
            // Returning true lets the detector take the current span as the next baseline, so
            // each factor is applied once.
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            scaling = true;
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            scaling = false;
        }
    }

    public void highlightRegion(int regionIndex){
        // Marks the segment red; onPointTouch clears its color once progress reaches it.
        Segment segment = region.getPointSegments().get(regionIndex);
        if (segment != null) {
            segment.setColor(Color.RED);
            invalidate();
        }
    }

    public void setBitmap(Bitmap bm){
        this.substrate = bm;
    }

    public void setSelectNum(Integer num){
        region.getBrushGroup().setSelectNum(num);
    }

    public void setFillColor(Integer fillColor){
        // Picking a color clears the group's selected brush first.
        region.getBrushGroup().setSelectedBrush(null);
        if (fillColor != null){
            this.fillColor = new Integer(fillColor);
        }else{
            this.fillColor = null;
        }
    }

    public void setZoomState(ZoomState zoomState){
        viewport = zoomState;
    }

    public void setCurrentGameRegion(GameRegion current){
        this.region = current;
    }

    public void setDrawMultCadrIndex(Integer index){
        this.drawCadrIndex = index;
    }

    public void setConturBrushBefore(ContourBrush b){
        conturBrushBefore = b;
    }

    public void setConturBrushFillColorBefore(Integer c){
        conturBrushFillColorBefore = c;
    }

    public void setAdView(AdView adView){
        this.adView = adView;
    }

    public void setOnGameViewListener(GameListener listener) {
        // Makes the view clickable when a listener is attached.
        if (! this.isClickable()) this.setClickable(true);
        this.listener = listener;
    }

    public void setRatio(float ratio){
        this.ratio = ratio;
    }

    public void setRegimTestClick(boolean regimTestClick){
        this.regimTestClick = regimTestClick;
    }

    public void setConturFocus(ContourBrush conturBrush){
        if (conturBrush != null){
            // Brushes without a path layer start point are ignored; otherwise the brush is
            // highlighted orange and the view centers on it.
            if (conturBrush.getPathLayer() != null && conturBrush.getPathLayer().getStartPoint() != null){
                conturBrush.setHighlightColor(Color.rgb(255, 176, 0));
                viewport.centerOnPoint(conturBrush.getPathLayer().getStartPoint(), true);
                invalidate();
            }
        }
    }

    /**
     * Puzzle mode returns the first piece that has a drag offset, meaning one that is out of place
     * on the board. The other modes return the first active brush that is not filled. Null if
     * none.
     */
    public ContourBrush findFirstActiveCell() {
        TheApplication app = TheApplication.getInstance();
        BrushGroup group = region.getBrushGroup();
        boolean isPuzzle = app.getSettings().isPuzzleMode();
        if (isPuzzle){
            for (ContourBrush cBrush : group.getBrushes()) {
                if (cBrush.getDragOffset() != null) {
                    return cBrush;
                }
            }
        }else{
            for(ContourBrush cBrush : group.getBrushes()){
                    if (cBrush.isActive() && !cBrush.isFilled()) {
                        return cBrush;
                    }
            }
        }

        return null;
    }

    /**
     * Undoes the last onFillCell: the old color is restored and the record cleared, so a second
     * call only invalidates.
     */
    public void restoreBrush() {
        ContourBrush chosenBrush = conturBrushBefore;
        if (chosenBrush != null) {
            chosenBrush.setFillColor(conturBrushFillColorBefore);
            // A cell that had no color before the fill goes back to unfilled and unpainted.
            if (conturBrushFillColorBefore == null) {
                conturBrushBefore.setFilled(false);
                conturBrushBefore.resetPaint();
            }
            conturBrushBefore = null;
            conturBrushFillColorBefore = null;
        }
        invalidate();
    }

    /**
     * Loads the background from the bundled assets, falling back to BitmapDownloader, and scales
     * it to the SVG size. If both give nothing, a toast is shown and the current background is
     * kept.
     */
    public void loadBackground(LoadTask loadTask) {
        Bitmap bm = null;
        if (loadTask != null) {
            // The bundled asset is tried first; the downloaded file is read only if that gives nothing.
            bm = AssetUtils.loadBitmap(getContext(), getContext().getAssets(), "substarte", loadTask.getAlias(), false);
            if (bm == null) {
                bm = BitmapDownloader.loadBitmap(getContext(), loadTask,false);
            }
            if (bm != null){
                // Ratio is taken from the source before scaling, e.g. 2000x1600 gives 1.25 even
                // though the copy becomes 1000x800.
                ratio = (float)(bm.getWidth()) / bm.getHeight();
                // ---------------------------------------------
                // важная настройка экземпляра данной картинки!
                // ---------------------------------------------
                substrate = Bitmap.createScaledBitmap(bm,  (int) viewport.getImageWidth(), (int) viewport.getImageHeight(), false);

            }else{
                Toast.makeText(
                        TheApplication.getInstance(),
                        R.string.no_internet_connection_no_load_substrate_mes,
                        Toast.LENGTH_SHORT
                ).show();

            }
        }

        TheApplication app = TheApplication.getInstance();

        // Debug builds log the size, byte count and config of the scaled bitmap.
        if (app.getSettings().isDebug()) {
            if (substrate != null) {
                String info = String.format(
                        "Info bitmap: size = %s x %s, bytes = %s (%s), config = %s, ratio = %f",
                        substrate.getWidth(),
                        substrate.getHeight(),
                        substrate.getByteCount(),
                        substrate.getRowBytes(),
                        substrate.getConfig(),
                        ratio
                );
                Log.d("BITMAP", info);
            }
        }

    }

    /**
     * Sets the image size from the SVG document, which onDraw has already checked, then loads the
     * background for the current load task.
     */
    public void initViewport() {

        TheApplication.getInstance();

        if (region == null) return;
        SvgDocument doc = region.getSvgDocument();
        viewport.setImageWidth(doc.getWidth().floatValue());
        viewport.setImageHeight(doc.getHeight().floatValue());

        LoadTask loadTask = TheApplication.getCurrentLoadTask();
        // A failing background load is caught and printed, so the first draw still goes ahead
        // without a background.
        try {
            loadBackground(loadTask);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
