/*
 * Holds a 2D point whose coordinates are nullable Floats, where null means unset, so a point is
 * fully usable only once isComplete is true. Points can be built from floats, copied from another
 * point, or parsed from strings and optionally offset by an origin point.
 */
package app.util;

/**
 * A 2D Point.
 */
public class Point2 {
    private Float x;
    private Float y;

    public Point2() {
        this.x = null;
        this.y = null;
    }

    public Point2(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public Point2(Float x, Float y) {
        this.x = x;
        this.y = y;
    }

    /**
     * A null source leaves both coordinates null.
     */
    public Point2(Point2 point) {
        if (point != null) {
            this.x = point.x;
            this.y = point.y;
        }
    }

    public Point2(String x, String y) {
        this(x, y, null);
    }

    /**
     * Blank strings give null coordinates, and a complete origin is added to each parsed one, so x
     * "3", y "" and origin {10,20} give {13.0,null}.
     */
    public Point2(String x, String y, Point2 origin) {
        this.x = StringUtils.parseFloatOrNull(x);
        this.y = StringUtils.parseFloatOrNull(y);
        if (origin != null && origin.isComplete()) {
            if (this.x != null)
                this.x += origin.x;
            if (this.y != null)
                this.y += origin.y;
        }
    }

    /**
     * Copies source into target, creating target if null; returns null when source is null,
     * ignoring target.
     */
    public static Point2 copy(Point2 target, Point2 source) {
        if (source != null) {
            if (target == null) {
                target = new Point2();
            }
            target.x = source.x;
            target.y = source.y;
            return target;
        }
        return null;
    }

    public Float getX() {
        return this.x;
    }

    /**
     * Unboxes x, which throws NullPointerException when x is unset.
     */
    public Float getXValue() {
        return this.x.floatValue();
    }

    public Float getY() {
        return this.y;
    }

    public Float getYValue() {
        return this.y.floatValue();
    }

    public boolean isComplete() {
        return this.x != null && this.y != null;
    }

    public void translate(float dx, float dy) {
        // Unset coordinates start from 0, so translating an empty point by (2,3) yields {2.0,3.0}.
        if (x == null) {
            this.x = new Float(0.0f);
        }
        if (y == null) {
            this.y = new Float(0.0f);
        }
        this.x += dx;
        this.y += dy;
    }

    public void setFromStrings(String x, String y) {
        setFromStringsRelative(x, y, null);
    }

    /**
     * Applies the same parsing and origin offset as the three-argument constructor to an existing
     * point.
     */
    public void setFromStringsRelative(String x, String y, Point2 origin) {
        this.x = StringUtils.parseFloatOrNull(x);
        this.y = StringUtils.parseFloatOrNull(y);
        if (origin != null && origin.isComplete()) {
            if (this.x != null)
                this.x += origin.x;
            if (this.y != null)
                this.y += origin.y;
        }
    }

    public void setX(Float x) {
        this.x = x;
    }

    public void setY(Float y) {
        this.y = y;
    }

    @Override
    public String toString() {
        return "{" + x + "," + y + "}";
    }
}
