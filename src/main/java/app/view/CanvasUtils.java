/*
 * Static drawing helpers for a zoomable image view. They build Paths for polygons and line bands,
 * draw text and comic-style label bubbles at positions taken from a ZoomState, draw a debug
 * overlay of that state, and turn drawable resources into bitmaps. drawMappedText maps image
 * coordinates through the ZoomState matrix itself, while drawLabelBubble expects coordinates that
 * are already in view space. Nothing is kept between calls; each method creates its own Paint and
 * Path objects.
 */
package app.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import app.util.GeometryUtils;
import app.util.Point2;

/**
 * Drawing helpers for paths, labels and debug output.
 */
public abstract class CanvasUtils
{
    /*
        ============================================================================================================
        Public Static Methods
        ============================================================================================================
        */
    /**
     * Builds the path of a regular polygon centered on (cx, cy) with radius r.
     *
     * @param sides How many sides the polygon contains
     * @return (x, y) values contained by polygon
     */
    public static Path polygonPath(float cx, float cy, float r, int sides)
    {
        // The Path is returned empty when sides is 2 or fewer, so callers still get a non-null
        // Path.
        Path path = new Path();

        if (sides > 2)
        {
            // Angle step in radians between vertices; vertex i lies at angle i * a on the circle
            // of radius r. For sides = 4 and r = 10 around (0, 0), the vertices are about (10, 0),
            // (0, 10), (-10, 0) and (0, -10).
            float a = 2f * (float) Math.PI / sides;
            // The first vertex is at angle 0, the rightmost point of the circle, so the loop
            // starts at i = 1 to avoid adding it twice.
            path.moveTo(cx + r, cy);

            for (int i = 1; i < sides; i++)
            {
                //clockwise
                float x = r * (float) Math.cos(i * a);
                float y = r * (float) Math.sin(i * a);


                path.lineTo(cx + x, cy + y);
            }
            // close() adds the last edge back to the first vertex.
            path.close();
        }
        return path;
    }

    /**
     * Builds a four-sided band around the segment from (x0, y0) to (x1, y1). Each end is offset by
     * arrowSize along the two directions 90 degrees either side of the angle returned for the
     * line.
     */
    public static Path arrowPath(float x0, float y0, float x1, float y1, float arrowSize)
    {
        //angle at line from pixels
        double angle = GeometryUtils.angle( x0, y0, x1, y1 );

        //perp up/down relative to angle of line
        double perpAngleUp   = angle - Math.toRadians( 90 );
        double perpAngleDown = angle + Math.toRadians( 90 );

        // The two offset vectors have length arrowSize; the down offset is the negation of the up
        // offset, because the two angles differ by 180 degrees.
        float yUp   = ( float )( arrowSize * Math.sin( perpAngleUp ) );
        float xUp   = ( float )( arrowSize * Math.cos( perpAngleUp ) );
        float yDown = ( float )( arrowSize * Math.sin( perpAngleDown ) );
        float xDown = ( float )( arrowSize * Math.cos( perpAngleDown ) );

        Path arrow = new Path();
        arrow.moveTo(x0 + xUp, y0 + yUp );  //top
        arrow.lineTo(x1 + xUp, y1 + yUp );  //goes to the left-facing line
        arrow.lineTo(x1 + xDown, y1 + yDown);  //right facing line
        arrow.lineTo(x0 + xDown, y0 + yDown);  //bottom
        // Going back to the first corner with lineTo finishes the outline.
        arrow.lineTo(x0 + xUp, y0 + yUp);      //top
        return arrow;
    }


