/*
 * All drawing goes through one shared paint, which the setters change before invalidating the
 * view. Subclasses pass their path to drawText, which draws the text from the path's start with
 * the baseline on the path.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.view.View;

/**
 * A view that draws a text along a path, in the font, size, colour and glow that the editor sets.
 * New views take the editor's defaults: font AppData.FONTS[1], size 50, colour #CE5F5C, no glow.
 */
public abstract class PathTextView extends View {
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected String text = "";

    public PathTextView(Context context) {
        super(context);
        this.setFont(Utils.getTypeface(context, AppData.FONTS[1]));
        this.setFontSize(50);
        this.setFontColor(Color.parseColor("#CE5F5C"));
    }

    public void setFont(Typeface typeface) {
        this.paint.setTypeface(typeface);
        this.invalidate();
    }

    public void setFontSize(float size) {
        // Size is in density-independent units: 50 at density 3 becomes 150 px.
        this.paint.setTextSize(size * this.getResources().getDisplayMetrics().density);
        this.invalidate();
    }

    public void setFontColor(int color) {
        this.paint.setColor(color);
        this.invalidate();
    }

    /**
     * A glow in that colour around the letters; 0 means none.
     */
    public void setGlowColor(int color) {
        if (color == 0) {
            this.paint.clearShadowLayer();
        } else {
            // A shadow with zero offset acts as a glow. Its radius is a quarter of the text size
            // at the time of this call, so a later size change doesn't resize it.
            this.paint.setShadowLayer(this.paint.getTextSize() / 4, 0, 0, color);
        }
        this.invalidate();
    }

    /**
     * Returns the live paint; changes made through it appear only after the next invalidate.
     */
    public Paint getPaint() {
        return this.paint;
    }

    protected void drawText(Canvas canvas, Path path) {
        canvas.drawTextOnPath(this.text, path, 0, 0, this.paint);
    }
}
