/*
 * Checks the editor's sticker tab: placing a free sticker, recolouring it and fixing it in place,
 * and how the locked Quotes category reacts to the purchase that BillingHelper hands out.
 * BillingHelper.setGrantedPurchase is static state shared by every test, so ungrant resets it
 * after each one. Tests that grant before opening call openStickerTab again, so that a fresh
 * editor starts with the grant already set. Whether the purchase was kept is read back from the
 * app's private preferences.
 */
package com.dalneza.typography.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.dalneza.typography.Fixtures;
import com.dalneza.typography.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import unnamed.BillingHelper;
import unnamed.Purchase;
import unnamed.StickerView;
import unnamed.Utils;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeStickerTest {
    private HomeActivity home;

    @Before
    public void openStickerTab() throws Exception {
        Fixtures.runTasksInPlace();
        this.home = Fixtures.open(HomeActivity.class, Fixtures.imageIntent(300, 200));
        this.home.findViewById(R.id.fl_sticker_home).performClick();
        Fixtures.idle();
    }

    @After
    public void ungrant() {
        BillingHelper.setGrantedPurchase(null);
    }

    private TextView tapCategory(int position) {
        RecyclerView tabs = this.home.findViewById(R.id.rvCategoriesSticker);
        View tab = tabs.getChildAt(position);
        // A DOWN and an UP at the same point in the row's centre make a tap; getX and getY are
        // relative to the RecyclerView, which is the frame stroke expects.
        Fixtures.stroke(tabs, tab.getX() + tab.getWidth() / 2f, tab.getY() + tab.getHeight() / 2f,
                tab.getX() + tab.getWidth() / 2f, tab.getY() + tab.getHeight() / 2f);
        Fixtures.idle();
        // The row is fetched again after idling, so its label reflects any relabelling the tap
        // caused.
        return (TextView) tabs.getChildAt(position);
    }

    private GridView grid() {
        return this.home.findViewById(R.id.gv_sticker);
    }

    private boolean purchaseSaved() {
        SharedPreferences preferences = this.home.getSharedPreferences(this.home.getPackageName(), Context.MODE_PRIVATE);
        // Reads false when the key was never written, so a fresh install counts as unpaid.
        return preferences.getBoolean("key sticker purchase", false);
    }

    @Test
    public void aFreeStickerGoesOnThePictureTakesTheColourAndDoneFixesIt() {
        this.tapCategory(0);
        assertTrue(this.grid().isShown());
        // The grid's click listener is called with position 0 and no view.
        this.grid().performItemClick(null, 0, 0);
        StickerView sticker = this.home.getStickerView(0);
        assertTrue(sticker.getStickerBitmap().sameAs(Utils.loadStickerBitmap(this.home, "free", "circle.png")));
        assertTrue(this.home.findViewById(R.id.fl_sticker).isShown());

        // The centre pixel is drawn before and after the colour change, so the test only needs the
        // two to differ, not to match a given colour.
        int centre = Fixtures.draw(sticker).getPixel(sticker.getWidth() / 2, sticker.getHeight() / 2);
        this.home.stickerColorPicker.getOnColorChangedListener().onColorChanged(Color.GREEN);
        assertNotEquals(centre, Fixtures.draw(sticker).getPixel(sticker.getWidth() / 2, sticker.getHeight() / 2));

        this.home.findViewById(R.id.fl_sticker_home_done).performClick();
        // Action 0 is ACTION_DOWN at 10,10; after Done the sticker must no longer consume touches.
        assertFalse(sticker.onTouchEvent(android.view.MotionEvent.obtain(0, 0, 0, 10, 10, 0)));
        assertEquals(1, this.home.stickerIndex);
    }

    @Test
    public void aLockedCategoryLaunchesThePurchaseAndStaysLockedUnpaid() {
        TextView quotes = this.tapCategory(1);
        assertFalse(this.grid().isShown());
        assertEquals("Quotes (locked)", quotes.getText().toString());
        assertFalse(this.purchaseSaved());
    }

    @Test
    public void aGrantedPurchaseUnlocksQuotesAndALaterStartRestoresIt() throws Exception {
        BillingHelper.setGrantedPurchase(new Purchase("unlock_sticker_purchase", "mypurchasetoken_curve"));
        // With a grant, the first tap on Quotes relabels it and stores the purchase; the second
        // tap opens its grid.
        assertEquals("Quotes", this.tapCategory(1).getText().toString());
        assertTrue(this.purchaseSaved());
        this.tapCategory(1);
        assertTrue(this.grid().isShown());
        assertEquals("circle.png triangle.png", this.grid().getAdapter().getItem(0) + " " + this.grid().getAdapter().getItem(1));

        // Clearing the preferences and opening a new editor shows that the purchase is restored
        // from BillingHelper at start, not only read back from storage.
        this.home.getSharedPreferences(this.home.getPackageName(), Context.MODE_PRIVATE).edit().clear().commit();
        this.openStickerTab();
        assertTrue(this.purchaseSaved());
        assertEquals("Fonts", this.tapCategory(2).getText().toString());
    }

    @Test
    public void aGrantedPurchaseWithAnotherPayloadIsRefused() throws Exception {
        // Same product but a different payload: the editor is expected to reject it and keep
        // Quotes locked.
        BillingHelper.setGrantedPurchase(new Purchase("unlock_sticker_purchase", "another payload"));
        this.openStickerTab();
        assertEquals("Quotes (locked)", this.tapCategory(1).getText().toString());
        assertFalse(this.grid().isShown());
        assertFalse(this.purchaseSaved());
    }
}
