/*
 * Runs TypefaceLoader against a fake font provider that setUp registers in Robolectric's package
 * manager under test.fonts, with the package signed by the same certificate bytes that every
 * request carries. The tests cover an async load that completes off the main thread and is then
 * served from the cache, blocking requests that meet three kinds of provider failure, and an async
 * request for an unknown provider whose failure is posted to the main looper. Results reach the
 * tests only through the callback, which appends them to a list.
 */
package app.fonts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import androidx.core.provider.FontRequest;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TypefaceLoaderTest {
    private static final String AUTHORITY = "test.fonts";
    /**
     * These bytes go both into the package signature in setUp and into each request's certificate
     * list, so the two match.
     */
    private static final byte[] CERT = {1, 2, 3};
    /** Result code the fake provider gives its one font; 0 serves a real font file. */
    static int fontResultCode;

    /** A font provider as the platform contract describes it: one row per font, files by id. */
    public static class FakeFontProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The cursor has exactly the requested columns, and only the query argument name=Clock
            // gets a row, so any other query finds no font.
            MatrixCursor cursor = new MatrixCursor(projection);
            if ("name=Clock".equals(args[0])) {
                List<Object> row = new ArrayList<>();
                for (String column : projection) {
                    // result_code takes the current fontResultCode and font_weight gets 400; every
                    // other column, the file id among them, gets 0.
                    row.add(column.equals("result_code") ? fontResultCode : column.equals("font_weight") ? 400 : 0);
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) {
            // The bundled test font is copied to a temporary file because
            // ParcelFileDescriptor.open takes a File; any failure here comes out as a
            // RuntimeException.
            try (InputStream in = getClass().getClassLoader().getResourceAsStream("fonts/AndroidClock.ttf")) {
                File file = File.createTempFile("font", ".ttf");
                file.deleteOnExit();
                Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private Context context;
    private final List<TypefaceLoader.TypefaceResult> results = new ArrayList<>();
    private final FontCallback callback = results::add;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // The cache is reached statically, so it is emptied to keep a typeface loaded by one test
        // from answering another.
        TypefaceLoader.typefaceCache.evictAll();
        fontResultCode = 0;
        ProviderInfo info = new ProviderInfo();
        info.authority = AUTHORITY;
        info.packageName = context.getPackageName();
        info.name = FakeFontProvider.class.getName();
        // The provider info lets the package manager resolve the authority, and
        // setupContentProvider creates the instance that answers for it.
        shadowOf(context.getPackageManager()).addOrUpdateProvider(info);
        Robolectric.setupContentProvider(FakeFontProvider.class, AUTHORITY);
        PackageInfo pkg = shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName());
        pkg.signatures = new Signature[] {new Signature(CERT)};
    }

    private static FontRequest request(String authority, String query) {
        return new FontRequest(authority, RuntimeEnvironment.getApplication().getPackageName(), query,
                Collections.singletonList(Collections.singletonList(CERT)));
    }

    @Test
    public void asyncRequestLoadsFontOnWorkerAndThenServesItFromCache() {
        FontRequest req = request(AUTHORITY, "name=Clock");
        // Nothing is cached yet, so the call returns null and the typeface arrives later through
        // the callback.
        assertNull(TypefaceLoader.requestFontAsync(context, req, Typeface.NORMAL, null, callback));
        // Up to 100 rounds each advance the main looper by 50 ms and sleep 20 ms of real time,
        // giving the worker about 2 seconds to post its result.
        for (int i = 0; i < 100 && results.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        assertEquals(1, results.size());
        assertEquals(0, results.get(0).resultCode);
        Typeface loaded = results.get(0).typeface;
        assertNotNull(loaded);

        // The second request finds the typeface in the cache: it returns the same object and still
        // reports it through the callback, making two results.
        assertSame(loaded, TypefaceLoader.requestFontAsync(context, req, Typeface.NORMAL, null, callback));
        assertEquals(2, results.size());
    }

    @Test
    public void blockingRequestsReportProviderErrors() {
        // no such provider: the package lookup fails
        TypefaceLoader.requestFontWithTimeout(context, request("no.such.fonts", "name=Clock"), callback, Typeface.NORMAL, -1);
        // the provider knows no font by that name
        TypefaceLoader.requestFontWithTimeout(context, request(AUTHORITY, "name=None"), callback, Typeface.NORMAL, 5000);
        // the provider's font is unavailable: its positive code is passed on
        fontResultCode = 3;
        TypefaceLoader.requestFontWithTimeout(context, request(AUTHORITY, "name=Clock"), callback, Typeface.NORMAL, 5000);
        // No looper is run here, so each blocking call has delivered its result before returning,
        // and the codes stand in call order.
        assertEquals(Arrays.asList(-1, 1, 3), Arrays.asList(results.get(0).resultCode,
                results.get(1).resultCode, results.get(2).resultCode));
    }

    @Test
    public void asyncRequestForMissingProviderPostsNameNotFound() {
        // Runnable::run does the work on the calling thread, yet the failure is posted to the main
        // looper, so nothing arrives until idle() runs it.
        assertNull(TypefaceLoader.requestFontAsync(context, request("no.such.fonts", "q"),
                Typeface.BOLD, Runnable::run, callback));
        assertEquals(0, results.size());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(-1, results.get(0).resultCode);
        assertNull(results.get(0).typeface);
    }
}
