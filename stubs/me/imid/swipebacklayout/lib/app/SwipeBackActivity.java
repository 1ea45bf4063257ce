/*
 * Stand-in for the swipe-back library's activity (not served by any registry). The screens that
 * extend it use only BaseActivity's members, so it adds no swipe gesture of its own.
 */
package me.imid.swipebacklayout.lib.app;

import com.cyvorix.app.base.BaseActivity;

/**
 * Empty body, unlike the library class, which provides getSwipeBackLayout, setSwipeBackEnable and
 * scrollToFinishActivity.
 */
public class SwipeBackActivity extends BaseActivity {
}
