/*
 * Adds only the two standard view constructors and a nested listener type; all refresh behaviour
 * comes from SwipeRefreshLayout.
 */
package com.evvinex.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * The app's pull-to-refresh layout: androidx SwipeRefreshLayout under the app's own name. Its
 * OnRefreshListener is the app's type; since it extends the androidx listener, it is passed
 * straight to setOnRefreshListener, and lambdas there keep working. Subclasses override the
 * public canChildScrollUp() to decide from another child whether a pull may start a refresh.
 */
public class AtSwipeRefreshLayout extends SwipeRefreshLayout {

    /**
     * Redeclares onRefresh, so the interface keeps a single abstract method and lambdas still fit
     * it.
     */
    public interface OnRefreshListener extends SwipeRefreshLayout.OnRefreshListener {
        void onRefresh();
    }

    public AtSwipeRefreshLayout(Context context) {
        super(context);
    }

    /**
     * Layout inflation uses this constructor when the view is declared in XML.
     */
    public AtSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
