/*
 * Keeps the NavigationView's inset foregrounds in step with its position on every global layout.
 * The top inset is drawn, and the presenter's padding refreshed, when the view's top edge sits at
 * screen y 0. Then the hosting Activity is found through the context chain to decide the bottom
 * inset.
 */
package app.navigation;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.os.Build;
import android.view.ViewTreeObserver;

import com.google.android.material.internal.NavigationMenuPresenter;
import com.google.android.material.navigation.NavigationView;

public class NavInsetsListener implements ViewTreeObserver.OnGlobalLayoutListener {

    private final NavigationView navigationView;

    public NavInsetsListener(NavigationView navigationView) {
        this.navigationView = navigationView;
    }

    @Override
    public void onGlobalLayout() {
        navigationView.getLocationOnScreen(navigationView.tmpLocation);
        int[] location = navigationView.tmpLocation;
        boolean drawTopInsets = location[1] == 0;
        NavigationMenuPresenter presenter = navigationView.presenter;
        // isBehindStatusBar is written and updateTopPadding() called only when the value changes, so
        // layouts that keep the same position do no extra work.
        if (presenter.isBehindStatusBar != drawTopInsets) {
            presenter.isBehindStatusBar = drawTopInsets;
            presenter.updateTopPadding();
        }
        navigationView.setDrawTopInsetForeground(drawTopInsets);
        Context context = navigationView.getContext();
        Activity activity = null;
        // Unwraps ContextWrapper layers until an Activity appears; if the chain ends first,
        // activity stays null and the bottom inset is left unchanged.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                activity = (Activity) context;
                break;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }

        if (activity != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The bottom inset is drawn only when the content view is exactly as tall as the
            // navigation view and the navigation bar colour has a non-zero alpha.
            boolean window_fullscreen =  activity.findViewById(android.R.id.content).getHeight() == navigationView.getHeight();
            boolean window_navigationbar = ((Color.alpha(activity.getWindow().getNavigationBarColor())) != 0);
            boolean bWithGestures = window_fullscreen && window_navigationbar;
            navigationView.setDrawBottomInsetForeground(bWithGestures);
        }
    }
}
