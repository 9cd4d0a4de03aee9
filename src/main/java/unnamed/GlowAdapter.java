/*
 * Reuses FontAdapter's rows but replaces the typeface styling with a coloured square, so glow
 * names show in the row's own font.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.widget.TextView;

/**
 * Single-choice rows of the glow list, each showing its name and a swatch of its colour.
 */
public class GlowAdapter extends FontAdapter {

    public GlowAdapter(Context context, String... glows) {
        super(context, glows);
    }

    @Override
    protected void style(TextView row, int position) {
        GradientDrawable swatch = new GradientDrawable();
        swatch.setSize(row.getLineHeight(), row.getLineHeight());
        // Picked by row position, so names must be given in GLOW_COLORS order. Colour 0 leaves an
        // empty square with a grey outline.
        swatch.setColor(AppData.GLOW_COLORS[position]);
        swatch.setStroke(1, Color.GRAY);
        row.setCompoundDrawablesWithIntrinsicBounds(swatch, null, null, null);
        row.setCompoundDrawablePadding(row.getLineHeight() / 2);
    }
}
