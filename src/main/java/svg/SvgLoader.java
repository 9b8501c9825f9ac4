/*
 * Loads an SVG file from app-private storage into an SvgDocument and turns its paths into one
 * ordered SegmentList. createObjects walks the document's paths. For each path, buildObjects
 * repeatedly picks the segment nearest a moving point, marks it and appends it, with MarkedSegment
 * markers at its entry and exit. findObjectAt links each new marker to an earlier one at nearly
 * the same spot, and the markers are numbered at the end.
 */
package svg;

import android.content.Context;
import android.util.Log;

import java.io.FileInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import app.files.FileUtils;
import curve.MarkedSegment;
import curve.PlainSegment;
import curve.Segment;
import curve.SegmentList;
import app.util.BooleanUtils;
import app.util.Point2;
import app.util.StringUtils;
import app.view.Candidate;
import app.game.XmlSerializable;

public class SvgLoader implements XmlSerializable {

    /**
     * One document per loader: readFromXml appends to its lists, so a second load on the same
     * SvgLoader adds to the paths from the first.
     */
    private SvgDocument svg = new SvgDocument();

    /**
     * The starting distance of outCandidate acts as the threshold, and only a strictly closer
     * candidate replaces it, so on equal distances the lowest index wins. Excluded segments, and
     * segments whose findCandidate returns null, are skipped; -1 means nothing beat the threshold.
     */
    public static int findClosestObject(SegmentList segments, Point2 p0, Candidate outCandidate) {
        int foundi = -1;

        for (int i = 0; i < segments.size(); i++) {
            Segment segment = segments.get(i);
            if (BooleanUtils.booleanOrFalse(segment.isExcluded())) {
                continue;
            }
            Candidate candidate = segment.findCandidate(p0);
            if (candidate != null && candidate.getDistance() < outCandidate.getDistance()) {
                foundi = i;
                outCandidate.copyFrom(candidate);
            }
        }

        return foundi;
    }

    private void loadFile(Context context, String fileName) throws Exception {
        Log.i("SVG", fileName);

        if (StringUtils.isBlank(fileName)) {
            throw new Exception("Не указанно имя файла fileExists");
        }

        if (!FileUtils.fileExists(context, false, fileName)) {
            throw new Exception("File not found: "+fileName);
        }

        final DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
        // The stream is opened from the app's private files directory, matching the existence
        // check above, and closed when parsing ends.
        try (FileInputStream fileInputStream = context.openFileInput(fileName)) {
            DocumentBuilder documentBuilder = dbFactory.newDocumentBuilder();
            Document document = documentBuilder.parse(fileInputStream);

            Element svgElement = document.getDocumentElement();
            svg.readFromXml(svgElement);

            Log.i("SVG", "ОК");
        } catch (Exception e) {
            e.printStackTrace();
            // Parse and read failures are wrapped in a new Exception. The blank-name and
            // missing-file exceptions above are thrown before the try, so they are not wrapped.
            throw new Exception(e);
        }
    }

    /**
     * Searches from the newest segment back, so the most recently added matching marker wins. The
     * box is twice as wide as it is tall: with objectSize 10 and a centre at (50, 50), a point
     * must lie strictly inside x 30..70 and y 40..60. Returns null when no active MarkedSegment
     * matches.
     */
    public static Integer findObjectAt(SegmentList segments, Point2 p0, float objectSize) {
        for (int i = segments.size() - 1; i >= 0; i--) {
            Segment segment = segments.get(i);
            if (segment.isActive() && segment instanceof MarkedSegment) {
                MarkedSegment seg = (MarkedSegment) segment;
                final float x = seg.getCenter().getX();
                final float y = seg.getCenter().getY();
                if ((p0.getX() > x - 2 * objectSize) && (p0.getY() > y - objectSize) &&
                        (p0.getX() < x + 2 * objectSize) && (p0.getY() < y + objectSize)) {
                    return i;
                }
            }
        }

        return null;
    }

