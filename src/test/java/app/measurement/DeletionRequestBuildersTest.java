/*
 * Checks that the builder from DeletionRequestBuilders.newBuilder carries the origin URIs and the
 * deletion mode it is given into the built DeletionRequest, and that each call makes a new
 * builder.
 */
package app.measurement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import android.adservices.measurement.DeletionRequest;
import android.app.Application;
import android.net.Uri;
import java.util.Collections;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeletionRequestBuildersTest {

    @Test
    public void newBuilderBuildsARequestAndIsFreshEachCall() {
        DeletionRequest request = DeletionRequestBuilders.newBuilder()
                .setOriginUris(Collections.singletonList(Uri.parse("https://example.com")))
                .setDeletionMode(DeletionRequest.DELETION_MODE_EXCLUDE_INTERNAL_DATA)
                .build();
        assertEquals(Collections.singletonList(Uri.parse("https://example.com")), request.getOriginUris());
        assertEquals(DeletionRequest.DELETION_MODE_EXCLUDE_INTERNAL_DATA, request.getDeletionMode());
        // Two calls in a row must give two distinct objects, so no builder is shared between
        // callers.
        assertNotSame(DeletionRequestBuilders.newBuilder(), DeletionRequestBuilders.newBuilder());
    }
}
