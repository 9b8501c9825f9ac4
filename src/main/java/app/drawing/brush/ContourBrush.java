package app.drawing.brush;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.RegionIterator;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

import app.util.Point2;
import app.view.CanvasUtils;
import app.view.ViewUtils;
import app.view.ZoomState;
import belsario.color.NumColor;
import svg.SvgPath;

/**
 * One cell of the picture: its SVG path, its number and colour, and the game state (filled by
 * colour, placed as a puzzle piece, painted strokes).
 */
public class ContourBrush extends BaseBrush {

    /** Size in pixels of the longer side of a cell when its coverage is measured. */
    private static final float MEASURE_SIZE = 256f;

    private final String id;
    private final NumColor numColor;
    private SvgPath pathLayer;
    private Integer fillColor;
    private Integer highlightColor;
    private boolean selected;
    private boolean active;
    private boolean filled;
    private boolean placed;
    private Point2 dragOffset;
    private Float panelX;
    private final List<PathBrush> strokes = new ArrayList<>();
    private Float lastX;
    private Float lastY;

    public ContourBrush(String id, int number, Integer color, SvgPath path) {
        this.id = id;
        this.numColor = new NumColor(number, color);
        this.pathLayer = path;
    }

    /**
     * Adds a dab of the brush radius at (x, y) in picture coordinates, joined to the previous dab
     * unless a new stroke begins, and cut to the cell.
     */
    public void paint(Context context, ZoomState zoomState, Float x, Float y, Integer color, Float toleranceDp,
                      boolean newStroke) {
        if (pathLayer == null || pathLayer.path == null || x == null || y == null) return;
        // The dp tolerance becomes screen pixels and is then divided by the zoom scale, so a dab
        // is the same size on screen at any zoom. Example: 20 px at scale 2 gives a radius of 10
        // picture units.
        float radius = ViewUtils.dpToPx(context, toleranceDp) / zoomState.getScale();
        Path dab = new Path();
        dab.addCircle(x, y, radius, Path.Direction.CW);
        // The join is built only when the point has moved, so no zero-length segment between equal
        // points is made.
        if (!newStroke && lastX != null && (lastX.floatValue() != x || lastY.floatValue() != y)) {
            dab.op(CanvasUtils.arrowPath(lastX, lastY, x, y, radius), Path.Op.UNION);
        }
        // Cutting the dab to the cell keeps paint from spilling into neighbouring cells.
        dab.op(pathLayer.path, Path.Op.INTERSECT);
        // The last point is kept even when the dab turns out empty, so the next dab still joins
        // from here.
        lastX = x;
        lastY = y;
        if (!dab.isEmpty()) strokes.add(new PathBrush(dab, color));
    }

    /**
     * True when the strokes (only those in the cell's colour unless anyColor) cover at least
     * percent of the cell's area.
     */
    public boolean isPaintedOver(boolean anyColor, float percent) {
        if (pathLayer == null || pathLayer.path == null) return false;
        Path uncovered = new Path(pathLayer.path);
        for (PathBrush brush : strokes) {
            // A null stroke colour stands for the cell's own colour, so those strokes always
            // count, including the one from fillCompletely.
            if (anyColor || brush.getColor() == null || brush.getColor().equals(numColor.getColor())) {
                uncovered.op(brush.getPath(), Path.Op.DIFFERENCE);
            }
        }
        RectF bounds = new RectF();
        pathLayer.path.computeBounds(bounds, true);
        // The longer side is scaled to MEASURE_SIZE, and the 1e-3 floor avoids dividing by zero
        // for a degenerate cell. Example: a 64 by 32 cell gets scale 4 and is measured on a 256 by
        // 128 grid.
        float scale = MEASURE_SIZE / Math.max(Math.max(bounds.width(), bounds.height()), 1e-3f);
        long cellArea = area(pathLayer.path, bounds, scale);
        // A cell with no measurable area is never reported as painted over.
        if (cellArea == 0) return false;
        long left = area(uncovered, bounds, scale);
        // Example: a cell area of 1000 with 250 uncovered gives 75 percent.
        return (cellArea - left) * 100f / cellArea >= percent;
    }

    private static long area(Path path, RectF bounds, float scale) {
        Matrix matrix = new Matrix();
        // The path is translated first so the top-left of the bounds lands at the origin, then
        // scaled; postScale keeps that order.
        matrix.setTranslate(-bounds.left, -bounds.top);
        matrix.postScale(scale, scale);
        Path scaled = new Path(path);
        scaled.transform(matrix);
        Region region = new Region();
        // One extra pixel in width and height keeps rounding from clipping the right and bottom
        // edges of the scaled path.
        int w = (int) Math.ceil(bounds.width() * scale) + 1;
        int h = (int) Math.ceil(bounds.height() * scale) + 1;
        region.setPath(scaled, new Region(0, 0, w, h));
        long sum = 0;
        Rect rect = new Rect();
        RegionIterator iterator = new RegionIterator(region);
        while (iterator.next(rect)) sum += (long) rect.width() * rect.height();
        return sum;
    }

    /**
     * Replaces the strokes with one that covers the whole cell in the cell's colour.
     */
    public void fillCompletely() {
        strokes.clear();
        // The single stroke is a copy of the cell path with a null colour, so isPaintedOver counts
        // it whatever colour check is used.
        if (pathLayer != null && pathLayer.path != null) strokes.add(new PathBrush(new Path(pathLayer.path), null));
    }

    public void resetPaint() {
        strokes.clear();
        // With no last point, the next paint call starts a fresh stroke even if newStroke is
        // false.
        lastX = null;
        lastY = null;
    }

    public void compute() {
    }

    public String getId() {
        return id;
    }

    public NumColor getNumColor() {
        return numColor;
    }

    public Integer getNumber() {
        return numColor.getNum();
    }

    public SvgPath getPathLayer() {
        return pathLayer;
    }

    public void setPathLayer(SvgPath pathLayer) {
        this.pathLayer = pathLayer;
    }

    public Integer getFillColor() {
        return fillColor;
    }

    public void setFillColor(Integer fillColor) {
        this.fillColor = fillColor;
    }

    /**
     * A colour that wins over every other when the cell is drawn (hints, replay frames).
     */
    public Integer getHighlightColor() {
        return highlightColor;
    }

    public void setHighlightColor(Integer highlightColor) {
        this.highlightColor = highlightColor;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isActive() {
        return active;
    }

    void setActive(boolean active) {
        this.active = active;
    }

    public boolean isFilled() {
        return filled;
    }

    public void setFilled(boolean filled) {
        this.filled = filled;
    }

    public boolean isPlaced() {
        return placed;
    }

    public void setPlaced(boolean placed) {
        this.placed = placed;
    }

    /**
     * Screen offset of a puzzle piece being dragged, or null while it is in the strip or placed.
     */
    public Point2 getDragOffset() {
        return dragOffset;
    }

    public void setDragOffset(Point2 dragOffset) {
        this.dragOffset = dragOffset;
    }

    /**
     * Position of the piece in the bottom strip, or null when it is not shown there.
     */
    public Float getPanelX() {
        return panelX;
    }

    public void setPanelX(Float panelX) {
        this.panelX = panelX;
    }

    public List<PathBrush> getStrokes() {
        return strokes;
    }

    @Override
    public String toString() {
        return "ContourBrush " + id + " " + numColor;
    }
}
