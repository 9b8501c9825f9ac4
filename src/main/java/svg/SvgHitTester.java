/*
 * Finds which ContourBrush a touch at screen coordinates falls on. findHit first screens each
 * brush by its path bounds, mapped through the ZoomState and widened by a radius. isHitInRegion
 * then confirms a hit against the real transformed path shape. The ZoomState passed in is panned
 * and panned back inside findHit.
 */
package svg;

import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;

import java.util.ArrayList;
import java.util.List;

import app.drawing.brush.ContourBrush;
import app.render.PathPainter;
import app.view.ZoomState;

public abstract class SvgHitTester extends PathPainter {
   /**
    * Отдаем бруш, если на него попало. Если таких несколько, то отдаем первый.
    */
   public static ContourBrush findHit(List brushes, ZoomState transform, float x, float y,
                                      Integer hitRadius, boolean onlySelected,
                                      boolean accurate) {
      // With no hitRadius, a default of 10 still widens the bounds, but the branch on hitRadius
      // below treats the call as having no radius: the brush is chosen by the shape test instead
      // of collecting candidates.
      Integer radius = hitRadius;
      if (radius == null) {
         radius = new Integer(10);
      }
      ContourBrush found = null;
      List foundList = null;
      for (Object ob : brushes) {
         ContourBrush brush = (ContourBrush) ob;
         if (brush.getPathLayer() == null) {
            continue;
         }
         // Точность поиска
         if ((accurate && (brush.getDragOffset() == null))) {
            continue;
         }
         // сдвигаем на смещение заливки
         if (accurate && brush.getDragOffset() != null) {
            // The transform is panned by the drag offset only for the clip and then panned
            // straight back, so the shared transform ends unchanged.
            transform.pan(brush.getDragOffset().getX(), brush.getDragOffset().getY());
         }
         RectF brushBoundsRect = transform.clipRect(brush.getPathLayer().getBounds());
         if (accurate && brush.getDragOffset() != null) {
            transform.pan(-brush.getDragOffset().getX(), -brush.getDragOffset().getY());
         }
         if (brushBoundsRect == null) {
            continue;
         }
         // The box grows by the radius on every side: with radius 10, bounds (100, 100, 200, 150)
         // become (90, 90, 210, 160), so a touch at (95, 120) still passes.
         brushBoundsRect.set(brushBoundsRect.left - radius.intValue(),
                             brushBoundsRect.top - radius.intValue(),
                             brushBoundsRect.right + radius.intValue(),
                             brushBoundsRect.bottom + radius.intValue());
         if (brushBoundsRect.contains(x, y)) {
            if (onlySelected && !brush.isSelected()) {
               continue;
            }
            // при заданном радиусе собираем все попадания
            if (hitRadius != null) {
               if (foundList == null) {
                  foundList = new ArrayList();
               }
               foundList.add(brush);
            } else {
               // Returns the first brush whose shape contains the point. A brush that passed only
               // the box test is remembered, and each later one like it replaces it, so the last
               // such brush is returned if no shape is hit.
               if (!isHitInRegion(brush, transform, x, y, brushBoundsRect, onlySelected)) {
                  found = brush;
               } else {
                  return brush;
               }
            }
         }
      }
      if (foundList == null) {
         return found;
      } else {
         // A single candidate is returned without the shape test.
         if (foundList.size() == 1) {
            return (ContourBrush) foundList.get(0);
         } else if (foundList.size() > 1) {
            for (Object ob : foundList) {
               ContourBrush brush = (ContourBrush) ob;
               // These bounds come from mapRect, with no radius and no drag offset, so the shape
               // test clips to the plain transformed bounds.
               RectF rectF = transform.mapRect(brush.getPathLayer().getBounds());
               if (isHitInRegion(brush, transform, x, y, rectF, onlySelected)) {
                  return brush;
               }
            }
            // а теперь прибъемся к первому, мало ли что попадает
            return (ContourBrush) foundList.get(0);
         } else {
            return null;
         }
      }
   }

   /**
    * Copies the brush path so that transforming it by the zoom matrix leaves the brush's own path
    * unchanged. It then intersects the path with rectF rounded to whole pixels and tests the
    * rounded point: a touch at (95.4, 120.6) is tested as (95, 121). A null rectF or a null path
    * gives false.
    */
   public static boolean isHitInRegion(ContourBrush brush, ZoomState transform, float x,
                                       float y, RectF rectF, boolean onlySelected) {
      if ((rectF != null) && (brush.getPathLayer().path != null)) {
         Path path = new Path(brush.getPathLayer().path);
         path.transform(transform.getMatrix());
         Region region = new Region();
         Rect regionRect = new Rect(Math.round(rectF.left), Math.round(rectF.top), Math.round(rectF.right),
                                    Math.round(rectF.bottom));
         region.setPath(path, new Region(regionRect));
         if (region.contains(Math.round(x), Math.round(y))) {
            if (onlySelected && !brush.isSelected()) {
               return false;
            }
            return true;
         }
      }
      return false;
   }
}
