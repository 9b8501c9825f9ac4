package curve;

import app.util.Point2;
import app.view.Candidate;

/**
 * A piece of the drawn outline from a start to an end point. Its points are copies, since the SVG
 * parser reuses its point objects.
 */
public abstract class PlainSegment extends Segment {

    private final Point2 start;
    private final Point2 end;

    protected PlainSegment(Point2 start, Point2 end) {
        this.start = new Point2(start);
        this.end = new Point2(end);
    }

    public Point2 getStart() {
        return start;
    }

    public Point2 getEnd() {
        return end;
    }

    /**
     * The chord length, a lower bound of the segment's length.
     */
    public Double getMinLength() {
        // Only the two end points count here; for a cubic the control points are ignored.
        return (double) distance(start, end);
    }

    @Override
    public Candidate findCandidate(Point2 p) {
        float toStart = distance(p, start);
        float toEnd = distance(p, end);
        // On a tie the start wins, so a closed piece whose start equals its end is always entered
        // at index 0.
        return toStart <= toEnd ? new Candidate(toStart, 0) : new Candidate(toEnd, 1);
    }

    @Override
    public Point2 getPointAt(int index) {
        // Any index other than 0 means the end.
        return index == 0 ? start : end;
    }

    @Override
    public Point2 getPointAfter(int index) {
        // The segment is always left at the end opposite the one it was entered at.
        return index == 0 ? end : start;
    }
}
