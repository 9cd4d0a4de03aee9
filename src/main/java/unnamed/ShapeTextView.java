/*
 * Builds a closed Path for the chosen shape on every draw and hands it to the inherited drawText,
 * which lays the text along it. The shape's centre is the view's centre plus a DragOffset that
 * touch events update while editing is on.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.view.MotionEvent;

/**
 * Draws the text along the outline of a shape (AppData.SHAPES: circle, square, triangle), centred in
 * the view. While it is the view being edited, a drag moves the shape.
 */
public class ShapeTextView extends PathTextView {
    private int shape;
    private boolean editable;
    private final DragOffset drag = new DragOffset();

    public ShapeTextView(Context context) {
        super(context);
    }

    public void setText(String text) {
        this.text = text;
        this.invalidate();
    }

    public String getText() {
        return this.text;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void setShape(int shape) {
        this.shape = shape;
        this.invalidate();
    }

    public int getShape() {
        return this.shape;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When the view is not editable it refuses the event, so touches reach the views beneath
        // it.
        if (!this.editable) {
            return false;
        }
        if (this.drag.track(event)) {
            this.invalidate();
        }
        // Returning true claims the whole gesture, which the drag needs in order to keep receiving
        // move events.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = this.getWidth() / 2f + this.drag.x, cy = this.getHeight() / 2f + this.drag.y;
        // The radius is 30% of the shorter side: in a 400x300 view r is 90, so the square is 180
        // px across.
        float r = Math.min(this.getWidth(), this.getHeight()) * 0.3f;
        Path path = new Path();
        switch (this.shape) {
            case 0:
                path.addCircle(cx, cy, r, Path.Direction.CW);
                break;
            case 1:
                path.addRect(cx - r, cy - r, cx + r, cy + r, Path.Direction.CW);
                break;
            // Any value other than 0 or 1 gives the triangle, whose apex sits r above the centre
            // and whose base sits 0.8r below it.
            default:
                path.moveTo(cx - r, cy + r * 0.8f);
                path.lineTo(cx, cy - r);
                path.lineTo(cx + r, cy + r * 0.8f);
                path.close();
                break;
        }
        this.drawText(canvas, path);
    }
}
