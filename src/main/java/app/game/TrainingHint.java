/*
 * Draws a training hint: a hand icon that moves from a start point toward an end point by one
 * fixed step per draw call, then the press bitmap at the end, with an optional text bubble at the
 * end point. startAnimation loads the bitmaps on first use and computes the step, and draw
 * advances it. reset clears the animation but keeps the bitmaps and the press count, while
 * releaseBitmaps drops the bitmaps so the next startAnimation reloads them.
 */
package app.game;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;

import com.dravera.belsario.R;

import app.view.CanvasUtils;
import app.view.ViewUtils;
import app.view.ZoomState;

import app.util.GeometryUtils;
import app.util.StringUtils;

public class TrainingHint {

    private PointF position;
    private boolean visible = true;
    private int pressCount = 0;
    private Long steps = null;
    private PointF currentPoint = null;
    private PointF startPoint = null;
    private PointF endPoint = null;
    private String hintText = null;
    private Bitmap handBitmap = null;
    private Bitmap pressBitmap = null;
    private float stepX;
    private float stepY;
    private float handSize;
    private Integer animationStep = null;

    private void loadBitmaps(Context context) {
        handBitmap = CanvasUtils.loadBitmap(context, R.drawable.ic_hand_24dp);
        pressBitmap = CanvasUtils.loadBitmap(context, R.drawable.ic_hand_press_24dp);

        // The hand length scales with screen density: 160 dpi gives 32 dp, which is passed to
        // dpToPx.
        float scale = ViewUtils.getDensityDpi(context) / 5.0f;
        handSize = ViewUtils.dpToPx(context, scale);
        steps = null;
        this.animationStep = null;
    }

    public void draw(Context context, Canvas canvas, ZoomState zoomState) {
        if (handBitmap == null)
            return;

        // Each draw moves the hand one more step along the line; the press bitmap below replaces
        // it only once animationStep is set back to null.
        if (this.animationStep != null && startPoint != null) {
            this.currentPoint.x = startPoint.x + stepX * this.animationStep;
            this.currentPoint.y = startPoint.y + stepY * this.animationStep;
            animationStep++;
        }

        if (StringUtils.isNotBlank(this.hintText) && this.endPoint != null) {
            Paint textPaint = new Paint();
            textPaint.setColor(Color.BLACK);
            textPaint.setTextSize(ViewUtils.dpToPx(context, 18));
            CanvasUtils.drawLabelBubble(context, canvas, null, textPaint, zoomState, this.hintText, (int)endPoint.x, (int)endPoint.y);
        }

        Paint paint = new Paint();

        if (this.animationStep == null && this.pressBitmap != null && endPoint != null) {
            canvas.drawBitmap(this.pressBitmap, endPoint.x, endPoint.y, paint);

        } else if (this.handBitmap != null && this.currentPoint != null) {
            canvas.drawBitmap(this.handBitmap, currentPoint.x, currentPoint.y, paint);
        }
    }

    public PointF getPosition() {
        return position;
    }

    public Long getSteps() {
        return steps;
    }

    public int getPressCount() {
        return pressCount;
    }

    public void incrementPressCount() {
        this.pressCount++;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setPosition(PointF position) {
        this.position = position;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setAnimationStep(Integer animationStep) {
        this.animationStep = animationStep;
    }

    public void setHintText(String hintText) {
        this.hintText = hintText;
    }

    public void setPressCount(int pressCount) {
        this.pressCount = pressCount;
    }

    public void startAnimation(Context context, PointF startPoint, PointF endPoint) {
        if (this.handBitmap == null) {
            loadBitmaps(context);
        }

        if (this.handBitmap == null) {
            return;
        }

        this.currentPoint = new PointF();
        this.startPoint = new PointF();

        // The caller's PointF objects are kept, not copied, so moving them later also moves the
        // animation.
        this.startPoint = startPoint;
        this.endPoint = endPoint;

        // If either point is null, no step is computed and the step fields and animationStep keep
        // their earlier values.
        if (this.startPoint != null && this.endPoint != null) {
            // Steps are the distance in hand lengths, at least 1: a 100 px move with a 32 px hand
            // gives round(3.125) = 3 steps of about 33.3 px each.
            steps = Math.round(GeometryUtils.distance(this.startPoint.x, this.startPoint.y, this.endPoint.x, this.endPoint.y) / this.handSize);
            if (steps <= 0) {
                steps = new Long(1);
            }
            stepX = (this.endPoint.x - this.startPoint.x) / steps;
            stepY = (this.endPoint.y - this.startPoint.y) / steps;
            this.animationStep = new Integer(0);
        }
    }

    public void releaseBitmaps() {
        this.handBitmap = null;
        this.pressBitmap = null;
    }

    public void reset() {
        this.animationStep = null;
        this.startPoint = null;
        this.endPoint = null;
        this.currentPoint = null;
        this.hintText = null;
    }
}
