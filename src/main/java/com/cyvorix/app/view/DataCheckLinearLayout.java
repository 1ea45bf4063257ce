/*
 * Lists the names of a project's audit items in a vertical stack, two names to each inflated row.
 * bindAuditItems first removes earlier rows, so repeat calls replace rows instead of adding more.
 * Nothing is added when CommonUtils.isEmpty reports the list empty.
 */
package com.cyvorix.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvorix.app.R;
import com.cyvorix.app.activity.home.model.ProjectDetailModel;
import com.cyvorix.app.util.CommonUtils;

import java.util.List;

/**
 * 类描述：接入风控中显示审核资料的布局
 * 
 */
public class DataCheckLinearLayout extends LinearLayout {

	public DataCheckLinearLayout(Context context) {
		super(context);
		init();
	}

	public DataCheckLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public DataCheckLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		if (!isInEditMode()) {
			this.setOrientation(LinearLayout.VERTICAL);
		}
	}

	/**
	 * 
	 * 绑定审核项
	 * @param mProjectDetailModel
	 */
	public void bindAuditItems(ProjectDetailModel mProjectDetailModel) {
		removeAllViews();
		List<ProjectDetailModel.AuditItemsList> auditItems = mProjectDetailModel.getAuditItems();
		if (!CommonUtils.isEmpty(auditItems)) {

			// Row i shows items 2i and 2i + 1, so 5 items give 3 rows.
			for (int i = 0; i < (auditItems.size() + 1) / 2; i++) {
				LinearLayout ll_child = (LinearLayout) View.inflate(getContext(), R.layout.data_check_linear_layout, null);
				TextView tv_check_stuff_1 = (TextView) ll_child.findViewById(R.id.tv_check_stuff_1);
				TextView tv_check_stuff_2 = (TextView) ll_child.findViewById(R.id.tv_check_stuff_2);
				tv_check_stuff_1.setText(auditItems.get(i << 1).getItemName());
				if (auditItems.size() % 2 == 1 && i == (auditItems.size() - 1) / 2) {// 最后一行信息不足两个，进行隐藏
					// For an odd count, the whole second cell container is hidden, and INVISIBLE
					// keeps its space.
					ll_child.findViewById(R.id.ll_check_stuff_2).setVisibility(View.INVISIBLE);
				} else {
					tv_check_stuff_2.setText(auditItems.get((i << 1) + 1).getItemName());
				}
				addView(ll_child);
			}
		}
	}
}
