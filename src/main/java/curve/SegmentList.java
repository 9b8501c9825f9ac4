package curve;

import java.util.ArrayList;

import app.util.Point2;
import app.view.Candidate;
import svg.SvgLoader;

/**
 * The segments of one path, or the whole points-mode route.
 */
public class SegmentList extends ArrayList<Segment> {

    private Segment activeSegment;

    public void setActiveSegment(Segment segment) {
        this.activeSegment = segment;
    }

    /**
     * Index of the nearest segment not yet taken by the route builder (on a route: the nearest
     * dot), or -1.
     */
    public int findSegmentIndex(Point2 p, Candidate seed) {
        // A null seed is replaced by a fresh Candidate, so callers may pass null.
        return SvgLoader.findClosestObject(this, p, seed != null ? seed : new Candidate());
    }

    public Segment findSegment(Point2 p, Candidate seed) {
        int index = findSegmentIndex(p, seed);
        // -1 from the search becomes null.
        return index >= 0 ? get(index) : null;
    }

    /**
     * Index of the first dot at or after from, or -1.
     */
    public int findNextIndex(int from) {
        // A negative start is raised to 0, so passing -1 from a failed lookup scans the whole
        // list.
        for (int i = Math.max(from, 0); i < size(); i++) {
            if (get(i) instanceof MarkedSegment) return i;
        }
        return -1;
    }
}
