package app.view;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Build;
import android.view.ScaleGestureDetector;

import app.util.Point2;
import app.util.RoundingUtils;
import app.util.StringUtils;

public class ZoomState 
{

	/*
    ============================================================================================================
    Public Static Methods
    ============================================================================================================
    */
	/**
	 * Determine how much area of rectangle B is in rectangle A.
	 * @return How much area of rectangle B is in rectangle A.
	 */
	public static float intersectionArea( float a1X, float a1Y, float a2X, float a2Y,
										  float b1X, float b1Y, float b2X, float b2Y )
	{
		// Non-overlapping rectangles give a negative extent on some axis, so they return 0 instead
		// of a positive product of two negatives.
		if ( Math.min( a2X, b2X ) - Math.max( a1X, b1X ) < 0 ||
				Math.min( a2Y, b2Y ) - Math.max( a1Y, b1Y ) < 0 )
		{
			return 0;
		}
		// Edges that only touch give 0. The arguments must be ordered so each first corner is the
		// min corner.
		return  ( Math.min( a2X, b2X ) - Math.max( a1X, b1X ) ) *
				( Math.min( a2Y, b2Y ) - Math.max( a1Y, b1Y ) );
	}

	/*
    ============================================================================================================
    Methods
    ============================================================================================================
    */
	/**
	 * Zoom into the image.
	 */
	public void zoomIn()
	{
		// Adds a fixed step rather than multiplying, so each step is the same absolute change in
		// scale.
		this.scale += this.zoomStep;
		this.clampScale();
		this.updateMatrix();
	}

	/**
	 * Set height of view in which image will be drawn.
	 */
	public void setViewHeight( int height )
	{
		this.viewHeight = height;
		this.updateMatrix();
	}

	/**
	 * Set width of view in which image will be drawn.
	 */
	public void setViewWidth( int width )
	{
		this.viewWidth = width;
		this.updateMatrix();
	}

	/**
	 * Center and scale the view on a point.
	 * @param reset Reset back to the default zoom and transform.
	 */
	public void centerOnPoint( Point2 center, boolean reset )
	{
		if ( center != null )
		{
			if ( reset )
			{
				this.resetToFit();
			}

			// The mapped value is never used; the new pan comes from the raw center.
			Point2 mapped = this.mapPoint( center );
			// Integer halving of the view size happens before dividing by scale; a 1080-wide view
			// at scale 2 and focus 0 gives 270.
			// updateMatrix scales about the focus, which moves the image by focus * (1 - scale);
			// the offset takes that off so center still lands in the middle.
			float offsetX = center.getX() - ( ( this.viewWidth / 2 ) - this.focusX * ( 1 - this.scale ) ) / this.scale;
			float offsetY = center.getY() - ( ( this.viewHeight / 2 ) - this.focusY * ( 1 - this.scale ) ) / this.scale;

			// Panning by the negated offset puts center in the middle of the view for the current
			// scale and focus.
			this.panX = -offsetX;
			this.panY = -offsetY;

		}
		this.updateMatrix();
	}

	/**
	 * Focus is the point around which any scaling operation scaled image. Approximately center of current view.
	 */
	public void setFocus( Point2 f )
	{
		if ( f != null )
		{
			this.focusX = f.getXValue();
			this.focusY = f.getYValue();
		}
	}

	/**
	 * Sets cached image height;
	 */
	public void setImageHeight( float h )
	{
		this.imageHeight = h;
	}

	/**
	 * Sets cached image width;
	 */
	public void setImageWidth( float w )
	{
		this.imageWidth = w;
	}

	/**
	 * Sets the scale used when resetting the image to fit the view.
	 */
	public void setFitScale( float scale )
	{
		this.fitScale = scale;
	}

	/**
	 * Set the maximum scale threshold.
	 */
	public void setMaxScale( float scale )
	{
		// Clamps at once so the current scale never exceeds a newly lowered maximum.
		this.maxScale = scale;
		this.clampScale();
	}

