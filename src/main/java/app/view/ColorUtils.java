package app.view;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.Random;

public abstract class ColorUtils
{
/*
    ============================================================================================================
    Public Static Class Constants
    ============================================================================================================
    */
    public static final int COLOR_LIGTH_GRAY = Color.rgb(244, 244, 244);
    public static final int COLOR_LAVENDER   = Color.rgb(221, 223, 255);
    public static final int COLOR_GREEN      = Color.rgb(84, 141, 80);
    public static final int COLOR_BROWN      = Color.rgb(156, 67, 65);
    public static final int COLOR_ORANGE     = Color.rgb(255, 128, 0);
    public static final int COLOR_TEAL       = Color.rgb(16, 190, 159);
    public static final int COLOR_SLATE_PURPLE = Color.rgb( 139, 131, 194 );
    public static final int COLOR_INDIGO     = Color.rgb(64, 49, 164);
    public static final int COLOR_PEACH      = Color.rgb(254, 184, 167);
    public static final int COLOR_LIME       = Color.rgb(220, 247, 68);

/*
    ============================================================================================================
    Utility Methods
    ============================================================================================================
    */
    /**
     * Combine two colors
     * @return The combination of two colors, mixed evenly
     */
    public static int mixColors( int color0, int color1 )
    {
        // Channel values are already 0..255, so the abs calls never change them.
        int r0 = Math.abs( Color.red( color0 ) );
        int g0 = Math.abs( Color.green( color0 ) );
        int b0 = Math.abs( Color.blue( color0 ) );
        int r1 = Math.abs( Color.red( color1 ) );
        int g1 = Math.abs( Color.green( color1 ) );
        int b1 = Math.abs( Color.blue( color1 ) );

        // Integer halving rounds down, so mixing 255 and 0 gives 127, and mixing any color with
        // itself returns it unchanged.
        int rm = ( r0 + r1 ) / 2;
        int gm = ( g0 + g1 ) / 2;
        int bm = ( b0 + b1 ) / 2;

        // Alpha is dropped: Color.rgb always yields an opaque color, whatever the inputs' alpha
        // was.
        return Color.rgb( rm, gm, bm );
    }

    public static int blendWithPixel( int centerPixel, Bitmap map, int neighborX, int neighborY )
    {
        // Mixes the center pixel with a neighbor; coordinates off the bitmap are clamped to its
        // edge rather than failing.
        return ColorUtils.mixColors( centerPixel, ColorUtils.getPixelClamped( map, neighborX, neighborY ) );
    }

    /**
     * Gives a color with pseudo-random values.
     */
    public static int randomColor()
    {
        Random random = new Random();
        // nextInt(255) returns 0..254, so a channel never reaches 255; Math.round on an int
        // changes nothing.
        return Color.rgb(
                Math.round( random.nextInt(255) ),
                Math.round( random.nextInt(255) ),
                Math.round( random.nextInt(255) ));
    }


    /**
     * Determine how much difference between color 0 and color 1.
     * Value does not correspond specifically to perception of difference.
     */
    public static int colorDistance( int color0, int color1 )
    {
        // Equal colors short-circuit to 0, including alpha; colors differing only in alpha reach
        // the sum below and also give 0.
        if ( color0 == color1 )
        {
            return 0;
        }
        int r0 = Color.red( color0 );
        int g0 = Color.green( color0 );
        int b0 = Color.blue( color0 );
        int r1 = Color.red( color1 );
        int g1 = Color.green( color1 );
        int b1 = Color.blue( color1 );
        // Manhattan distance over RGB, alpha ignored, range 0..765; for example (10,20,30) against
        // (40,20,0) gives 30+0+30 = 60.
        return Math.abs( r0 - r1 ) + Math.abs( g0 - g1 ) + Math.abs( b0 - b1 );
    }


    /**
     * Gets a pixel from a specified point in an image, clamping coordinates to min and max values.
     * @return Color value of the pixel at specified coordinates.
     */
    public static int getPixelClamped(Bitmap map, int x, int y)
    {
        // A null bitmap yields 0, which is fully transparent black, not an exception.
        if ( map == null )
        {
            return 0;
        }
        if (x < 0)
        {
            x = 0;
        }
        // Checked after the low clamp, so an empty bitmap would end at -1 and getPixel would
        // throw.
        if (x >= map.getWidth())
        {
            x = map.getWidth() - 1;
        }
        if (y < 0)
        {
            y = 0;
        }
        if (y >= map.getHeight())
        {
            y = map.getHeight() - 1;
        }
        // Out-of-range coordinates read the nearest edge pixel, so (-5, 3) on a 10x10 bitmap reads
        // (0, 3).
        return map.getPixel(x, y);
    }

    /**
     * Converts an integer value to Hexadecimal equivalent in String form.
     * @return Hexadecimal equivalent in String form of integer value
     */
    public static String toHexString( int value )
    {
        // Negative values keep a leading minus, so -1 gives "-1", not "FFFFFFFF"; there is no zero
        // padding, so 10 gives "A".
        String v = Integer.toString( value, 16 );
        return v != null ? v.toUpperCase() : "";
    }
}
