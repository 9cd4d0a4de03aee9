/*
 * Holds one bitmap, drawn at its own size, centred in the view and shifted by a DragOffset that
 * touch events update. Two independent flags govern it: locked decides whether touches move the
 * sticker, and editing decides whether the white frame is drawn. finishEditing clears editing, and
 * nothing sets it back.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.MotionEvent;
import android.view.View;

/**
 * A sticker on the picture, centred at first. While it is being placed (not locked) a drag moves it
 * and a frame marks it; once locked it is fixed.
 */
public class StickerView extends View {
    /**
     * The tint lives only in this paint, so getStickerBitmap returns the untinted pixels.
     */
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint framePaint = new Paint();
    private Bitmap bitmap;
    private boolean locked;
    private boolean editing = true;
    private final DragOffset drag = new DragOffset();

    public StickerView(Context context) {
        super(context);
        this.framePaint.setStyle(Paint.Style.STROKE);
        this.framePaint.setColor(Color.WHITE);
        this.framePaint.setStrokeWidth(2);
    }

    public void setStickerBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        this.invalidate();
    }

    public Bitmap getStickerBitmap() {
        return this.bitmap;
    }

    /**
     * Tints the sticker: white leaves it as it is.
     */
    public void setStickerColor(int color) {
        // MULTIPLY scales each channel by the colour's: white keeps every value, and black turns
        // the sticker black.
        this.paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY));
        this.invalidate();
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void finishEditing() {
        this.editing = false;
        this.invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (this.locked || this.bitmap == null) {
            // When there is no bitmap or the sticker is locked, the event is declined so it
            // reaches the views underneath.
            return false;
        }
        if (this.drag.track(event)) {
            this.invalidate();
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (this.bitmap != null) {
            // Centring example: a 100 px wide sticker in a 400 px view starts at x 150, and the
            // drag offset is then added.
            float left = (this.getWidth() - this.bitmap.getWidth()) / 2f + this.drag.x;
            float top = (this.getHeight() - this.bitmap.getHeight()) / 2f + this.drag.y;
            canvas.drawBitmap(this.bitmap, left, top, this.paint);
            if (this.editing) {
                canvas.drawRect(left, top, left + this.bitmap.getWidth(), top + this.bitmap.getHeight(), this.framePaint);
            }
        }
    }
}