    public static SegmentList createObjects(SvgDocument svg, String ignoreLabel, Point2 p0, float objectSize) {
        SegmentList segments = new SegmentList();
        Log.d("SVG", "createObjects ------------------------------");
        for (SvgPath svgPath : svg.getPaths()) {
            // The end point of one path becomes the start for the next, so the chain carries
            // across paths. Once buildObjects returns null, every later call returns null at once
            // and adds nothing.
            p0 = buildObjects(svgPath.getSegmentSink(), p0, objectSize, segments);
            svgPath.release();
        }
        for (Object group : svg.getGroups()) {
            SvgGroup svgGroup = (SvgGroup) group;
            // Paths in the ignored group are released without being built into segments.
            if (StringUtils.equalsIgnoreCaseNullSafe(ignoreLabel, svgGroup.getLabel())) {
                for (SvgPath path : svgGroup.getPaths()) {
                    path.release();
                }
                continue;
            }
            for (SvgPath svgPath : svgGroup.getPaths()) {
                p0 = buildObjects(svgPath.getSegmentSink(), p0, objectSize, segments);
                svgPath.release();
            }
        }

        // нумеруем отмеченные сегменты
        int countMarked = 1;
        // Markers are labelled "1", "2" and so on, in list order; other segments keep their
        // labels.
        for (int i = 0; i < segments.size(); i++) {
            if (segments.get(i) instanceof MarkedSegment) {
                segments.get(i).setLabel(String.format("%d", countMarked++));
            }
        }

        return segments;
    }

    public static Point2 buildObjects(SegmentList segments, Point2 p0, float objectSize, SegmentList sink) {
        // Works on a copy so the caller's point is not moved; a null point stays null.
        p0 = p0 == null ? null : new Point2(p0);
        // Makes at most one pass per segment; the loop also ends once no candidate remains and p0
        // becomes null.
        for (int ii = 0; (ii < segments.size()) && (p0 != null); ii++) {
            Candidate candidate = new Candidate();
            int i = findClosestObject(segments, p0, candidate);
            if (i >= 0) {
                Segment segment = segments.get(i);
                segment.setMarked(true);

                if (segment instanceof PlainSegment) {
                    Double minLength = ((PlainSegment) segment).getMinLength();
                    if (minLength != null) {
                        // A segment shorter than 5 stays marked but is not added, and p0 does not
                        // move; the pass still counts toward the loop limit.
                        if (minLength < 5) {
                            continue;
                        }
                    }
                }

                segment.setCandidateIndex(candidate.getIndex());

                // A gap over 5 between the current point and the segment gets an entry marker: at
                // distance 3 the segment is added directly, at 12 a marker at the segment's
                // candidate point comes first. The lookup runs before the marker is added, so it
                // cannot match itself.
                if (candidate.getDistance() > 5) {
                    Point2 pFrom = segment.getPointAt(candidate.getIndex());
                    MarkedSegment fromSegment = new MarkedSegment(pFrom);
                    Integer fromIndex = findObjectAt(sink, pFrom, objectSize);
                    if (fromIndex != null) {
                        fromSegment.setMarkIndex(fromIndex);
                    }
                    sink.add(fromSegment);
                }
                sink.add(segment);

                // Only plain segments move p0, to the point after the candidate index, and get an
                // exit marker; for other segments p0 stays where it was for the next search.
                if (segment instanceof PlainSegment) {
                    p0 = segment.getPointAfter(candidate.getIndex());
                    MarkedSegment toSegment = new MarkedSegment(p0);
                    Integer toIndex = findObjectAt(sink, p0, objectSize);
                    if (toIndex != null) {
                        toSegment.setMarkIndex(toIndex);
                    }
                    sink.add(toSegment);
                }
            } else {
                // все, больше ничего нет, выходим
                p0 = null;
            }
        }

        return p0;
    }

    @Override
    public void writeToXml(Element toElement, Document owner) {

    }

    @Override
    public void readFromXml(Element fromElement) {

    }

    public SvgDocument load(Context context, String fileName) {
        try {
            loadFile(context, fileName);
            return svg;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
