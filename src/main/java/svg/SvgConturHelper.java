/*
 * Takes the drawable paths of an SvgDocument, skipping groups labelled contur (matched ignoring
 * case), and ties them to colours. fillContur samples a template bitmap around each path's start
 * point and writes the result into the path's style. convertConturList reads that style fill
 * colour when it pairs each path with the ContourBrush of the same id, creates brushes that are
 * missing and drops brushes left without a path. Both methods return at once on a null argument.
 */
package svg;

import android.graphics.Bitmap;
import android.util.Log;

import java.util.List;

import app.drawing.brush.BrushGroup;
import app.drawing.brush.ContourBrush;
import app.util.StringUtils;
import app.view.ColorUtils;

public abstract class SvgConturHelper {

   public static void fillContur(SvgDocument svgFile, Bitmap templateBitmap) {
      if (svgFile == null || templateBitmap == null) {
         Log.d("fillColor", "conturFillList == null || svgFile == null");
         return;
      }
      // The list is new, but it holds the document's own SvgPath objects, so setting the fill
      // colour below changes the document itself.
      List<SvgPath> svgConturFillPaths = svgFile.getPathsExcluding("contur");
      for (SvgPath pathLayer : svgConturFillPaths) {
         if (pathLayer.getStartPoint() == null) {
            continue;
         }
         int x = pathLayer.getStartPoint().getXValue().intValue();
         int y = pathLayer.getStartPoint().getYValue().intValue();
         // The start point is truncated to whole pixels: a start at (12.8, 40.2) samples pixel
         // (12, 40), then blends in pixels 3 away at (15, 40), (9, 40), (12, 43) and (12, 37).
         int newColor = ColorUtils.getPixelClamped(templateBitmap, x, y);
         // Получаем цвет соседних точек, только 4 направления
         newColor = ColorUtils.blendWithPixel(newColor, templateBitmap, x + 3, y);
         newColor = ColorUtils.blendWithPixel(newColor, templateBitmap, x - 3, y);
         newColor = ColorUtils.blendWithPixel(newColor, templateBitmap, x, y + 3);
         newColor = ColorUtils.blendWithPixel(newColor, templateBitmap, x, y - 3);
         // Меняем цвет соответствующего PathLayer`а
         if (pathLayer.getStyle() != null) {
            pathLayer.getStyle().setFillColor(newColor);
         }
      }
   }

   /* Переносим контуры svg в список брушей группы */
   public static void convertConturList(SvgDocument svgFile, BrushGroup brushGroup,
                                        int borderColor) {
      if (brushGroup == null || svgFile == null) {
         Log.d("SvgConturListConverter", "conturFillList == null || svgFile == null");
         return;
      }
      List<SvgPath> svgConturList = svgFile.getPathsExcluding("contur");
      for (SvgPath path : svgConturList) {
         String pathName = path.getElementId();
         // Если цвет заливки отсутствует, берем случайное значение
         Integer fillColor = ColorUtils.randomColor();
         if (path.getStyle() != null) {
            Integer styleColor = path.getStyle().getFillColor();
            if (styleColor != null) {
               fillColor = styleColor;
            }
         }
         // Ищем бруш с id нашего pathLayer
         boolean inBrush = false;
         // Ids are compared ignoring case, and the break means only the first matching brush is
         // updated; a later brush with the same id keeps whatever path layer it had.
         for (ContourBrush contur : brushGroup.getBrushes()) {
            if (StringUtils.equalsIgnoreCaseNullSafe(contur.getId(), pathName)) {
               // Cовпадение под таким именем, помещаем в поле pathLayer.
               contur.getNumColor().setNum(brushGroup.findColorIndex(fillColor, borderColor));
               contur.getNumColor().setColor(fillColor);
               contur.setPathLayer(path);
               inBrush = true;
               break;
            }
         }
         if (!inBrush) {
            int index = brushGroup.findColorIndex(fillColor, borderColor);
            ContourBrush newBrush = new ContourBrush(pathName, index, fillColor, path);
            brushGroup.addBrush(newBrush);
         }
      }
      // Walking from the end means remove(ii) shifts only entries already checked. A brush is
      // dropped only while its path layer is null, so brushes matched above, or given a path
      // before this call, stay.
      for (int ii = brushGroup.getBrushes().size() - 1; ii >= 0; ii--) {
         if (brushGroup.getBrushes().get(ii).getPathLayer() == null) {
            // такого пата нет в файле - удаляем бруш
            brushGroup.getBrushes().remove(ii);
         }
      }
   }

}
