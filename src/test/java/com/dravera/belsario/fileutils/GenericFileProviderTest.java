/*
 * Checks the app's FileProvider authority under Robolectric. A file written into the files
 * directory gets a content URI under the files path, and the content resolver opens it back to the
 * same text. A file in the cache directory is refused.
 */
package com.dravera.belsario.fileutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.app.Application;
import android.content.Context;
import android.net.Uri;
import androidx.core.content.FileProvider;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GenericFileProviderTest {
    private static final String AUTHORITY = "com.dravera.belsario.fileprovider";

    @Test
    public void fileInTheFilesFolderGetsAContentAddressThatOpensAndOthersAreRefused() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File file = new File(context.getFilesDir(), "share.txt");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Written and read back as UTF-8 explicitly, so the comparison does not depend on the
            // platform's default charset.
            out.write("shared".getBytes("UTF-8"));
        }
        Uri uri = FileProvider.getUriForFile(context, AUTHORITY, file);
        // The URI is the authority, then the root's name (files), then the path relative to
        // getFilesDir().
        assertEquals("content://" + AUTHORITY + "/files/share.txt", uri.toString());
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            assertEquals("shared", new String(in.readAllBytes(), "UTF-8"));
        }
        // only the files folder is shared (FileProvider keeps its roots per process, so one test)
        File outside = new File(context.getCacheDir(), "x.txt");
        // getCacheDir() sits under no root that this authority shares, so getUriForFile throws
        // instead of returning a URI.
        assertThrows(IllegalArgumentException.class, () -> FileProvider.getUriForFile(context, AUTHORITY, outside));
    }
}
