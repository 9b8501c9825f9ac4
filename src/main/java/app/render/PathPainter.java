/*
 * Draws SVG-derived paths onto a Canvas through a matrix. drawItemPath is the core, also used by
 * ItemPainter: it copies the brush's base path, transforms it, then either cuts stroke clip paths
 * out of it or paints the child stroke paths, and adds an optional outline. drawLabeledShapes
 * picks colours much like ItemPainter.drawItems but by filled state, and writes each unfilled
 * shape's number near its path start, sized to the zoom and clip bounds. drawSvgGroup paints a
 * document's top-level paths and then each group's paths, skipping groups whose label matches
 * ignoreLabel. Each of these is drawn in its style's fill colour or as a stroke.
 */
package app.render;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.Log;

import java.util.Iterator;
import java.util.List;

import app.drawing.brush.ContourBrush;
import app.drawing.brush.PathBrush;
import app.util.DateUtils;
import app.util.StringUtils;
import app.view.ZoomState;

import belsario.color.NumColor;

import svg.SvgDocument;
import svg.SvgGroup;
import svg.SvgPath;
import svg.SvgStyle;

public abstract class PathPainter {

    public static void drawLabeledShapes(Canvas canvas, Paint paint, ZoomState zoomState, List<ContourBrush> itemList, boolean fill, int circleGreyColor, int circleSelectColor, int circleNumBackColor, float numMarginBottom) {

        DateUtils.now();

        // The number paint is created per call in circleNumBackColor; only its text size changes
        // per shape.
        Paint numbers = new Paint();
        numbers.setColor(circleNumBackColor);

        for (ContourBrush shape : itemList) {

            shape.compute();

            /**
             * DESENHAR O FUNDO
             */
            boolean deveAplicarEstilo = false;
            NumColor numColorFill = shape.getNumColor();
            Integer colorFill = numColorFill.getColor();

            // The states here are read through isFilled, not isPlaced. A filled shape that gets no
            // fill colour is skipped, number included.
            if (shape.getHighlightColor() != null) {
                colorFill = shape.getHighlightColor();
                paint.setColor(shape.getHighlightColor());
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                deveAplicarEstilo = true;
            } else if (fill && shape.getFillColor() != null) {
                colorFill = shape.getFillColor();
                paint.setColor(colorFill);
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                deveAplicarEstilo = false;
            } else if (fill && shape.isFilled() && numColorFill.getColor() != null) {
                paint.setColor(numColorFill.getColor());
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                deveAplicarEstilo = false;
            } else if (shape.isSelected() && !shape.isFilled()) {
                paint.setColor(circleSelectColor);
                paint.setStyle(Paint.Style.FILL);
                deveAplicarEstilo = false;
            } else if (!shape.isSelected() && !shape.isFilled()) {
                paint.setColor(circleGreyColor);
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                deveAplicarEstilo = false;
            } else {
                continue;
            }

            Path path = null;
            SvgPath svgPath = shape.getPathLayer();
            if (svgPath != null) {

                RectF originalClip = zoomState.clipRect(svgPath.getBounds());
                // A null clip rect skips the shape and its number.
                if (originalClip == null) {
                    continue;
                }

                // No outline paint is passed, so only the fill and child strokes are drawn.
                path = drawItemPath(canvas, paint, zoomState.getMatrix(), shape, fill, deveAplicarEstilo, colorFill, null);

                /*
                 * Fim do Fundo
                 */

                Float scaledLength = svgPath.getLength();

                // A number is written only for an unfilled shape with a drawn path, a positive
                // numMarginBottom, a known length and a complete start point. numMarginBottom is
                // read only as an on/off switch.
                if (path != null && !shape.isFilled() && numMarginBottom > 0 && scaledLength != null
                        && svgPath.getStartPoint() != null && svgPath.getStartPoint().isComplete()) {

                    /**
                     * Delimitar o numero de acordo com o tamanho do circulo que vai ser desenhado
                     */
                    String numShapeStr = StringUtils.integerToString(numColorFill.getNum());
                    int numDigits = numShapeStr.length();

                    // Longer numbers are scaled down: 1 for one digit, 0.9 for two, 0.7 for three
                    // or more.
                    float textScale = 1;
                    if (numDigits == 2) {
                        textScale = 0.9f;
                    } else if (numDigits > 2) {
                        textScale = 0.7f;
                    }

                    // Text size is the path length on screen, capped at a third of the clip height
                    // and width. Example: length 20, scale 2, two digits gives 36, and a 90x60
                    // clip caps it at 30, then 20. That is still above 17, so the number is drawn;
                    // a smaller size draws nothing.
                    float textSize = svgPath.getLength() * zoomState.getScale() * textScale;
                    if (textSize > originalClip.height() / 3)
                        textSize = originalClip.height() / 3;
                    if (textSize > originalClip.width() / 3)
                        textSize = originalClip.width() / 3;

                    /**
                     * Desenhar o Numero
                     */
                    if (StringUtils.isNotBlank(numShapeStr) && textSize > 17) {

                        float[] points = new float[]{svgPath.getStartPoint().getX(), svgPath.getStartPoint().getY()};
                        zoomState.getMatrix().mapPoints(points);

                        // Roughly centres the text on the mapped start point. Example: size 20
                        // with two digits shifts left 10 and down about 6.67.
                        float numTextX = points[0] - (textSize * numDigits / 4);
                        float numTextY = points[1] + (textSize / 3);

                        numbers.setTextSize(textSize);
                        canvas.drawText(numShapeStr, numTextX, numTextY, numbers);
                    }
                }
            }

        }

    }

