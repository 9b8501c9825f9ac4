/*
 * Renders lists of ContourBrush items onto a Canvas in two layouts. drawItems paints each item in
 * place through the shared ZoomState matrix, choosing the paint colour and style from the item's
 * highlight, placement, selection and fill state. drawScaledItems lays unplaced, undragged items
 * side by side in a horizontal strip, each scaled into a width-by-height cell. Both call compute
 * on an item before reading its colours and path layer, and both hand the drawing to
 * PathPainter.drawItemPath. The caller's Paint is mutated and keeps the last item's colour and
 * style, and in preview drawItems pans the ZoomState for each dragged item and pans it back.
 */
package app.render;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.List;

import app.drawing.brush.ContourBrush;
import app.util.DateUtils;
import app.view.ZoomState;

import belsario.color.NumColor;

import svg.SvgPath;

public abstract class ItemPainter {

    public static void drawItems(Canvas canvas, Paint paint, ZoomState zoomState, List<ContourBrush> itemList, boolean fill, int circleGreyColor, int circleSelectColor, boolean preview, float placeTolerance, boolean nums, float alphaPreview) {

        DateUtils.now();

        // Two outline paints are built per call: a 2px dark grey one for normal items and a 5px
        // yellow one for items dropped within placeTolerance.
        Paint outlinePaint = new Paint();
        outlinePaint.setColor(Color.DKGRAY);
        outlinePaint.setStrokeWidth(2);
        outlinePaint.setStyle(Paint.Style.STROKE);

        Paint inPlaceOutlinePaint = new Paint();
        inPlaceOutlinePaint.setColor(Color.YELLOW);
        inPlaceOutlinePaint.setStrokeWidth(5);
        inPlaceOutlinePaint.setStyle(Paint.Style.STROKE);

        for (ContourBrush shape : itemList) {

            // In preview mode, only items that have a drag offset are drawn.
            if (preview && shape.getDragOffset() == null) {
                continue;
            }

            shape.compute();

            /**
             * DESENHAR O FUNDO
             */
            boolean deveAplicarEstilo = false;
            // The first matching branch wins, so a highlight colour overrides every other state.
            // The flag is set only for highlighted items and for unplaced items in number mode;
            // when it is true, drawItemPath neither cuts holes nor paints child strokes. Example:
            // nums true, item unplaced and not highlighted gives grey, FILL_AND_STROKE and the
            // flag set.
            NumColor numColorFill = shape.getNumColor();
            Integer colorFill = numColorFill.getColor();

            if (shape.getHighlightColor() != null) {
                colorFill = shape.getHighlightColor();
                paint.setColor(shape.getHighlightColor());
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                deveAplicarEstilo = true;
            } else if (nums && !shape.isPlaced()) {
                paint.setColor(circleGreyColor);
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                colorFill = circleGreyColor;
                deveAplicarEstilo = true;
            } else if (fill && shape.getFillColor() != null) {
                colorFill = shape.getFillColor();
                paint.setColor(colorFill);
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
            } else if (fill && shape.isPlaced() && numColorFill.getColor() != null) {
                paint.setColor(numColorFill.getColor());
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
            } else if (shape.isSelected() && !shape.isPlaced()) {
                paint.setColor(circleSelectColor);
                paint.setStyle(Paint.Style.FILL);
            } else if (!shape.isSelected() && !shape.isPlaced()) {
                paint.setColor(circleGreyColor);
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                // Java groups this as (preview && colour set) || nums, so in preview an unplaced,
                // unselected item with a number colour is shown in that colour instead of grey.
                if (preview && numColorFill.getColor() != null || nums) {
                    paint.setColor(numColorFill.getColor());
                }
            } else {
                // A placed item that gets no fill colour is skipped entirely, outline included.
                continue;
            }

            SvgPath svgPath = shape.getPathLayer();

            if (svgPath != null) {

                boolean inPlace = false;

                // Preview temporarily pans the zoom by the item's drag offset. The pan is
                // undone after drawing, so both pans must stay paired.
                if (preview && shape.getDragOffset() != null) {
                    zoomState.pan(shape.getDragOffset().getX(), shape.getDragOffset().getY());
                    // An offset within placeTolerance on both axes counts as being in place,
                    // and the yellow outline is drawn.
                    inPlace = Math.abs(shape.getDragOffset().getX()) < placeTolerance && Math.abs(shape.getDragOffset().getY()) < placeTolerance;
                }

                // A null clip rect skips drawing outside preview; in preview the item is drawn
                // whatever clipRect returns.
                RectF originalClip = zoomState.clipRect(svgPath.getBounds());
                if (originalClip != null || preview) {

                    if (inPlace) {
                        PathPainter.drawItemPath(canvas, paint, zoomState.getMatrix(), shape, fill, deveAplicarEstilo, colorFill, inPlaceOutlinePaint);
                    } else {
                        PathPainter.drawItemPath(canvas, paint, zoomState.getMatrix(), shape, fill, deveAplicarEstilo, colorFill, outlinePaint);
                    }

                }

                /*
                 * Fim do Fundo
                 */

                if (preview && shape.getDragOffset() != null) {
                    zoomState.pan(-shape.getDragOffset().getX(), -shape.getDragOffset().getY());
                }
            }

        }

    }

