/*
 * Fixed tables that the editor's pickers read by position: fonts are asset file names, glows pair
 * names with colours, and shapes are icon resources.
 */
package unnamed;

import android.graphics.Color;

import com.dalneza.typography.R;

/**
 * The editor's fixed choices: fonts (files under assets/fonts/), glows and shapes.
 */
public class AppData {
    /**
     * Index 1 is the default font.
     */
    public static final String[] FONTS = {"DejaVuSans.ttf", "DejaVuSerif.ttf", "DejaVuSansMono.ttf", "DejaVuSans-Bold.ttf"};

    /**
     * Index 0 is no glow; GLOW_COLORS holds the colour of each, 0 for none.
     */
    public static final String[] GLOWS = {"None", "White", "Yellow", "Red", "Blue"};
    /**
     * Kept parallel to GLOWS, since GlowAdapter picks a row's swatch by its position. A value of 0
     * makes PathTextView.setGlowColor clear the glow.
     */
    public static final int[] GLOW_COLORS = {0, Color.WHITE, Color.YELLOW, Color.RED, Color.BLUE};

    /**
     * Icons of the shapes that ShapeTextView draws the text along, in the order of its shapes.
     */
    public static final int[] SHAPES = {R.drawable.shape_circle, R.drawable.shape_square, R.drawable.shape_triangle};
}
