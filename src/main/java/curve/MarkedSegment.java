package curve;

import app.util.Point2;
import app.view.Candidate;

/**
 * A numbered dot of the route. markIndex points at an earlier dot at the same place, or is null.
 */
public class MarkedSegment extends Segment {

    private final Point2 center;
    private Integer markIndex;

    public MarkedSegment(Point2 center) {
        this.center = new Point2(center);
    }

    public Point2 getCenter() {
        return center;
    }

    public Integer getMarkIndex() {
        return markIndex;
    }

    public void setMarkIndex(Integer markIndex) {
        this.markIndex = markIndex;
    }

    @Override
    public Candidate findCandidate(Point2 p) {
        // A dot has a single entry point, so the index in its candidate is always 0.
        return new Candidate(distance(p, center), 0);
    }

    @Override
    public Point2 getPointAt(int index) {
        // Every index gives the centre, so a dot is entered and left at the same place.
        return center;
    }

    @Override
    public Point2 getPointAfter(int index) {
        return center;
    }
}
