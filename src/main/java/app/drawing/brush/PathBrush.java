package app.drawing.brush;

import android.graphics.Path;

/**
 * One painted area inside a cell, in picture coordinates. A null colour means the cell's colour.
 */
public class PathBrush extends BaseBrush {

    private final Path path;
    private final Integer color;

    /**
     * The path is stored as given, so later changes to that Path object change this stroke.
     */
    public PathBrush(Path path, Integer color) {
        this.path = path;
        this.color = color;
    }

    public Path getPath() {
        return path;
    }

    /**
     * The same area, cut out of the cell when the cell is drawn over the picture's background.
     */
    public Path getClipPath() {
        return path;
    }

    public Integer getColor() {
        return color;
    }
}