    /**
     * Items with a drag offset and placed items take no cell, so the items after them shift left.
     * Each drawn item's strip position is written back through setPanelX.
     */
    public static void drawScaledItems(Canvas canvas, Paint paint, ZoomState zoomState, int width, int height, List<ContourBrush> itemList, int top, float spacing) {

        DateUtils.now();

        Paint outlinePaint = new Paint();
        outlinePaint.setColor(Color.DKGRAY);
        outlinePaint.setStrokeWidth(3);
        outlinePaint.setStyle(Paint.Style.STROKE);

        Matrix m = new Matrix();
        Integer colorFill;
        float currentX = 0;
        for (ContourBrush shape : itemList) {

            if (shape.getDragOffset() != null) {
                continue;
            }

            if (shape.isPlaced()) {
                continue;
            }

            shape.compute();
            colorFill = shape.getNumColor().getColor();
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            if (shape.getFillColor() != null) {
                colorFill = shape.getFillColor();
            }
            // With neither colour set the paint keeps its colour.
            if (colorFill != null) {
                paint.setColor(colorFill);
            }

            SvgPath svgPath = shape.getPathLayer();
            if (svgPath != null) {
                float pathHeight = svgPath.getBounds().height();
                float pathWidth = svgPath.getBounds().width();
                // Fits the path bounds into the cell while keeping its aspect ratio, then shrinks
                // by a twelfth. Example: bounds 200x100 in a 120x120 cell gives min(0.6, 1.2) =
                // 0.6, minus 0.05 = 0.55. Zero-height bounds divide to infinity, so min falls back
                // to the width ratio.
                float scaleFactor = Math.min(height / pathHeight, width / pathWidth);
                float marginFactor = 12;
                scaleFactor -= (scaleFactor / marginFactor); // para ficar um pouco menor (mais margem)

                m.reset();
                m.postScale(scaleFactor, scaleFactor);

                float scaledWidth = pathWidth * scaleFactor;
                float scaledHeight = pathHeight * scaleFactor;

                // Moves the scaled bounds' top-left corner to the origin; the offsets then centre
                // the path in its cell. Example: cell 120 wide, scaled width 110 gives offsetX = 5
                // + spacing + currentX.
                float translateX = -svgPath.getBounds().left * scaleFactor;
                float translateY = -svgPath.getBounds().top * scaleFactor;
                float offsetX = (width - scaledWidth) / 2 + spacing + currentX;
                float offsetY = (height - scaledHeight) / 2;

                float totalTranslateX = translateX + offsetX;
                float totalTranslateY = top + translateY + offsetY;


                // The strip offset is stored as the shape's panel x.
                shape.setPanelX(currentX);

                // Desenha exatamente os que sao visiveis.
                if (spacing + currentX >= -width && spacing + currentX < canvas.getWidth() + width) {
                    // Only cells whose left edge lies between one cell width before the canvas and
                    // one past its right edge are drawn, but hidden cells still advance currentX.
                    // The translate is applied after the scale, so it is in screen units.
                    m.postTranslate(totalTranslateX, totalTranslateY);
                    // fill is true and pushStyle false, so child strokes are painted in their own
                    // colours and no holes are cut.
                    PathPainter.drawItemPath(canvas, paint, m, shape, true, false, colorFill, outlinePaint);
                }

                // Only items with a path layer advance the strip.
                currentX += width;
            }

        }

    }
}
