/*
 * Callers feed every touch event to track and read x and y as the total displacement.
 */
package unnamed;

import android.view.MotionEvent;

/**
 * A finger drag, kept as the offset from where the dragged thing started.
 */
class DragOffset {
    float x, y;
    private float lastX, lastY;

    /**
     * Adds the move since the last event; true when the offset changed.
     */
    boolean track(MotionEvent event) {
        boolean moved = event.getAction() == MotionEvent.ACTION_MOVE;
        if (moved) {
            this.x += event.getX() - this.lastX;
            this.y += event.getY() - this.lastY;
        }
        // Recorded on every event, including the down, so the first move is measured from where
        // the finger landed.
        this.lastX = event.getX();
        this.lastY = event.getY();
        return moved;
    }
}
