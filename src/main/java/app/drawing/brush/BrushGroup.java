package app.drawing.brush;

import java.util.ArrayList;
import java.util.List;

/**
 * The cells of a picture and the palette of their colours.
 */
public class BrushGroup {

    private final List<ContourBrush> brushes;
    private final List<Integer> palette = new ArrayList<>();
    private ContourBrush selectedBrush;

    /**
     * Wraps the given list; it is not copied.
     */
    public BrushGroup(List brushes) {
        this.brushes = brushes;
    }

    public List<ContourBrush> getBrushes() {
        return brushes;
    }

    public void addBrush(ContourBrush brush) {
        brushes.add(brush);
    }

    public boolean isLoaded() {
        return !brushes.isEmpty();
    }

    public boolean isCompleted() {
        // A group with no cells is never complete, so a picture that is not loaded never counts as
        // finished.
        if (brushes.isEmpty()) return false;
        for (ContourBrush brush : brushes) {
            // A cell counts as done when it is either coloured in or placed as a puzzle piece.
            if (!brush.isFilled() && !brush.isPlaced()) return false;
        }
        return true;
    }

    /**
     * The 1-based number of the colour in the palette; a new colour is appended.
     */
    public int findColorIndex(Integer color, int borderColor) {
        int index = palette.indexOf(color);
        if (index < 0) {
            palette.add(color);
            // Example: with palette [red, blue], a new green gets list index 2 and is returned as
            // 3.
            index = palette.size() - 1;
        }
        return index + 1;
    }

    /**
     * Activates the cells of the number; those not yet filled are selected.
     */
    public void setSelectNum(Integer num) {
        for (ContourBrush brush : brushes) {
            // A null number deactivates and deselects every cell.
            boolean active = num != null && num.equals(brush.getNumber());
            brush.setActive(active);
            brush.setSelected(active && !brush.isFilled());
        }
    }

    public void setSelectedBrush(ContourBrush brush) {
        this.selectedBrush = brush;
    }
}
