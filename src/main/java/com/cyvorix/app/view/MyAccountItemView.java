/*
 * Builds an account row by inflating a layout into this RelativeLayout and binding its icon, name
 * and arrow views to the annotated fields. It then applies a white background and 12/10 dp padding
 * and reads the styleable. Index 0 sets the icon, index 1 sets the name from a text resource or a
 * literal string, and index 2 sets the arrow's visibility. orderNumber is a plain value held for
 * callers and plays no part in the view.
 */
package com.cyvorix.app.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.viewinject.core.ViewInjector;
import com.viewinject.core.view.annotation.ViewById;
import com.cyvorix.app.R;
import com.cyvorix.app.ResourceIds;
import com.cyvorix.app.util.ScreenUtils;

/**
 * 我的账户条目项
 */
public class MyAccountItemView extends RelativeLayout {

    @ViewById(R.id.img_left_icon)
    public ImageView leftIcon;

    @ViewById(R.id.tv_left_name)
    public TextView nameText;

    @ViewById(R.id.img_arraw_right)
    public ImageView arrowIcon;

    public MyAccountItemView(Context context) {
        this(context, null);
    }

    public MyAccountItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyAccountItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initView(context, attrs);
    }

    public int getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(int num) {
        orderNumber = num;
    }

    private void initView(Context context, AttributeSet attrs) {
        // In the layout editor nothing is inflated or bound, so the fields stay null.
        if (isInEditMode()) {
            return;
        }

        View.inflate(getContext(), R.layout.my_account_item_view, this);
        // This runs after inflate so the annotated ids are among the children.
        ViewInjector.inject(this);

        // FIXME 硬编码
        setBackgroundColor(Color.WHITE);
        setPadding(ScreenUtils.dipToPx(12), ScreenUtils.dipToPx(10), ScreenUtils.dipToPx(12),
                ScreenUtils.dipToPx(10));

        TypedArray ta = context.obtainStyledAttributes(attrs, ResourceIds.Styleable.myaccount_item_style);

        int N = ta.getIndexCount();
        // Only attributes actually set are visited. An icon value that is not a resource gives
        // setImageResource(0), which clears the image.
        for (int i = 0; i < N; i++) {
            int attr = ta.getIndex(i);
            switch (attr) {
                case 0:
                    int resourceId = ta.getResourceId(attr, 0);
                    leftIcon.setImageResource(resourceId > 0 ? resourceId : 0);
                    break;
                case 1:
                    int resourceId2 = ta.getResourceId(attr, 0);
                    nameText.setText(resourceId2 > 0 ? ta.getResources().getText(resourceId2)
                            : ta.getString(attr));
                    break;
                case 2:
                    arrowIcon.setVisibility(visibilityFor(ta.getInt(attr, 0)));
                    break;
            }
        }

        ta.recycle();
    }

    private int visibilityFor(int value) {
        // 1 maps to GONE and 2 to INVISIBLE. Any other value, such as 0, maps to VISIBLE.
        return value == 1 ? GONE : value == 2 ? INVISIBLE : VISIBLE;
    }

    private int orderNumber;
}
