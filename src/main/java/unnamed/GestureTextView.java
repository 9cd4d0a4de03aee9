/*
 * A touch down clears any old stroke and starts a new path. Each move or lift adds a straight
 * segment to it, and the lift tells the listener the stroke is done. onDraw then draws the text
 * along the recorded path. With no path and the start state on, it draws the text centred as a
 * hint instead.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;

/**
 * Records a finger stroke and draws the text along it. Before a stroke exists, a view in the start
 * state shows its text as a hint. The view's context hears the strokes when it is an OnDrawListener.
 */
public class GestureTextView extends PathTextView {

    public interface OnDrawListener {
        void onDrawStarted();

        void onDrawFinished();
    }

    private final Path path = new Path();
    /**
     * False from a reset until the first move or lift, so onDraw shows the hint during that gap.
     */
    private boolean hasPath;
    private boolean startDraw;
    private boolean editable;

    public GestureTextView(Context context) {
        super(context);
    }

    /**
     * In the start state the text shows as a hint until a stroke is drawn.
     */
    public void setStartDraw(boolean startDraw) {
        this.startDraw = startDraw;
        this.invalidate();
    }

    /**
     * True while this is the view being edited; once false it keeps its drawing and takes no touches.
     */
    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    /**
     * Ready for a new stroke.
     */
    public void prepareDraw() {
        this.path.reset();
        this.hasPath = false;
        this.invalidate();
    }

    public void setTextDraw(String text) {
        this.text = text;
        this.invalidate();
    }

    public String getTextDraw() {
        return this.text;
    }

    public boolean hasPath() {
        return this.hasPath;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!this.editable) {
            // Returning false leaves the touch for other views.
            return false;
        }
        OnDrawListener listener = this.getContext() instanceof OnDrawListener ? (OnDrawListener) this.getContext() : null;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.prepareDraw();
                this.path.moveTo(event.getX(), event.getY());
                if (listener != null) listener.onDrawStarted();
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                this.path.lineTo(event.getX(), event.getY());
                this.hasPath = true;
                if (event.getAction() == MotionEvent.ACTION_UP && listener != null) listener.onDrawFinished();
                break;
        }
        this.invalidate();
        // Claiming the down event is what makes the system send the later move and up events to
        // this view.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (this.hasPath) {
            this.drawText(canvas, this.path);
        } else if (this.startDraw) {
            // Draws with a copy, so shrinking the hint leaves the stroke's paint size alone.
            Paint hint = new Paint(this.paint);
            // The max with 1 avoids dividing by zero on empty text. At width 1000, a text
            // measuring 1200 gets fit 0.75, while one measuring 500 gets 1.8, which is capped to 1
            // below.
            float fit = this.getWidth() * 0.9f / Math.max(1, hint.measureText(this.text));
            hint.setTextSize(hint.getTextSize() * Math.min(1, fit));
            hint.setTextAlign(Paint.Align.CENTER);
            // The y given here is the baseline, so the hint sits just above the vertical centre.
            canvas.drawText(this.text, this.getWidth() / 2f, this.getHeight() / 2f, hint);
        }
    }
}
