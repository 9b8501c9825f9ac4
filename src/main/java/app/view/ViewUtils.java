/*
 * Static helpers for views: a visibility flag, progress bar tinting, reads of screen density and
 * font scale, a blocking sleep, a version label and a zero test.
 */
package app.view;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;

import com.dravera.belsario.R;

import java.util.concurrent.TimeUnit;

public abstract class ViewUtils
{
    /*
    ============================================================================================================
    Public Util Methods
    ============================================================================================================
    */
    public static int toVisibility(boolean visible) {
        // GONE is used rather than INVISIBLE, so a hidden view also gives up its space in the
        // layout.
        return visible ? View.VISIBLE : View.GONE;
    }

    public static void tintProgressBar( ProgressBar loading, int primaryColor )
    {
        int color = ContextCompat.getColor(loading.getContext(), R.color.colorAccent);
        // The cast requires the progress drawable to be a LayerDrawable; any other type throws
        // ClassCastException.
        LayerDrawable progBarDrawable = ( LayerDrawable )loading.getProgressDrawable();
        Drawable background = progBarDrawable.findDrawableByLayerId(android.R.id.background); //android.R.id.background
        Drawable progress = progBarDrawable.findDrawableByLayerId(android.R.id.progress); //android.R.id.progress
        // SRC_ATOP keeps each layer's alpha shape but replaces its colour, so the progress layer
        // takes primaryColor and the track turns light gray.
        progress.setColorFilter( primaryColor, PorterDuff.Mode.SRC_ATOP);
        background.setColorFilter( Color.LTGRAY, PorterDuff.Mode.SRC_ATOP);
    }

    public static int getDensityDpi(Context context)
    {
        return context.getResources().getDisplayMetrics().densityDpi;
    }
    public static float dpToPx(Context context, float valueInDp)
    {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // density is the scale factor against 160 dpi; for example, 40dp at density 3.0 gives 120
        // px.
        return valueInDp * metrics.density;
    }

    public static float getFontScale(Context context)
    {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        // fontScale is the user's text size setting as a multiplier, where 1.0 is the default
        // size.
        return configuration.fontScale;
    }

    public static void sleepMillis(int millis) {
        try
        {
            TimeUnit.MILLISECONDS.sleep(millis);
        } catch (InterruptedException e)
        {
            // Setting the interrupt flag again after catching lets code further up still see that
            // the thread was interrupted; the sleep ends early.
            e.printStackTrace();
            Thread.currentThread().interrupt();
        }
    }

    public static String getVersionName()
    {
        // Joins the version name and the build number in the form "name (number)".
        return String.format( "%s (%d)", "1.11.2", 59 );
    }


    public static boolean isZero(int value) {
        return value == 0;
    }

}