    /**
     * Draws ZoomState values over the canvas for debugging. The text rows stack upward from the
     * bottom of the canvas, 40 pixels apart, between 340 and 500 pixels above it. The focus point
     * is drawn in green and the image origin in blue, each with a line from the canvas origin. A
     * null regionId prints as null.
     */
    public static void drawDebugInfo(Canvas canvas, ZoomState convert, Integer regionId)
    {
        Paint markerPaint = new Paint();
        markerPaint.setColor( Color.GREEN );
        markerPaint.setStyle( Paint.Style.FILL_AND_STROKE );
        markerPaint.setStrokeWidth( 4 );
        markerPaint.setTextSize( 70 );

        Paint red = new Paint();
        red.setColor( Color.RED );
        red.setTextSize( 50 );

        int textOffsetY = 180;
        canvas.drawText( "canvasW = " + convert.getViewWidth() + ", canvasH = " + convert.getViewHeight(), 0, canvas.getHeight() - 160 - textOffsetY, red );
        canvas.drawText( "imgW = " + convert.getImageWidth() + ", imgH = " + convert.getImageHeight(), 0, canvas.getHeight() - 200 - textOffsetY, red );
        Point2 focus = convert.getFocus();
        canvas.drawCircle( focus.getXValue(), focus.getYValue(), 5, markerPaint );
        canvas.drawLine( 0, 0, focus.getXValue(), focus.getYValue(), markerPaint );
        String centString = Math.round( focus.getXValue() ) + ", " + Math.round( focus.getYValue() );
        canvas.drawText( "c = " + centString, focus.getXValue(), focus.getYValue(), markerPaint );

        //print state

        canvas.drawText( " s = " + convert.getScale() + ", centS = (" + centString + ")", 0, canvas.getHeight() - 240 - textOffsetY, red );

        // The same Paint is recoloured here, so everything drawn before this line stays green and
        // everything after it is blue.
        markerPaint.setColor( Color.BLUE );
        Point2 current = convert.getImageOrigin();
        canvas.drawLine( 0, 0, current.getXValue(), current.getYValue(), markerPaint );
        String currentString = Math.round( current.getXValue() ) + ", " + Math.round( current.getYValue() );
        canvas.drawText( currentString, current.getXValue(), current.getYValue() - 20, markerPaint );

        String panString = Math.round( convert.getPanX() ) + ", " + Math.round( convert.getPanY() );
        canvas.drawText( "current = (" + currentString + "), move = (" + panString + ")", 0, canvas.getHeight() - 280 - textOffsetY, red );
        canvas.drawText( "id = " + regionId, 0, canvas.getHeight() - 320 - textOffsetY, red );

        Point2 zero = convert.mapPoint( new Point2( 0, 0 ));
        String zeroString = "(" + Math.round( zero.getXValue() ) + ", " + Math.round( zero.getYValue() ) + ")";
        // The image's far corner mapped into view coordinates; its label is drawn 10 pixels to the
        // right of it and 10 pixels below.
        Point2 imgDim = convert.mapPoint( new Point2( convert.getImageWidth(), convert.getImageHeight() ));
        String dimString = "(" + Math.round( imgDim.getXValue() ) + ", " + Math.round( imgDim.getYValue() ) + ")";
        canvas.drawText( dimString, imgDim.getXValue() + 10, imgDim.getYValue() + 10, red );
    }

    /**
     * Draws text at a point mapped through the current transformation, if that point lies inside the view.
     */
    public static void drawMappedText( Canvas canvas, Paint paint, ZoomState convert, String label, float x, float y )
    {
        // mapPoints overwrites the array in place, turning image coordinates into view
        // coordinates.
        float[] textPadPoint = new float[] { x, y };
        convert.getMatrix().mapPoints( textPadPoint );
        float textPadX = textPadPoint[ 0 ];
        float textPadY = textPadPoint[ 1 ];

        // Points outside the view draw nothing; points exactly on an edge count as inside.
        if ( convert.contains( textPadX, textPadY ) )
        {
            // drawText places the baseline, so lowering it by a third of the text size roughly
            // centres the glyphs vertically on the point.
            canvas.drawText( label, textPadX, textPadY + ( paint.getTextSize() / 3f), paint );
        }
    }

