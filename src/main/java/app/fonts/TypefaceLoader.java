/*
 * Fetches a font family from a font provider, turns it into a Typeface and caches successes in a
 * 16-entry LRU keyed by request identifier and style. loadTypeface is the blocking core shared by
 * both entry points. requestFontAsync queues it on an executor and merges concurrent requests for
 * the same key into one load by parking their callbacks in pendingCallbacks under lock.
 * requestFontWithTimeout runs it on the calling thread or waits on fontExecutor up to a timeout.
 * Every outcome reaches the caller as a TypefaceResult whose code is 0 on success or a
 * FontRequestCallback failure reason.
 */
package app.fonts;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Process;

import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

import androidx.collection.LruCache;
import androidx.collection.SimpleArrayMap;
import androidx.core.graphics.TypefaceCompat;
import androidx.core.provider.FontRequest;
import androidx.core.provider.FontsContractCompat.FontFamilyResult;
import androidx.core.provider.FontsContractCompat.FontInfo;
import androidx.core.provider.FontsContractCompat.FontRequestCallback;
import androidx.core.util.Consumer;

abstract class TypefaceLoader {

    /**
     * Carries either a loaded typeface with code 0 or a null typeface with a failure code.
     */
    static final class TypefaceResult {
        final Typeface typeface;
        // 0 means success, any other value is a failure code
        final int resultCode;

        TypefaceResult(final Typeface typeface) {
            this.typeface = typeface;
            this.resultCode = 0;
        }

        TypefaceResult(final int result) {
            this.typeface = null;
            this.resultCode = result;
        }

        boolean isSuccess() {
            return this.resultCode == 0;
        }
    }

    // const vars
    /**
     * LruCache for storing the loaded Typefaces
     */
    static final LruCache<String, Typeface> typefaceCache =
            new LruCache<>(16);

    /** Background executor used for loading fonts. */
    private static final ExecutorService fontExecutor =
            FontExecutors.createExecutor("fonts-androidx", Process.THREAD_PRIORITY_BACKGROUND,
                    FontExecutors.DEFAULT_TIMEOUT_MILLIS);

    /** Monitor for synchronizing loads */
    static final Object lock = new Object();

    /**
     * Result callbacks for async loads.
     */
    static final SimpleArrayMap<String,
            ArrayList<Consumer<TypefaceResult>>> pendingCallbacks =
            new SimpleArrayMap<>();


    /**
     * Keeps styles of the same request apart: identifier "X" with style 2 gives the key "X-2".
     */
    private static String createCacheKey(final FontRequest request, final int style) {
        return new StringBuilder().append(request.getIdentifier()).append("-").append(style).toString();
    }

    // Maps the provider status and the per-font codes to a single result code; 0 means success.
    private static int getResultCode(final FontFamilyResult providerResult) {
        final int resultCode;

        // A status other than OK never looks at the fonts. With STATUS_OK the first font with a
        // nonzero code decides: a negative code becomes FAIL_REASON_FONT_LOAD_ERROR and a positive
        // one is returned unchanged, so codes [0, 3, -1] yield 3.
        switch(providerResult.getStatusCode()) {
            case FontFamilyResult.STATUS_OK:
                final FontInfo[] fonts = providerResult.getFonts();
                if (fonts != null && fonts.length != 0) {
                    resultCode = 0;
                    for (final FontInfo font : fonts) {
                        final int fontResultCode = font.getResultCode();
                        if (fontResultCode != 0) {
                            if (fontResultCode < 0) {
                                return FontRequestCallback.FAIL_REASON_FONT_LOAD_ERROR;
                            }
                            return fontResultCode;
                        }
                    }
                } else {
                    return FontRequestCallback.FAIL_REASON_FONT_NOT_FOUND;
                }
                // Reached only when every font reported 0, which leaves resultCode at 0.
                break;
            case FontFamilyResult.STATUS_WRONG_CERTIFICATES:
                resultCode = FontRequestCallback.FAIL_REASON_WRONG_CERTIFICATES;
                break;
            default:
                resultCode = FontRequestCallback.FAIL_REASON_FONT_LOAD_ERROR;
                break;
        }

        return resultCode;
    }

    /**
     * Given a {@link FontRequest}, fetches a {@link Typeface} and blocks until it is loaded,
     * or fails to load.
     */
    static TypefaceResult loadTypeface(final String cacheKey,
            final Context context, final FontRequest request, final int style) {
        // Checked again here because this can run on the executor after another load for the same
        // key has already filled the cache.
        final Typeface cached = typefaceCache.get(cacheKey);
        if (cached != null) {
            return new TypefaceResult(cached);
        }

        try {
            // Blocks the current thread on the provider; a NameNotFoundException from this fetch
            // is mapped to FAIL_REASON_PROVIDER_NOT_FOUND below, and other exceptions propagate to
            // the caller.
            final FontFamilyResult providerResult = FontProvider.fetchFonts(context, request, null);
            final int resultCode = getResultCode(providerResult);
            if (resultCode != 0) {
                return new TypefaceResult(resultCode);
            }

            final Typeface typeface = TypefaceCompat.createFromFontInfo(context,
                    null, providerResult.getFonts(), style);
            if (typeface == null) {
                return new TypefaceResult(FontRequestCallback.FAIL_REASON_FONT_LOAD_ERROR);
            }

            // Only successful typefaces are cached, so a failed key is fetched again on the next
            // request.
            typefaceCache.put(cacheKey, typeface);

            return new TypefaceResult(typeface);
        } catch (final PackageManager.NameNotFoundException e) {
            return new TypefaceResult(FontRequestCallback.FAIL_REASON_PROVIDER_NOT_FOUND);
        }
    }

