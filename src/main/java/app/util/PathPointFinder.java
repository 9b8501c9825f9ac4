/*
 * Picks a point inside an android Path by sampling the path's bounds on a grid. Callers add
 * reference points with addPoint or addX/addY, then call findBestPoint. The result is stored in
 * the inherited x and y and read back through getX/getY or toPoint. The farthest mode keeps the
 * inside sample whose nearest reference point is farthest away, and the densest mode keeps the
 * sample with the most inside neighbours. A dirty flag makes findBestPoint recompute only after
 * points were added.
 */
package app.util;

import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;

import java.util.ArrayList;
import java.util.List;

/**
 * Point finder on a path.
 */
public class PathPointFinder extends Point2 {
    public static int MODE_FARTHEST = 1;
    public static int MODE_DENSEST = 2;

    /**
     * Parallel lists of boxed Float coordinates: index i of xs pairs with index i of ys, so addX
     * and addY must be called in matching order.
     */
    private List xs;
    private List ys;
    /**
     * Set by adding a coordinate and cleared by findBestPoint, so repeated calls without new
     * points keep the previous result.
     */
    private boolean dirty;
    /**
     * Largest nearest-point distance found in farthest mode; only that mode updates it.
     */
    private float bestDistance;

    public PathPointFinder() {
        super();
        this.xs = new ArrayList();
        this.ys = new ArrayList();
        this.dirty = false;
        this.bestDistance = 0.0f;
    }

    @Override
    public Float getX() {
        return super.getX();
    }

    @Override
    public Float getY() {
        return super.getY();
    }

    @Override
    public boolean isComplete() {
        return super.isComplete();
    }

    public void addPoint(Point2 point) {
        if (point != null && point.isComplete()) {
            addX(point.getX());
            addY(point.getY());
        }
    }

    public void addX(float x) {
        this.xs.add(x);
        dirty = true;
    }

    public void addY(float y) {
        this.ys.add(y);
        dirty = true;
    }

    /**
     * Samples the path bounds on a cell x cell grid and moves this point to the inside sample
     * farthest from the added points (MODE_FARTHEST) or with the most inside samples around it
     * (MODE_DENSEST). Does nothing if no point was added since the last call.
     */
    public void findBestPoint(Path path, int mode, int cell) {
        if (dirty) {
            dirty = false;
            RectF pathBounds = new RectF();
            path.computeBounds(pathBounds, true);
            // With cell = 10 and bounds 200 wide, cellWidth is 20 and samples fall at left + 20
            // through left + 160.
            float cellWidth = pathBounds.width() / cell;
            float cellHeight = pathBounds.height() / cell;
            // All cells start at 0, meaning outside.
            byte[][] matrix = new byte[cell][cell];

            // Only inner cells are tested, so the outer ring stays 0; this keeps the densest
            // window, which reaches two cells out, within the array.
            for (int iy = 1; iy < cell - 1; iy++) {
                float py = pathBounds.top + iy * cellHeight;
                for (int ix = 1; ix < cell - 1; ix++) {
                    float px = pathBounds.left + ix * cellWidth;
                    if (containsPoint(path, px, py))
                        matrix[iy][ix] = 1;
                }
            }
            if (mode == MODE_FARTHEST) {
                bestDistance = 0.0f;
                for (int iy = 0; iy < cell; iy++) {
                    for (int ix = 0; ix < cell; ix++) {
                        float px, py;
                        if (matrix[iy][ix] == 1) {
                            px = pathBounds.left + ix * cellWidth;
                            py = pathBounds.top + iy * cellHeight;
                            // With no reference points this is Float.MAX_VALUE, so the first
                            // inside sample wins.
                            float d = this.distanceToNearest(px, py);
                            // Strict comparison keeps the first sample on ties; if no sample is
                            // inside, x and y are left unchanged.
                            if (bestDistance < d) {
                                this.bestDistance = d;
                                super.setX(pathBounds.left + ix * cellWidth);
                                super.setY(pathBounds.top + iy * cellHeight);
                            }
                        }
                    }
                }
            } else if (mode == MODE_DENSEST) {
                int bestScore = 0;
                for (int iy = 2; iy < cell - 2; iy++) {
                    for (int ix = 2; ix < cell - 2; ix++) {
                        int score = 0;
                        // The window covers offsets -2 to +2, so it is 5x5 and centred on the
                        // candidate cell, which itself is skipped.
                        for (int y = iy - 2; y <= iy + 2; y++) {
                            for (int x = ix - 2; x <= ix + 2; x++) {
                                if (x != ix || y != iy) {
                                    score += matrix[y][x];
                                }
                            }
                        }
                        // Score ranges from 0 to 24; the first cell reaching the highest score
                        // wins, and all-zero scores leave the point unchanged.
                        if (bestScore < score) {
                            super.setX(pathBounds.left + ix * cellWidth);
                            super.setY(pathBounds.top + iy * cellHeight);
                            bestScore = score;
                        }
                    }
                }
            }
        }
    }

    public void reset() {
        this.xs.clear();
        this.ys.clear();
    }

    public Point2 toPoint() {
        return isComplete() ? new Point2(super.getX(), super.getY()) : null;
    }

    public float getBestDistance() {
        return this.bestDistance;
    }

    /**
     * Linear scan over all reference points; returns Float.MAX_VALUE when none were added.
     */
    public float distanceToNearest(float x, float y) {
        float best = Float.MAX_VALUE;
        for (int i = 0; i < this.xs.size(); i++) {
            float px = (Float) this.xs.get(i);
            float py = (Float) this.ys.get(i);
            float dx = x - px;
            float dy = y - py;
            float d = (float) Math.sqrt(dx * dx + dy * dy);
            if (best > d) {
                best = d;
            }
        }
        return best;
    }

    public boolean containsPoint(Path path, float x, float y) {
        // Rebuilds the region from the path on every call, clipped to the rounded bounds, then
        // tests the point rounded to whole pixels.
        RectF bounds = new RectF();
        path.computeBounds(bounds, true);
        Region r = new Region();
        Rect rect = new Rect(Math.round(bounds.left), Math.round(bounds.top), Math.round(bounds.right), Math.round(bounds.bottom));
        r.setPath(path, new Region(rect));
        return r.contains(Math.round(x),Math.round(y));
    }

}
