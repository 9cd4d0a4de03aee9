/*
 * Passes the context, orientation and reverse flag straight to LinearLayoutManager and changes
 * none of its behaviour.
 */
package com.dalneza.typography.OtherClass;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * The layout manager of the sticker category tabs.
 */
public class CustomLayoutLinearLayoutManager extends LinearLayoutManager {

    public CustomLayoutLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }
}
