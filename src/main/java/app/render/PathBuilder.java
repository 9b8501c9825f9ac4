/*
 * Builds android Path geometry from curve segments and draws a marked curve. Plain segments up to
 * a selected mark index are gathered into one path, and marked segments after it become small
 * polygon markers in another. drawCurveLayers is the entry point: while both caller-owned paths
 * are empty it fills them through collectSegmentPaths; otherwise it only appends the segments
 * after firstSegment up to the selected index. It then draws transformed copies, so the stored
 * paths stay in model coordinates. Markers are polygon paths from CanvasUtils.polygonPath centred
 * on each segment's centre, and drawFadeStrokes and drawSegmentLabels add fading rings and text on
 * top.
 */
package app.render;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import app.util.DateUtils;
import app.view.CanvasUtils;
import app.view.ZoomState;

import curve.CubicSegment;
import curve.LineSegment;
import curve.MarkedSegment;
import curve.PlainSegment;
import curve.Segment;
import curve.SegmentList;

public abstract class PathBuilder {

    public static Path buildDefaultPath(MarkedSegment marker, float baseRadius) {
        // The default marker polygon uses 9 points.
        return buildPath(marker, baseRadius, 9);
    }

    public static Path buildPath(MarkedSegment marker, float baseRadius, int numPoints) {
        return CanvasUtils.polygonPath(marker.getCenter().getX(), marker.getCenter().getY(), baseRadius, numPoints);
    }

    public static void appendSegment(Segment segment, Path target) {

        // Null or invisible segments add nothing, and only CubicSegment and LineSegment produce
        // geometry. Each piece starts with its own moveTo, so consecutive segments are added as
        // separate subpaths rather than one joined stroke.
        if (segment != null && segment.isVisible()) {

            Path localPath = null;

            if (segment instanceof CubicSegment) {
                localPath = curveToPath((CubicSegment) segment);
            } else if (segment instanceof LineSegment) {
                localPath = lineToPath((LineSegment) segment);
            }

            if (localPath != null) {
                target.addPath(localPath);
            }
        }
    }

    public static Path curveToPath(CubicSegment segment) {
        Path path = new Path();
        path.moveTo(segment.getStart().getX(), segment.getStart().getY());
        path.cubicTo(
                segment.getControl1().getX(), segment.getControl1().getY(),
                segment.getControl2().getX(), segment.getControl2().getY(),
                segment.getEnd().getX(), segment.getEnd().getY()
        );
        return path;
    }

    public static Path lineToPath(LineSegment segment) {
        Path path = new Path();
        path.moveTo(segment.getStart().getX(), segment.getStart().getY());
        path.lineTo(segment.getEnd().getX(), segment.getEnd().getY());

        return path;
    }