	/**
	 * Pan down on Y axis.
	 */
	public void panDown()
	{
		// Vertical panning also uses viewWidth, so up and down steps match left and right steps.
		float portion = this.viewWidth / this.panSensitivity;
		//convert to image coords
		this.panY += portion / this.scale;
		this.updateMatrix();
	}

	/**
	 * Pan up on Y axis.
	 */
	public void panUp()
	{
		float portion = this.viewWidth / this.panSensitivity;
		this.panY -= portion / this.scale;
		this.updateMatrix();
	}

	/**
	 * Maps a rectangle through the current transformation.
	 */
	public RectF mapRect( RectF src )
	{
		if ( src != null )
		{
			float[] coords = new float[ 4 ];
			coords[ 0 ] = src.left;
			coords[ 1 ] = src.top;
			coords[ 2 ] = src.right;
			coords[ 3 ] = src.bottom;

			this.matrix.mapPoints( coords );

			RectF copy = new RectF();
			copy.set( coords[ 0 ], coords[ 1 ], coords[ 2 ], coords[ 3 ] );
			return copy;
		}
		return null;
	}

	/**
	 * Maps the rectangle and returns it if any part of it is visible in the view, otherwise null.
	 */
	public RectF clipRect( RectF src )
	{
		if ( src != null )
		{
			float[] coords = new float[ 4 ];
			coords[ 0 ] = src.left;
			coords[ 1 ] = src.top;
			coords[ 2 ] = src.right;
			coords[ 3 ] = src.bottom;

			this.matrix.mapPoints( coords );

			// The visible test uses the view rectangle from (0,0) to (viewWidth, viewHeight).
			float visibility = intersectionArea( coords[ 0 ], coords[ 1 ], coords[ 2 ], coords[ 3 ],
					0, 0, this.viewWidth, this.viewHeight );
			// Zero area, including edge contact, counts as not visible.
			if ( visibility > 0 )
			{
				RectF copy = new RectF();
				copy.set( coords[ 0 ], coords[ 1 ], coords[ 2 ], coords[ 3 ] );
				return copy;
			}
		}
		return null;
	}

	/**
	 * Maps a point through the current transformation.
	 */
	public Point2 mapCoords( float x, float y )
	{
		float coords[] = new float[ 2 ];
		coords[ 0 ] = x;
		coords[ 1 ] = y;

		this.matrix.mapPoints( coords );
		return new Point2( coords[ 0 ], coords[ 1 ] );
	}

	/**
	 * Maps a point through the current transformation.
	 */
	public Point2 mapPoint( Point2 src )
	{
		return this.mapCoords( src.getXValue(), src.getYValue() );
	}

	/**
	 * An inner class because the four-value constructor reads the outer scale and image offset.
	 */
	public class MatrixState
	{
		public float scaleX, scaleY;
		public float transX, transY;
		public Matrix matrix;

		public MatrixState( Matrix m )
		{
			this.setMatrix( m );
		}
		public void setMatrix( Matrix m )
		{
			this.matrix = m;
			if ( m != null )
			{
				//Values:  [ scaleX, skewX, transX ]
				//         [ skewY, scaleY, transY ]
				//         [     0,      0,      1 ] constant
				float[] values = new float[ 9 ];
				m.getValues( values );
				this.scaleX = values[ 0 ];
				this.scaleY = values[ 4 ];
				this.transX = values[ 2 ];
				this.transY = values[ 5 ];
			}
		}

		public MatrixState( float sx, float sy, float tx, float ty )
		{
			this.scaleX = sx;
			this.scaleY = sy;
			this.transX = tx;
			this.transY = ty;

			//the matrix is built from the outer state's scale and image offset
			float[] values = new float[ 9 ];
			// These are the outer fields, not the sx, sy, tx, ty arguments, so the matrix can
			// differ from the stored fields.
			values[ 0 ] = ZoomState.this.scale;
			values[ 1 ] = 0;
			values[ 2 ] = ZoomState.this.imageX;
			values[ 3 ] = 0;
			values[ 4 ] = ZoomState.this.scale;
			values[ 5 ] = ZoomState.this.imageY;
			values[ 6 ] = 0;
			values[ 7 ] = 0;
			values[ 8 ] = 1;
			this.matrix = new Matrix();
			this.matrix.setValues( values );
		}
	}

