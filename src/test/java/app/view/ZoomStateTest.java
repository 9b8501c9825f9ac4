package app.view;

import static org.junit.Assert.assertEquals;

import app.util.Point2;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZoomStateTest {

    @Test
    public void resetToFitCentresTheImageAndMapsBothWays() {
        ZoomState zoom = new ZoomState();
        zoom.setViewWidth(400);
        zoom.setViewHeight(300);
        zoom.setImageWidth(100);
        zoom.setImageHeight(100);
        zoom.setFitScale(2f);
        zoom.resetToFit();

        Point2 corner = zoom.mapCoords(0, 0);
        assertEquals(100f, corner.getXValue(), 0.01f);
        assertEquals(50f, corner.getYValue(), 0.01f);
        Point2 back = zoom.unmapPoint(300, 250);
        assertEquals(100f, back.getXValue(), 0.01f);
        assertEquals(100f, back.getYValue(), 0.01f);
    }
}
