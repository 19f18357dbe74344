/*
 * Custom app bar that fills itself from the appbar_toolbar_for_tabs layout, whichever of its three
 * view constructors creates it, so it works both from XML and from code.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;

import com.google.android.material.appbar.AppBarLayout;

import dorbevio.turizmo.rinkodara.com.turizmogidas.R;

public class BarToolbar extends AppBarLayout {
    private static final String TAG = BarToolbar.class.getSimpleName();

    public BarToolbar(Context context) {
        super(context);
        Log.d(TAG, "Construct(Context context)");
        initializeViews(context);
    }
    public BarToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        Log.d(TAG, "Construct(Context context, AttributeSet attrs)");
        initializeViews(context);
    }
    public BarToolbar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initializeViews(context);
        Log.d(TAG, "Construct(Context context, AttributeSet attrs, int defStyle)");
    }

    private void initializeViews(Context context) {
        Log.d(TAG, "initializeViews()");
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as the root attaches the inflated views as children of this bar itself;
        // without it the bar would stay empty.
        inflater.inflate(R.layout.appbar_toolbar_for_tabs, this);
    }
}
