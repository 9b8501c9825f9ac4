/*
 * A cubic piece of the drawn outline: it keeps two control points beside the start and end held by
 * PlainSegment, and passes each through Point2's constructor as PlainSegment does with its own
 * points.
 */
package curve;

import app.util.Point2;

public class CubicSegment extends PlainSegment {

    private final Point2 control1;
    private final Point2 control2;

    public CubicSegment(Point2 start, Point2 control1, Point2 control2, Point2 end) {
        super(start, end);
        this.control1 = new Point2(control1);
        this.control2 = new Point2(control2);
    }

    public Point2 getControl1() {
        return control1;
    }

    public Point2 getControl2() {
        return control2;
    }
}