    public static void collectSegmentPaths(
            SegmentList segments,
            int markIndex,
            int defaultRadius,
            Path layersPath, Path plainCurvePath) {

        DateUtils.now();

        try {
            // Walks from the last segment to the first. Indices up to markIndex that are
            // PlainSegment go to the curve path, and indices after it that are MarkedSegment
            // become markers; every other combination is skipped. Example: markIndex 3 in six
            // segments puts 0–3 in the curve path and 4–5 in the layers path. An exception is
            // printed and swallowed, which leaves the paths partly filled.
            for (int i = segments.size() - 1; i >= 0; i--) {

                Segment segment = segments.get(i);

                if (segment.isVisible()) {
                    if (i <= markIndex && (segment instanceof PlainSegment)) {
                        appendSegment(segment, plainCurvePath);
                    } else if (i > markIndex && (segment instanceof MarkedSegment)) {
                        appendLayerPath(segment, defaultRadius, layersPath);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void appendLayerPath(Segment segment, int radius, Path layersPath) {
        if (segment != null && segment.isVisible()) {
            Path localPath = null;
            if (segment instanceof MarkedSegment) {
                // Only a MarkedSegment yields a marker; other segment types add nothing.
                localPath = PathBuilder.buildDefaultPath((MarkedSegment) segment, radius);
            }
            if (localPath != null) {
                layersPath.addPath(localPath);
            }
        }
    }

    public static void drawCurveLayers(
            Context context,
            Canvas canvas,
            Paint paintCurve,
            Paint paintLayer,
            Paint paintMark,
            Paint paintLabel,
            Paint paintLabelSelected,
            ZoomState zoomState,
            SegmentList segments,
            Integer selectedMarkIndex,
            Integer dragSegmentIndex,
            Integer firstSegment,
            int defaultRadius,
            Path layersPath,
            Path plainCurvePath,
            float markerRadius) {

        DateUtils.now();

        // Nothing is drawn when layersPath or paintCurve is null; plainCurvePath is not checked
        // and is dereferenced.
        if (layersPath != null && paintCurve != null) {

            // Non-empty paths are taken as already built, and only segments firstSegment+1 through
            // selectedMarkIndex are appended. Example: firstSegment 2 and selected 5 append
            // segments 3, 4 and 5. Calling again with the same firstSegment appends them again.
            // selectedMarkIndex and firstSegment are unboxed, so a null throws.
            if (!layersPath.isEmpty() || !plainCurvePath.isEmpty()) {
                if (selectedMarkIndex > firstSegment) {
                    for (int i = 1 + firstSegment; i <= selectedMarkIndex; i++) {
                        Segment segment = segments.get(i);
                        appendSegment(segment, plainCurvePath);
                    }
                }
            } else {
                collectSegmentPaths(segments, selectedMarkIndex, defaultRadius, layersPath, plainCurvePath);
            }

            /* Desenhar o caminho da curva */
            Path plainCurveScaledPath = new Path(plainCurvePath);
            // Transforming a copy leaves the caller's path in model coordinates, so it can be
            // reused after the zoom changes.
            plainCurveScaledPath.transform(zoomState.getMatrix());
            canvas.drawPath(plainCurveScaledPath, paintCurve);

            /* Desenhar o caminho dos */
            Path layersScaledPath = new Path(layersPath);
            layersScaledPath.transform(zoomState.getMatrix());
            canvas.drawPath(layersScaledPath, paintLayer);

            /* Desenhar a marca */
            if (selectedMarkIndex >= 0 && segments.get(selectedMarkIndex) instanceof MarkedSegment) {

                // The selected mark is drawn at a third of markerRadius. Only mark 0 also gets the
                // fading rings, which leave paintMark set to STROKE with reduced alpha.
                MarkedSegment selectedSegment = (MarkedSegment) segments.get(selectedMarkIndex);
                Path markPath = buildDefaultPath(selectedSegment, markerRadius / 3.0F);
                markPath.transform(zoomState.getMatrix());
                canvas.drawPath(markPath, paintMark);

                if (selectedMarkIndex == 0) {
                    drawFadeStrokes(canvas, zoomState, segments, paintMark, selectedMarkIndex, markerRadius / 3.0F);
                }

            }

            // The labels receive a third of markerRadius as the marker size, 1 as the default
            // radius and the full markerRadius as the label size.
            drawSegmentLabels(context, canvas, paintCurve, paintLayer, paintLabel, paintLabelSelected, zoomState, segments, selectedMarkIndex, dragSegmentIndex, markerRadius / 3.0F, 1, markerRadius);

        }

    }

    public static void drawFadeStrokes(Canvas canvas, ZoomState zoomState, SegmentList segments, Paint paintMark, int selectedMarkIndex, float baseRadius) {
        // Draws five rings at radius factors 2, 5, 8, 11 and 14 times baseRadius, with 12, 15, 18,
        // 21 and 24 points. Each ring divides the paint's alpha by 1.7; from 255 this gives 150,
        // 88, 52, 31, 18. The paint passed in is left as STROKE with the reduced alpha. The
        // segment at selectedMarkIndex is cast to MarkedSegment without a check.
        int numPoints = 10;
        float radiusInc = 3;
        float alphaReduction = 1.7f;
        paintMark.setStyle(Paint.Style.STROKE);

        // Desenhar o caminho da parte transparente da marca
        for (float radius = 2; radius < 16; radius += radiusInc) {
            Path path = buildPath(((MarkedSegment) segments.get(selectedMarkIndex)), radius * baseRadius, (int) radius + numPoints);
            path.transform(zoomState.getMatrix());
            canvas.drawPath(path, paintMark);
            paintMark.setAlpha(Math.round(paintMark.getAlpha() / alphaReduction));
        }
    }

    /**
     * The parameters named dragSegmentIndex and defaultRadius are not read here.
     */
    public static void drawSegmentLabels(
            Context context, Canvas canvas, Paint paintCurve, Paint paintLayer, Paint paintLabel, Paint paintLabelSelected,
            ZoomState zoomState, SegmentList segments, int selectedMarkIndex, Integer dragSegmentIndex, float markerRadius, int defaultRadius, float labelSize) {
        DateUtils.now();

        // fade starts at 255 and drops by one for each candidate label, floored at 30. Candidate k
        // gets alpha 255-k, and fade is then 254-k, so uncoloured, unselected labels are written
        // only for the first 224 candidates.
        int fadeMax = Math.abs(255);
        int fade = fadeMax;

        try {

            for (int i = 0; i < segments.size(); i++) {
                if (segments.get(i) instanceof MarkedSegment) {

                    MarkedSegment segment = (MarkedSegment) segments.get(i);

                    // A previous label has a mark index below the selection. A next label lies one
                    // or two positions after the selected index and carries the selected index as
                    // its mark. Only positions at or after the selection are considered.
                    boolean isPreviousSegment = (segment.getMarkIndex() != null && segment.getMarkIndex() < selectedMarkIndex);
                    boolean isNextSegment = (segment.getMarkIndex() != null && i > selectedMarkIndex && i <= selectedMarkIndex + 2 && segment.getMarkIndex() == selectedMarkIndex);

                    if (i >= selectedMarkIndex && (
                            segment.getMarkIndex() == null // -- nao esta marcado  ou
                                    || isPreviousSegment   // -- tem marca anterior  ou
                                    || isNextSegment       // -- tem marca seguinte e e o 1 segmento
                    )) {

                        fade = fade < 30 ? 30 : fade; // para o fade nao for negativo
                        paintLabel.setAlpha(fade--);

                        float posX = segment.getCenter().getX();
                        float posY = segment.getCenter().getY();
                        if (isNextSegment) {
                            // A next label is moved down by 1.2 label sizes before mapping; for
                            // example, labelSize 30 adds 36.
                            posY += (float) (labelSize * 1.2);
                        }

                        if (segment.getColor() != null) {
                            // A coloured segment gets its own marker, rings and label in its
                            // colour. It draws with copies of the paints, so the rings' alpha loss
                            // stays off paintLayer. setColor also replaces the alpha, so the
                            // copied label fade is overwritten by the colour's alpha.
                            Path path = PathBuilder.buildDefaultPath(segment, markerRadius);
                            path.transform(zoomState.getMatrix());
                            Paint markerPaint = new Paint(paintLayer);
                            markerPaint.setColor(segment.getColor());
                            canvas.drawPath(path, markerPaint);

                            drawFadeStrokes(canvas, zoomState, segments, markerPaint, i, markerRadius);

                            Paint labelPaint = new Paint(paintLabel);
                            labelPaint.setColor(segment.getColor());
                            CanvasUtils.drawMappedText(canvas, labelPaint, zoomState, segment.getLabel(), 4 + posX, posY);
                        } else if (i == selectedMarkIndex) {
                            // The selected segment without a colour uses the selected label paint,
                            // whatever the fade.
                            CanvasUtils.drawMappedText(canvas, paintLabelSelected, zoomState, segment.getLabel(), 4 + posX, posY);
                        } else if (fade > 30) {
                            CanvasUtils.drawMappedText(canvas, paintLabel, zoomState, segment.getLabel(), 4 + posX, posY);
                        }
                    }
                }
            }

        } catch (Exception e) {
            // An exception stops labelling at that segment; earlier labels stay drawn.
            e.printStackTrace();
        }

    }
}
