/*
 * A white, padded row for a security settings screen: construction inflates a layout into this
 * RelativeLayout, binds its two TextViews by annotation, and then copies text from XML attributes
 * into them. Afterwards callers can replace the right-hand text with setRightText and store an
 * order number that the view only hands back through its getter.
 */
package com.cyvorix.app.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.viewinject.core.ViewInjector;
import com.viewinject.core.view.annotation.ViewById;
import com.cyvorix.app.R;
import com.cyvorix.app.ResourceIds;
import com.cyvorix.app.util.ScreenUtils;

/**
 * 
 * 类描述：安全设置页面item控件
 *
 */
public class AccountSecureSetItemView extends RelativeLayout {

	/**
	 * Filled by ViewInjector.inject in initView; it stays null in edit mode or before injection.
	 */
	@ViewById(R.id.tv_left_name)
	public TextView leftNameView;
	@ViewById(R.id.tv_right)
	public TextView rightTextView;
	/**
	 * item的顺序
	 */
	private int orderNumber;

	public AccountSecureSetItemView(Context context) {
		this(context, null);
		
	}

	public AccountSecureSetItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, attrs);
		
	}

	public AccountSecureSetItemView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initView(context, attrs);
	}

	public int getOrderNumber() {
		return orderNumber;
	}

	public void setOrderNumber(int orderNumber) {
		this.orderNumber = orderNumber;
	}

	/**
	 * 初始化设置控件
	 * @param context
	 * @param attrs
	 */
	private void initView(Context context, AttributeSet attrs) {
		// In the layout editor the method stops here, so no inflation, injection, padding or
		// attribute reading happens and both TextViews stay null.
		if (isInEditMode()) {
			return;
		}
		inflate(getContext(), R.layout.account_secure_set, this);
		ViewInjector.inject(this);
		setBackgroundColor(Color.WHITE);
		setPadding(ScreenUtils.dipToPx(18), ScreenUtils.dipToPx(12), ScreenUtils.dipToPx(18), ScreenUtils.dipToPx(12));
		TypedArray typedArray = context.obtainStyledAttributes(attrs, ResourceIds.Styleable.account_secure_set_item_style);
		int N = typedArray.getIndexCount();
		for (int i = 0; i < N; i++) {
			int attr = typedArray.getIndex(i);
			int resourceId = 0;
			// Attribute index 0 feeds the left label and index 1 the right text; any other index
			// is ignored. A resource reference (id > 0) is loaded as text from resources,
			// otherwise the raw string value is used.
			switch (attr) {
			case 0:
				resourceId = typedArray.getResourceId(attr, 0);
				leftNameView.setText(resourceId > 0 ? typedArray.getResources().getText(resourceId) : typedArray.getString(attr));
				break;
			case 1:
				resourceId = typedArray.getResourceId(attr, 0);
				rightTextView.setText(resourceId > 0 ? typedArray.getResources().getText(resourceId) : typedArray.getString(attr));
				break;
			}
		}
		// Recycled only after the loop, because getIndex, getResourceId and getString all read
		// from it.
		typedArray.recycle();
	}
	
	/**
	 * 设置右边文本的内容
	 * @param rightText
	 */
	public void setRightText(String rightText) {
		rightTextView.setText(rightText);
	}
}