    public static void drawSvgGroup(Canvas canvas, Paint paint, Matrix matrix, SvgDocument svgDocument, String ignoreLabel) {

        SvgGroup g;

        // Desenhar os Paths
        for (SvgPath path : svgDocument.getPaths()) {
            // Each path mutates the shared paint, so a path without a fill colour is stroked in
            // whatever colour the previous path left.
            drawFilledSvgPath(canvas, paint, matrix, path);
        }

        // Desenhar os Grupos
        for (Iterator<SvgGroup> iterator = svgDocument.getGroups().iterator(); iterator.hasNext(); ) {
            g = iterator.next();

            // Groups are compared through StringUtils.equalsIgnoreCaseNullSafe, and a match skips
            // all of that group's paths.
            if (StringUtils.equalsIgnoreCaseNullSafe(ignoreLabel, g.getLabel())) {
                continue;
            }

            for (SvgPath path : g.getPaths()) {
                drawFilledSvgPath(canvas, paint, matrix, path);
            }

        }

    }

    public static Path drawItemPath(Canvas canvas, Paint paint, Matrix matrix, ContourBrush brush, boolean fill, boolean pushStyle, Integer color, Paint strokePaint) {
        SvgPath svgPath = brush.getPathLayer();
        // Returns the transformed path that was drawn, or null when the base path is null or
        // empty. A null path layer throws here.
        Path basePath = svgPath.path;
        Path path = null;
        if (basePath != null && !basePath.isEmpty()) {

            if (svgPath.getSegments() != null && svgPath.getSegments().size() > 0) {
                // The SvgPath's segment list is cleared on every draw.
                svgPath.getSegments().clear();
            }

            path = new Path(svgPath.path);
            path.transform(matrix);

            // Recorta os buracos internos do contorno
            if (!fill && !pushStyle) {

                // When neither fill nor pushStyle is set, each stroke's clip path is transformed
                // and subtracted with DIFFERENCE. The drawn shape, the outline and the returned
                // path then all show the holes.
                List<PathBrush> strokes = brush.getStrokes();
                for (int i = 0; i < strokes.size(); i++) {
                    PathBrush stroke = strokes.get(i);

                    Path clipPath = stroke.getClipPath();
                    if (clipPath != null && !clipPath.isEmpty()) {
                        clipPath = new Path(clipPath);
                        clipPath.transform(matrix);
                        path.op(clipPath, Path.Op.DIFFERENCE);
                    }
                }

            }

            canvas.drawPath(path, paint);

            // In fill mode, each child path is painted in its own colour, or in the item colour if
            // it has none; with neither it keeps the paint's colour. This leaves the caller's paint
            // set to the last colour used.
            if (fill && !pushStyle) {
                DateUtils.now();
                List<PathBrush> strokes = brush.getStrokes();
                for (int i = 0; i < strokes.size(); i++) {
                    PathBrush stroke = strokes.get(i);

                    Path strokePath = stroke.getPath();
                    if (strokePath != null) {
                        strokePath = new Path(strokePath);
                        strokePath.transform(matrix);

                        if (stroke.getColor() != null) {
                            paint.setColor(stroke.getColor());
                        } else if (color != null) {
                            paint.setColor(color);
                        }

                        canvas.drawPath(strokePath, paint);
                    }
                }
            }

            if (strokePaint != null) {
                // The outline goes last, so it sits over the fill and child strokes.
                canvas.drawPath(path, strokePaint);
            }

        } else {
            // A missing path is only logged, and null is returned.
            Log.d("SVG", "ERRROR svgPath.path == null: " + svgPath.getElementId());
        }

        return path;
    }

    public static Path drawSvgPath(Canvas canvas, Paint paint, Matrix matrix, SvgPath svgPath) {
        Path path = null;
        // Same copy-and-transform as drawItemPath, with the paint used as it is and no clipping,
        // stroke colouring or outline.
        if (svgPath.path != null) {
            if (svgPath.getSegments() != null && svgPath.getSegments().size() > 0) {
                svgPath.getSegments().clear();
            }

            path = new Path(svgPath.path);
            path.transform(matrix);
            canvas.drawPath(path, paint);

        } else {
            Log.d("SVG", "ERRROR svgPath.path == null: " + svgPath.getElementId());
        }

        return path;
    }

    public static Path drawFilledSvgPath(Canvas canvas, Paint paint, Matrix matrix, SvgPath svgPath) {
        Path path = null;
        SvgStyle svgStyle = svgPath.getStyle();

        try {
            // A fill colour sets FILL_AND_STROKE; without one, the path is stroked in the paint's
            // current colour. Any exception, such as one from a missing style, is printed and null
            // is returned.
            if (svgStyle.getFillColor() != null) {
                paint.setColor(svgStyle.getFillColor());
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
            } else {
                paint.setStyle(Paint.Style.STROKE);
            }
            path = drawSvgPath(canvas, paint, matrix, svgPath);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return path;
    }

}