    /**
     * Load a {@link Typeface} asynchronously
     */
    static Typeface requestFontAsync(final Context context,
            final FontRequest request, final int style, final Executor executor,
            final FontCallback callback) {
        final String cacheKey = createCacheKey(request, style);
        // On a cache hit the callback runs synchronously on the calling thread before the typeface
        // is returned; otherwise the method returns null and the result arrives later.
        final Typeface cached = typefaceCache.get(cacheKey);
        if (cached != null) {
            callback.onTypefaceResult(new TypefaceResult(cached));
            return cached;
        }

        final Consumer<TypefaceResult> newCallback = new Consumer<TypefaceResult>() {
            @Override
            public void accept(final TypefaceResult result) {
                TypefaceResult typefaceResult = result;
                // A null result comes from CallbackRunnable when the load threw an Exception; it
                // becomes a load-error result so callers never receive null.
                if (result == null) {
                    typefaceResult = new TypefaceResult(FontRequestCallback.FAIL_REASON_FONT_LOAD_ERROR);
                }
                callback.onTypefaceResult(typefaceResult);
            }
        };

        synchronized (lock) {
            final ArrayList<Consumer<TypefaceResult>> callbacks = pendingCallbacks.get(cacheKey);

            // A load for this key is already in flight, so this request only joins its callback
            // list and starts no second load.
            if (callbacks != null) {
                callbacks.add(newCallback);
                return null;
            }

            final ArrayList<Consumer<TypefaceResult>> newCallbacks = new ArrayList<>();
            newCallbacks.add(newCallback);
            pendingCallbacks.put(cacheKey, newCallbacks);
        }

        final Callable<TypefaceResult> callable = new Callable<TypefaceResult>() {
            @Override
            public TypefaceResult call() {
                try {
                    // Catching Throwable here means failures normally reach reply as a result
                    // rather than as null.
                    return loadTypeface(cacheKey, context, request, style);
                } catch(final Throwable t) {
                    return new TypefaceResult(FontRequestCallback.FAIL_REASON_FONT_LOAD_ERROR);
                }
            }
        };

        final Consumer<TypefaceResult> reply = new Consumer<TypefaceResult>() {
            @Override
            public void accept(final TypefaceResult result) {
                ArrayList<Consumer<TypefaceResult>> callbacks;
                // The list is removed under lock but invoked outside it, so callbacks can start
                // new requests for the same key, and those begin a fresh load instead of joining
                // this finished one.
                synchronized (lock) {
                    callbacks = pendingCallbacks.get(cacheKey);
                    // Guards against the list having already been removed for this key.
                    if (callbacks == null) {
                        return;
                    }

                    pendingCallbacks.remove(cacheKey);
                }

                // call all pending callbacks.
                for (int i = 0; i < callbacks.size(); ++i) {
                    callbacks.get(i).accept(result);
                }
            }
        };

        // Reply runs on the handler thread, not the executor, so every callback gathered for the
        // key is delivered there.
        FontExecutors.executeWithCallback((executor == null) ? fontExecutor : executor,
                callable, reply);
        return null;
    }

    /**
     * Load a {@link Typeface} synchronously with a timeout.
     */
    static Typeface requestFontWithTimeout(final Context context,
            final FontRequest request, final FontCallback callback,
            final int style, final int timeout) {
        final String cacheKey = createCacheKey(request, style);
        Typeface cached = typefaceCache.get(cacheKey);
        if (cached != null) {
            callback.onTypefaceResult(new TypefaceResult(cached));
            return cached;
        }

        // fast-paths for infinite timeout
        if (timeout == -1) {
            // Loads on the calling thread with no executor and no time limit.
            final TypefaceResult typefaceResult = loadTypeface(cacheKey, context, request, style);
            callback.onTypefaceResult(typefaceResult);
            return typefaceResult.typeface;
        }

        final Callable<TypefaceResult> callable = new Callable<TypefaceResult>() {
            @Override
            public TypefaceResult call() {
                return loadTypeface(cacheKey, context, request, style);
            }
        };

        try {
            // Shares the single-thread fontExecutor with any async loads that used it, so queued
            // work counts against the timeout. An exception thrown by loadTypeface arrives as
            // RuntimeException and skips the callback.
            final TypefaceResult result = FontExecutors.submitAndWait(fontExecutor, callable, timeout);
            callback.onTypefaceResult(result);
            return result.typeface;
        } catch(final InterruptedException e) {
            // Reached on a timeout or a real interrupt; the callback gets a load error and null is
            // returned.
            callback.onTypefaceResult(new TypefaceResult(FontRequestCallback.FAIL_REASON_FONT_LOAD_ERROR));
            return null;
        }
    }

}
