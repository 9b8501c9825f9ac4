/*
 * Checks PathPointFinder's densest mode on a 100 by 100 square sampled every 10 units, after one
 * point at the origin has been added; the best point it reports is (30,30), to within 0.01.
 */
package app.util;

import static org.junit.Assert.assertEquals;

import android.graphics.Path;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PathPointFinderTest {

    @Test
    public void densestPointIsTheFirstSampleWhoseWholeNeighbourhoodIsInside() {
        Path square = new Path();
        // The square runs clockwise from (0,0) to (100,100).
        square.addRect(0, 0, 100, 100, Path.Direction.CW);
        PathPointFinder finder = new PathPointFinder();
        finder.addPoint(new Point2(0f, 0f));
        // samples every 10 units, inside from 10 to 80; the 5x5 window round (30,30) is the first
        // one fully inside
        finder.findBestPoint(square, PathPointFinder.MODE_DENSEST, 10);
        assertEquals(30f, finder.getX(), 0.01f);
        assertEquals(30f, finder.getY(), 0.01f);
    }
}
