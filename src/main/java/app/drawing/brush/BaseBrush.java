package app.drawing.brush;

/**
 * Common type of the things painted on a picture: whole cells and the strokes inside them.
 */
public abstract class BaseBrush {
}