	/**
	 * Converts a point on the view back to image coordinates.
	 */
	public Point2 unmapPoint( float x, float y )
	{
		MatrixState unmapState = new MatrixState( this.matrix );
		// Inverts only scale and translation; any skew or rotation in the matrix is ignored.
		float unmappedX = ( x - unmapState.transX ) / unmapState.scaleX;
		float unmappedY = ( y - unmapState.transY ) / unmapState.scaleY;
		return new Point2( unmappedX, unmappedY);
	}

	/**
	 * Read off the Matrix values and create a string representation.
	 */
	@Override public String toString()
	{
		StringBuffer string = new StringBuffer();
		if ( this.matrix != null )
		{
			float[] values = new float[ 9 ];
			this.matrix.getValues( values );
			// The first pass finds the widest value so the second can pad every column to the same
			// width.
			int maxWidth = 0;
			for ( int i = 0; i < 9; ++i )
			{
				float num = values[ i ];
				String numString = StringUtils.floatToString( RoundingUtils.roundFloat( num, 2 ) );


				if ( numString != null && numString.length() > maxWidth )
				{
					maxWidth = numString.length();
				}
			}

			string.append( "  \n" );
			for ( int i = 0; i < 3; ++i )
			{
				string.append( "| " );
				for ( int j = 0; j < 3; ++j )
				{
					float num = values[ ( i * 3 ) + j ];
					String numString = StringUtils.floatToString( RoundingUtils.roundFloat( num, 2 ) );
					numString = StringUtils.padRight( numString, maxWidth + 1 );
					string.append( numString );

				}
				string.append( "|\n" );
			}
		}
		return string.toString();
	}

	/**
	 * Create a new Matrix transformation using values from this.
	 */
	public void updateMatrix()
	{
		// Scales about the focus point: imageX = focusX - scale * (focusX - panX). With focus 100,
		// pan 40 and scale 2, imageX = -20.
		this.imageX = this.panX + ( this.focusX - this.panX ) - this.scale * ( this.focusX - this.panX );
		this.imageY = this.panY + ( this.focusY - this.panY ) - this.scale * ( this.focusY - this.panY );
		// A new Matrix each time, so callers holding an earlier one keep the old transform.
		MatrixState state = new MatrixState( this.scale, this.scale, this.imageX, this.imageY );

		this.matrix = state.matrix;
	}

	/**
	 * Adjust image scale.
	 */
	public void scale( ScaleGestureDetector detector )
	{
		// Multiplying makes pinch zoom proportional to finger spread.
		this.scale *= detector.getScaleFactor();
		this.clampScale();
		this.updateMatrix();
	}

	/**
	 * Check if pixel is inside the view.
	 */
	public boolean contains( float x, float y )
	{
		// Edges are inclusive, so (viewWidth, viewHeight) counts as inside.
		return x >= 0 && y >= 0 && x <= this.viewWidth && y <= this.viewHeight;
	}

	/**
	 * Pan to the right.
	 */
	public void panRight()
	{
		float portion = this.viewWidth / this.panSensitivity;
		this.panX += portion / this.scale;
		this.updateMatrix();
	}

	/**
	 * Pan to the left.
	 */
	public void panLeft()
	{
		float portion = this.viewWidth / this.panSensitivity;
		this.panX -= portion / this.scale;
		this.updateMatrix();
	}

	/**
	 * Pan in x and y.
	 */
	public void pan( float x, float y )
	{
		this.panX += x / this.scale;
		this.panY += y / this.scale;
		this.updateMatrix();
	}

