/*
 * A straight piece of outline; PlainSegment holds its two points.
 */
package curve;

import app.util.Point2;

public class LineSegment extends PlainSegment {

    public LineSegment(Point2 start, Point2 end) {
        super(start, end);
    }
}
