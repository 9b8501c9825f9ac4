/*
 * Tests the SVG level loader under Robolectric with native graphics. SvgLoader parses path data
 * into an SvgDocument. SvgConturHelper turns its filled paths into numbered ContourBrush cells, or
 * recolours them from a bitmap. SvgLoader.createObjects and buildObjects turn outlines into a
 * SegmentList route with MarkedSegment dots. Most tests build a small document through load, which
 * goes through GameFixture.load, so path order, style parsing and rejection of bad input are
 * checked on the same loader.
 */
package svg;

import static com.dravera.belsario.GameFixture.BLUE;
import static com.dravera.belsario.GameFixture.RED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.Region;

import com.dravera.belsario.GameFixture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;

import app.drawing.brush.BrushGroup;
import app.drawing.brush.ContourBrush;
import app.util.Point2;
import curve.LineSegment;
import curve.MarkedSegment;
import curve.SegmentList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SvgLoaderTest {

    /**
     * Wraps each d string in a black-filled path and always appends a group holding one short
     * line, so every document built here has a group after its paths. The 80mm height is read as
     * 80, as the path-command test checks.
     */
    private static SvgDocument load(String... paths) throws Exception {
        StringBuilder svg = new StringBuilder("<svg width=\"100\" height=\"80mm\">");
        for (String d : paths) svg.append("<path style=\"fill:#000000\" d=\"").append(d).append("\"/>");
        return GameFixture.load(svg.append("<g><path d=\"M 0,0 H 1\"/></g></svg>").toString());
    }

    private static RectF bounds(SvgDocument doc, int i) {
        return doc.getPaths().get(i).getBounds();
    }

    @Test
    public void levelLoadsIntoCellsNumberedByColourAndItsOutline() throws Exception {
        SvgDocument doc = GameFixture.load(GameFixture.SVG);
        assertEquals(100.0, doc.getWidth(), 0);
        assertEquals(2, doc.getGroups().size());

        BrushGroup group = new BrushGroup(new ArrayList<ContourBrush>());
        SvgConturHelper.convertConturList(doc, group, Color.BLACK);
        assertEquals(4, group.getBrushes().size());
        StringBuilder numbers = new StringBuilder();
        for (ContourBrush cell : group.getBrushes()) {
            numbers.append(cell.getId()).append(cell.getNumber());
            assertNotNull(cell.getPathLayer().getStartPoint());
        }
        // palette in the order the colours first appear (the group keeps its first path last)
        assertEquals("b1c2d3a2", numbers.toString());
        // Cell a, fourth in the list, is the red one, and findColorIndex gives red the same number
        // 2 that the string above shows for it.
        assertEquals(RED, (int) group.getBrushes().get(3).getNumColor().getColor());
        assertEquals(4, group.findColorIndex(Color.WHITE, Color.BLACK));
        assertEquals(2, group.findColorIndex(RED, Color.BLACK));
    }

    @Test
    public void twoPathsBeforeAGroupStillLoad() throws Exception {
        SvgDocument doc = load("M 0,0 H 10 V 10 Z", "M 20,0 H 30 V 10 Z");
        assertNotNull(doc);
        // The line inside the trailing group is not counted, only the two top-level paths.
        assertEquals(2, doc.getPathCount());
        assertEquals(1, doc.getGroups().size());
    }

    @Test
    public void pathCommandsFollowTheSvgRules() throws Exception {
        SvgDocument doc = load(
                "m 10,20 30,0 0,40 z",                         // pairs after m are lines
                "M 10,10 h 10 v 10 z m 20,0 l 10,0 l 0,10 z",  // after z the pen is back at the start
                "M 0,0 C 0,10 10,10 10,0 c 0,10 10,10 10,0 V 5 H -5 L 0,0");
        // addPath keeps the first path last
        Region triangle = new Region();
        triangle.setPath(doc.getPaths().get(2).path, new Region(0, 0, 100, 100));
        assertTrue(triangle.contains(35, 30));
        // Index 0 is the second path. It runs from 10,10 to 20,20, then z returns the pen to
        // 10,10, m 20,0 moves to 30,10, and the lines reach 40,10 and 40,20, giving 10..40 by
        // 10..20.
        assertEquals(new RectF(10, 10, 40, 20), bounds(doc, 0));
        RectF curves = bounds(doc, 1);
        assertEquals(-5f, curves.left, 0.01f);
        assertEquals(20f, curves.right, 0.01f);
        // Both curves peak at y 7.5, yet the bottom is 10, the control points' y, so these bounds
        // enclose the control points.
        assertEquals(10f, curves.bottom, 0.01f);
        assertEquals(80.0, doc.getHeight(), 0);
    }

    @Test
    public void relativeCoordinatesRoundHalfUpToTwoPlaces() throws Exception {
        // 1.005 comes out as 1.01, not 1.00.
        assertEquals(1.01f, bounds(load("M 0,0 h 1.005 v 1 z"), 0).right, 0.0001f);
    }

    @Test
    public void fillsParseColorDoesNotKnowLeaveNoColourAndAFillCanBeCleared() throws Exception {
        SvgDocument doc = GameFixture.load("<svg><path style=\"fill:url(#shade)\" d=\"M 0,0 H 10 V 10 Z\"/>"
                + "<path style=\"fill:rgb(255,0,0)\" d=\"M 0,0 H 10 V 10 Z\"/></svg>");
        assertNull(doc.getPaths().get(0).getStyle().getFillColor());
        SvgStyle style = doc.getPaths().get(1).getStyle();
        // Color.parseColor accepts neither url() nor rgb(), so both fills are left null instead of
        // failing the load.
        assertNull(style.getFillColor());
        style.setFillColor(RED);
        style.setFillColor(null);
        assertNull(style.getFillColor());
    }

    @Test
    public void unsupportedCommandsOrMissingFilesDoNotLoad() throws Exception {
        // A single unsupported command (Q) makes the whole load return null rather than a partial
        // document.
        assertNull(load("M 0,0 Q 5,5 10,0"));
        assertNull(new SvgLoader().load(org.robolectric.RuntimeEnvironment.getApplication(), "contur_404.svg"));
    }

    @Test
    public void routeFollowsTheOutlineAndNumbersADotAtEachJump() throws Exception {
        SvgDocument doc = load("M 0,0 H 40 V 40", "M 60,40 H 90 V 41");
        // Path b comes first although the start point is 0,0. After b ends near 90,40, the route
        // enters a at 40,40 and walks it back to 0,0.
        SegmentList route = SvgLoader.createObjects(doc, "", new Point2(0f, 0f), 5f);
        StringBuilder dots = new StringBuilder();
        for (int i = 0; i < route.size(); i++) {
            if (route.get(i) instanceof MarkedSegment) {
                Point2 c = ((MarkedSegment) route.get(i)).getCenter();
                dots.append(route.get(i).getLabel()).append('@').append(Math.round(c.getX())).append(',')
                        .append(Math.round(c.getY())).append(' ');
            }
        }
        // paths in document order (the first one last); the 1-unit V 41 is too short to join;
        // each jump of more than 5 units starts at a new dot
        assertEquals("1@60,40 2@90,40 3@40,40 4@40,0 5@0,0 ", dots.toString());
        assertEquals(2, route.findNextIndex(1));
        // Past the end there is no next index, which findNextIndex reports as -1.
        assertEquals(-1, route.findNextIndex(route.size()));
        // 89,41 is about 1.4 units from the dot at 90,40 and resolves to that dot's MarkedSegment.
        assertTrue(route.findSegment(new Point2(89f, 41f), null) instanceof MarkedSegment);
    }

    @Test
    public void aRouteThatRanOutOfSegmentsAddsNoMore() {
        SegmentList taken = new SegmentList();
        LineSegment line = new LineSegment(new Point2(0f, 0f), new Point2(10f, 0f));
        line.setMarked(true);
        taken.add(line);
        SegmentList next = new SegmentList();
        next.add(new LineSegment(new Point2(20f, 0f), new Point2(30f, 0f)));
        SegmentList route = new SegmentList();
        // A list whose only segment is already marked yields no end point. A null start then makes
        // buildObjects return null without adding anything to the route.
        Point2 end = SvgLoader.buildObjects(taken, new Point2(0f, 0f), 5f, route);
        assertNull(end);
        assertNull(SvgLoader.buildObjects(next, end, 5f, route));
        assertEquals(0, route.size());
    }

    @Test
    public void fillConturTakesEachCellsColourFromThePicture() throws Exception {
        SvgDocument doc = GameFixture.load(GameFixture.SVG);
        // With a uniformly blue bitmap, every cell's fill must become BLUE whatever pixel it
        // samples. Paths named contur are left out.
        Bitmap picture = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        picture.eraseColor(BLUE);
        SvgConturHelper.fillContur(doc, picture);
        for (Object path : doc.getPathsExcluding("contur")) {
            assertEquals(BLUE, (int) ((SvgPath) path).getStyle().getFillColor());
        }
    }
}