	/**
	 * Reset the image scale, translation, and other transformations to represent the image in a view according to bitmap
	 * dimension.
	 */
	public void resetToFit()
	{
		// Centers the image scaled at fitScale; focus equals pan, so updateMatrix gives imageX =
		// panX.
		this.scale = this.fitScale;
		this.imageX = 0;
		this.imageY = 0;
		float scaledWidth = this.imageWidth * this.fitScale;
		float scaledHeight = this.imageHeight * this.fitScale;
		float offsetX = ( this.viewWidth - scaledWidth ) / 2;
		float offsetY = ( this.viewHeight - scaledHeight ) / 2;
		this.panX = offsetX;
		this.panY = offsetY;
		this.focusX = offsetX;
		this.focusY = offsetY;
		this.updateMatrix();
	}

	/**
	 * Back to the fitted scale, keeping the pan.
	 */
	public void resetZoomLevel()
	{
		this.scale = this.fitScale;
		this.updateMatrix();
	}

	/**
	 * Centre the image at the current scale.
	 */
	public void resetPan()
	{
		this.panX = this.focusX = ( this.viewWidth - this.imageWidth * this.scale ) / 2;
		this.panY = this.focusY = ( this.viewHeight - this.imageHeight * this.scale ) / 2;
		this.updateMatrix();
	}

	/**
	 * Zoom out of the image.
	 */
	public void zoomOut()
	{
		this.scale -= this.zoomStep;
		this.clampScale();
		this.updateMatrix();
	}

	/**
	 * Clamp image scale value to be between min and max.
	 */
	public void clampScale()
	{
		// Caps the scaled image dimension at 3200 px below API 22 and at 3999 px otherwise.
		int maxBitmapSize = Build.VERSION.SDK_INT < 22 ? 3200 : 3999; //maximum scaled image dimension

		if ( this.imageHeight * this.maxScale >= maxBitmapSize )
		{
			// For a 2000 px tall image at API 22 or later, maxScale drops to 3999/2000, about 2.0.
			this.maxScale = ( float )maxBitmapSize / this.imageHeight;
		}
		if ( this.imageWidth * this.maxScale >= maxBitmapSize )
		{
			// Takes the minimum so whichever dimension is larger sets the limit.
			this.maxScale = Math.min( this.maxScale, ( float )maxBitmapSize / this.imageWidth );
		}
		// Clamps after the size limit has lowered maxScale, so the new limit applies at once.
		this.scale = Math.max( this.minScale, Math.min( this.scale, this.maxScale ) );
	}

/*
    ============================================================================================================
    Properties
    ============================================================================================================
    */

	private float scale = 1, fitScale = 1, zoomStep = 0.8f,
			minScale = 0.8f /*anything below this zoomed too far out*/, maxScale = 3.4f;

	private float focusX = 0, focusY = 0;

	/**
	 * Cached points for determining how to translate the focus/scale.
	 */
	private float panSensitivity = 3, imageX = 0, imageY = 0, panX = 0, panY = 0;
	private Matrix matrix = new Matrix();
	private int   viewWidth, viewHeight;
	private float imageWidth, imageHeight;

	/**
	 * Get current x offset from original image.
	 * @return Current x offset from original image.
	 */
	public float getImageX() { return this.imageX; }

	/**
	 * Get current y offset from original image.
	 * @return Current y offset from original image.
	 */
	public float getImageY() { return this.imageY; }

	public float getImageHeight() { return this.imageHeight; }

	public float getImageWidth() { return this.imageWidth; }

	public Matrix getMatrix()
	{
		return this.matrix;
	}

	/**
	 * Current pan offset on the x axis.
	 */
	public float getPanX()
	{
		return this.panX;
	}

	/**
	 * Current pan offset on the y axis.
	 */
	public float getPanY()
	{
		return this.panY;
	}

	/**
	 * @return Current image scale.
	 */
	public float getScale()
	{
		return this.scale;
	}

	/**
	 * Height of the view in which image will be drawn.
	 */
	public int getViewHeight()
	{
		return this.viewHeight;
	}

	/**
	 * Width of the view in which image will be drawn.
	 */
	public int getViewWidth()
	{
		return this.viewWidth;
	}

	public Point2 getFocus() { return new Point2( this.focusX, this.focusY ); }

	public Point2 getImageOrigin() { return new Point2( this.imageX, this.imageY ); }
}