    /**
     * Draw a comic-strip style bubble.
     */
    public static void drawLabelBubble(Context context, Canvas canvas, Bitmap middlePin, Paint paint, ZoomState convert, String label, int mappedUpperLeftX, int mappedUpperLeftY)
    {
        // Text width in pixels, truncated to int; it is used both to shift the bubble and to size
        // its background.
        int textLen = ( int ) paint.measureText( label );

        int viewWidth = convert.getViewWidth();
        int viewHeight = convert.getViewHeight();
        int horzMid = viewWidth / 2;
        int vertMid = viewHeight / 2;
        int adjustedTextX = mappedUpperLeftX;
        int adjustedTextY = mappedUpperLeftY;


        // Labels right of the horizontal middle grow leftward so they stay on screen. For example,
        // in a 1080-wide view a 200-pixel label at x = 800 starts at 600.
        if ( mappedUpperLeftX > horzMid )
        {
            adjustedTextX -= textLen;
        }
        // Labels in the upper half move down 40dp and labels in the lower half move up 10dp. A
        // point exactly on the vertical middle matches neither test and stays where it is.
        if ( mappedUpperLeftY < vertMid )
        {
            //  text beneath middlePin

            int textOffset = ( int )ViewUtils.dpToPx( context, 40 );
            adjustedTextY += textOffset;
        }
        if ( mappedUpperLeftY > vertMid )
        {
            //   text above middlePin

            int textOffset = ( int )ViewUtils.dpToPx( context, 10 );
            adjustedTextY -= textOffset;
        }

        //draw pin (if available)
        if ( middlePin != null )
        {
            canvas.drawBitmap( middlePin, adjustedTextX, adjustedTextY, paint );
        }

        //draw round rect behind text
        Paint white = new Paint();
        white.setColor( Color.WHITE );
        white.setStyle( Paint.Style.FILL_AND_STROKE );

        // The padding scales with density: 8dp is 16 px at density 2. That gives a 4 px border
        // below (integer division by 4) and a corner radius equal to the padding.
        int roundRectPadding = ( int ) ViewUtils.dpToPx( context, 8 );
        canvas.drawRoundRect( adjustedTextX - roundRectPadding,
                adjustedTextY - roundRectPadding,
                ( adjustedTextX + textLen + roundRectPadding ),
                ( adjustedTextY + paint.getTextSize() + ( roundRectPadding / 2 )), roundRectPadding, roundRectPadding, white );

        //draw outline rect
        int borderWidth = roundRectPadding / 4;
        // The fill Paint is reused for the outline, so the fill has to be drawn before this switch
        // to a black stroke.
        white.setStrokeWidth( borderWidth );
        white.setColor( Color.BLACK );
        white.setStyle( Paint.Style.STROKE );
        canvas.drawRoundRect( adjustedTextX - roundRectPadding,
                adjustedTextY - roundRectPadding,
                ( adjustedTextX + textLen + roundRectPadding ),
                ( adjustedTextY + paint.getTextSize() + ( roundRectPadding / 2 )), roundRectPadding, roundRectPadding, white );

        //draw text
        canvas.drawText( label, adjustedTextX, adjustedTextY + ( paint.getTextSize() / 2f ) + ( roundRectPadding / 2 ), paint  );
    }

    /**
     * Loads a Drawable resource file into a Bitmap.
     */
    public static Bitmap loadBitmap(Context context, int resourceId)
    {
        Drawable vectorDrawable = ContextCompat.getDrawable(context, resourceId);
        // Draws the drawable at its own intrinsic size into an ARGB_8888 bitmap, which also works
        // for vector drawables. Drawables with no intrinsic size report -1, and createBitmap
        // rejects dimensions that are not positive.
        Bitmap bitmap = Bitmap.createBitmap( vectorDrawable.getIntrinsicWidth(),
                vectorDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888 );
        Canvas canvas = new Canvas( bitmap );
        // The bounds must be set before draw; a drawable's bounds start empty, and it would draw
        // nothing.
        vectorDrawable.setBounds( 0, 0, canvas.getWidth(), canvas.getHeight() );
        vectorDrawable.draw( canvas );
        return bitmap;
    }
}
