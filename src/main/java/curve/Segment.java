package curve;

import app.util.GeometryUtils;
import app.util.Point2;
import app.view.Candidate;

/**
 * One element of a points-mode route: a plain piece of the outline (line or cubic) or a numbered
 * dot. The marked flag tells that the route builder has already taken the segment.
 */
public abstract class Segment {

    /**
     * Boxed, so the colour stays null until it is set; 0 remains an ordinary colour value.
     */
    private Integer color;
    private String label;
    private boolean marked;
    private int candidateIndex;
    private String description;
    private boolean subpathStart;

    /**
     * Distance from p to the nearest entry point of the segment, with that point's index.
     */
    public abstract Candidate findCandidate(Point2 p);

    /**
     * Index 0 is the start of a plain piece; a dot returns its centre for every index.
     */
    public abstract Point2 getPointAt(int index);

    /**
     * The point where the segment is left when it is entered at the given index.
     */
    public abstract Point2 getPointAfter(int index);

    public Integer getColor() {
        return color;
    }

    public void setColor(Integer color) {
        this.color = color;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setMarked(boolean marked) {
        this.marked = marked;
    }

    /**
     * This only reports the marked flag; no separate excluded state is kept.
     */
    public Boolean isExcluded() {
        return marked;
    }

    public boolean isVisible() {
        return true;
    }

    public boolean isActive() {
        return true;
    }

    public void setCandidateIndex(int candidateIndex) {
        this.candidateIndex = candidateIndex;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setSubpathStart(boolean subpathStart) {
        this.subpathStart = subpathStart;
    }

    /**
     * GeometryUtils works in double and the result is narrowed to float, so candidates are
     * compared in float precision.
     */
    protected static float distance(Point2 a, Point2 b) {
        return (float) GeometryUtils.distance(a.getX(), a.getY(), b.getX(), b.getY());
    }
}
