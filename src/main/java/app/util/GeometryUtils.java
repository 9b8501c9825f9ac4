/*
 * Plane geometry helpers on float coordinates: the slope of a segment, its angle in radians as the
 * atan of that slope, and Euclidean distance.
 */
package app.util;

public abstract class GeometryUtils {

    public static float slope(float x1, float y1, float x2, float y2) {
        return (y2 - y1) / (x2 - x1);
    }

    public static double angle(float x1, float y1, float x2, float y2) {
        return Math.atan(slope(x1, y1, x2, y2));
    }

    public static double distance(float x1, float y1, float x2, float y2) {
        float dx = x1 - x2;
        float dy = y1 - y2;
        return Math.sqrt(dx * dx + dy * dy);
    }

}
