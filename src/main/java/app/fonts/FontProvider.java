/*
 * Static wrapper that forwards a font request to FontsContractCompat.fetchFonts, putting the
 * cancellation signal before the request as that method expects.
 */
package app.fonts;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.CancellationSignal;

import androidx.core.provider.FontRequest;
import androidx.core.provider.FontsContractCompat;
import androidx.core.provider.FontsContractCompat.FontFamilyResult;

abstract class FontProvider {

    /**
     * Asks the request's font provider for the fonts it names.
     */
    static FontFamilyResult fetchFonts(final Context context, final FontRequest request,
            final CancellationSignal cancellationSignal) throws PackageManager.NameNotFoundException {
        // A provider package that cannot be found reaches the caller as NameNotFoundException.
        return FontsContractCompat.fetchFonts(context, cancellationSignal, request);
    }
}
