/*
 * Builds a vertical list of borrower key/value rows, two pairs to each inflated row. fillBaseInfo
 * removes earlier rows, picks label and value arrays by user type (person or enterprise), masks or
 * dashes the values through TextFormatter and lays them out. Any other user type leaves the view
 * empty.
 */
package com.cyvorix.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvorix.app.R;
import com.cyvorix.app.activity.home.model.ProjectDetailModel;
import com.cyvorix.app.util.AppArrays;
import com.cyvorix.app.util.TextFormatter;

/**
 * 
 * 类描述：投资详情中借款人基本信息布局
 *
 */
public class BorrowerBaseInfo extends LinearLayout {

	public BorrowerBaseInfo(Context context) {
		super(context);
		init();
	}

	public BorrowerBaseInfo(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public BorrowerBaseInfo(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		if (!isInEditMode()) {
			this.setOrientation(LinearLayout.VERTICAL);
		}
	}

	/**
	 * 填充基本信息
	 * @param mProjectDetailModel
	 */
	public void fillBaseInfo(ProjectDetailModel mProjectDetailModel) {
		removeAllViews();
		String[] name = null;
		String[] value = null;
		// Type "0" yields seven values and "1" yields three; the matching AppArrays label arrays
		// must line up with them index by index.
		if ("0".equals(mProjectDetailModel.getUserType())) {
			name = AppArrays.personNames;
			value = new String[] { TextFormatter.maskName(mProjectDetailModel.getReality_name()),
					TextFormatter.genderLabel(mProjectDetailModel.getSex()), TextFormatter.orDash(TextFormatter.maskIdPrefix(mProjectDetailModel.getId_number())),
					TextFormatter.orDash(mProjectDetailModel.getPersonSchoolingName()),
					TextFormatter.orDash(mProjectDetailModel.getMaritalName()), TextFormatter.orDash(mProjectDetailModel.getHouseName()),
					TextFormatter.orDash(mProjectDetailModel.getCarName()) };
		} else if ("1".equals(mProjectDetailModel.getUserType())) {
			name = AppArrays.enterpriseNames;
			value = new String[] { TextFormatter.orDash(mProjectDetailModel.getLegalPersonsName()), TextFormatter.orDash(mProjectDetailModel.getLegalPersonsCard()),
					TextFormatter.orDash(mProjectDetailModel.getLegalPersonsSex()), };
		}

		if (name != null) {
			// Row count is the rounded-up half: 7 items give 4 rows, and i << 1 picks items 0, 2,
			// 4 and 6 for the left column.
			for (int i = 0; i < (name.length + 1) / 2; i++) {
				LinearLayout ll_child = (LinearLayout) View.inflate(getContext(), R.layout.borrower_basic_information, null);
				TextView tv_key1 = (TextView) ll_child.findViewById(R.id.tv_key1);
				TextView tv_value1 = (TextView) ll_child.findViewById(R.id.tv_value1);
				TextView tv_key2 = (TextView) ll_child.findViewById(R.id.tv_key2);
				TextView tv_value2 = (TextView) ll_child.findViewById(R.id.tv_value2);
				tv_key1.setText(name[i << 1]);
				tv_value1.setText(value[i << 1]);
				// With 7 items, row 3 shows item 6 alone; INVISIBLE keeps the empty pair's space
				// so the left pair stays aligned with the rows above.
				if (name.length % 2 == 1 && i == (name.length - 1) / 2) {// 最后一行信息不足两个，进行隐藏
					tv_key2.setVisibility(View.INVISIBLE);
					tv_value2.setVisibility(View.INVISIBLE);
				} else {
					tv_key2.setText(name[(i << 1) + 1]);
					tv_value2.setText(value[(i << 1) + 1]);
				}
				// Rows are appended in order, and the removeAllViews call at the start makes
				// repeat calls replace rows instead of adding more.
				addView(ll_child);
			}
		}
	}
}
