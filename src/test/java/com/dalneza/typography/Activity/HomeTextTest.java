/*
 * Exercises the editor's text tools. Text typed into edt_base is drawn along a finger stroke in
 * rl_draw_gesture as a GestureTextView, or placed inside a picked shape under rl_draw_shape. The
 * before step opens a fresh editor on a 300x200 picture and keeps both containers, whose child
 * counts the tests read as the number of layers. Strokes go through Fixtures.stroke and button
 * taps through click, and both idle the main looper so that posted work has run before the checks.
 */
package com.dalneza.typography.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;

import com.dalneza.typography.Fixtures;
import com.dalneza.typography.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import unnamed.GestureTextView;
import unnamed.ShapeTextView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeTextTest {
    private HomeActivity home;
    private ViewGroup gestures;
    private ViewGroup shapes;

    @Before
    public void openEditor() throws Exception {
        Fixtures.runTasksInPlace();
        this.home = Fixtures.open(HomeActivity.class, Fixtures.imageIntent(300, 200));
        this.gestures = this.home.findViewById(R.id.rl_draw_gesture);
        this.shapes = this.home.findViewById(R.id.rl_draw_shape);
    }

    /**
     * setText still reaches the activity's TextWatcher, just as a typed edit would.
     */
    private void type(String text) {
        ((EditText) this.home.findViewById(R.id.edt_base)).setText(text);
    }

    private void click(int id) {
        this.home.findViewById(id).performClick();
        Fixtures.idle();
    }

    @Test
    public void theTextRunsAlongTheStrokeInTheChosenStyleAndDoneKeepsIt() {
        this.type("HELLO");
        // Three points give DOWN at 20,100, MOVE at 150,60 and UP at 300,100, a bent stroke.
        Fixtures.stroke(this.gestures, 20, 100, 150, 60, 300, 100);
        GestureTextView view = this.home.getGestureView(0);
        assertTrue(view.hasPath());
        assertEquals("HELLO", view.getTextDraw());
        assertTrue(this.home.findViewById(R.id.lv_font).isShown());

        // The width is measured before font 2 is picked, so the assertion checks that the typeface
        // changed it by more than half a pixel.
        float width = view.getPaint().measureText("HELLO");
        ((ListView) this.home.findViewById(R.id.lv_font)).performItemClick(null, 2, 2);
        assertNotEquals(width, view.getPaint().measureText("HELLO"), 0.5f);
        ((SeekBar) this.home.findViewById(R.id.sb_size)).setProgress(80);
        // setProgress fires onProgressChanged even without a touch; the size is taken in dp, so
        // progress 80 becomes 80 times density in pixels.
        assertEquals(80 * this.home.getResources().getDisplayMetrics().density, view.getPaint().getTextSize(), 0.01f);
        this.home.colorPicker.getOnColorChangedListener().onColorChanged(Color.GREEN);
        assertEquals(Color.GREEN, view.getPaint().getColor());
        ((ListView) this.home.findViewById(R.id.lv_glow)).performItemClick(null, 3, 3);
        // Glow item 3 is expected to put a red shadow layer on the text paint.
        assertEquals(Color.RED, view.getPaint().getShadowLayerColor());

        this.click(R.id.fl_adjust_home_tab_done);
        Fixtures.stroke(this.gestures, 20, 150, 300, 150);
        // Done keeps the first drawing and gives the next stroke a new GestureTextView.
        assertEquals(2, this.gestures.getChildCount());
        assertTrue(this.home.getGestureView(1).hasPath());
        this.click(R.id.fl_adjust_home_tab_close);
        // Views with a path are counted instead of children, because close may leave the second
        // view in place with its path cleared; only the committed drawing should remain.
        int drawn = 0;
        for (int i = 0; i < this.gestures.getChildCount(); i++) {
            drawn += ((GestureTextView) this.gestures.getChildAt(i)).hasPath() ? 1 : 0;
        }
        assertEquals(1, drawn);
    }

    @Test
    public void tappingTheEditTabAgainKeepsOneGestureViewForTheStroke() {
        this.click(R.id.fl_edit_home);
        this.click(R.id.fl_edit_home);
        // A second tap on the edit tab must not add another gesture view.
        assertEquals(1, this.gestures.getChildCount());
        EditText input = this.home.findViewById(R.id.edt_base);
        // The activity must be registered as a TextWatcher only once; a duplicate would run its
        // text handling twice per edit.
        assertEquals(1, Collections.frequency(shadowOf(input).getWatchers(), this.home));
        this.type("HELLO");
        Fixtures.stroke(this.gestures, 20, 100, 300, 100);
        assertTrue(this.home.getGestureView(0).hasPath());
    }

    @Test
    public void aPickedShapeCarriesTheTextAndFollowsItsEdits() {
        this.type("ROUND");
        this.click(R.id.fl_shape_home);
        ((GridView) this.home.findViewById(R.id.gv_shape)).performItemClick(null, 2, 2);
        ShapeTextView view = this.home.getShapeView(0);
        // Shape index 2 from the grid is stored on the view.
        assertEquals(2, view.getShape());
        assertTrue(this.home.findViewById(R.id.lv_font).isShown());
        // Retyping after the shape is placed must update that shape's text.
        this.type("ROUNDER");
        assertEquals("ROUNDER", view.getText());
    }

    @Test
    public void withoutTextADrawingOrAShapeAsksForIt() {
        Fixtures.stroke(this.gestures, 20, 100, 300, 100);
        // The two messages differ: the stroke's toast ends in an exclamation mark and the shape's
        // does not.
        assertEquals("Please input text!", ShadowToast.getTextOfLatestToast());
        this.click(R.id.fl_shape_home);
        ((GridView) this.home.findViewById(R.id.gv_shape)).performItemClick(null, 0, 0);
        assertEquals("Please input text", ShadowToast.getTextOfLatestToast());
        // No shape view is added without text.
        assertEquals(0, this.shapes.getChildCount());
    }

    @Test
    public void eraseClearsOnlyTheChosenLayers() {
        this.type("TEXT");
        Fixtures.stroke(this.gestures, 20, 100, 300, 100);
        this.click(R.id.fl_adjust_home_tab_done);
        this.click(R.id.fl_shape_home);
        ((GridView) this.home.findViewById(R.id.gv_shape)).performItemClick(null, 0, 0);
        this.click(R.id.fl_adjust_home_tab_done);
        // Counted after both commits, so every gesture view present at this point must survive the
        // erase.
        int gestureViews = this.gestures.getChildCount();

        this.click(R.id.fl_erase);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // List item 1 is the choice expected to clear shapes; the positive button then applies it.
        dialog.getListView().performItemClick(null, 1, 1);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Fixtures.idle();
        assertEquals(0, this.shapes.getChildCount());
        assertEquals(gestureViews, this.gestures.getChildCount());
    }

    @Test
    public void showHideSwitchesThePanelBetweenItsHeights() {
        View panel = this.home.findViewById(R.id.rl_edit_change_base);
        float density = this.home.getResources().getDisplayMetrics().density;
        // Heights are compared in whole pixels, as dp times density rounded: 200dp at first, 48dp
        // after one toggle and 200dp again after the second.
        assertEquals(Math.round(200 * density), panel.getHeight());
        this.click(R.id.vi_show_hide_option);
        assertEquals(Math.round(48 * density), panel.getHeight());
        this.click(R.id.vi_show_hide_option);
        assertEquals(Math.round(200 * density), panel.getHeight());
    }
}
