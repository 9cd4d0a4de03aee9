/*
 * Watches touches passing through a RecyclerView without taking them: each event that lands on a
 * child goes to a GestureDetector whose listener answers true only for a single tap's up event,
 * and that answer fires onItemClick with the child and its adapter position.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Turns a single tap on an item of a RecyclerView into onItemClick(item view, adapter position).
 */
public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {
    private final OnRecyclerItemClickListener listener;
    private final GestureDetector gestureDetector;

    public RecyclerItemClickListener(Context context, OnRecyclerItemClickListener listener) {
        this.listener = listener;
        this.gestureDetector = new GestureDetector(context, new TapListener());
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent event) {
        View child = recyclerView.findChildViewUnder(event.getX(), event.getY());
        // The detector only sees events over a child and returns true only when a single tap
        // lifts, so drags and flings never fire a click.
        if (child != null && this.gestureDetector.onTouchEvent(event)) {
            this.listener.onItemClick(child, recyclerView.getChildAdapterPosition(child));
        }
        // Returning false never claims the stream, so scrolling and the children's own touch
        // handling carry on as usual.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent event) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    static class TapListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            return true;
        }
    }
}
