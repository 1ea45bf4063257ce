/*
 * Caches child lookups per reused row. The first findView for an id searches the row and stores
 * the result in a SparseArray kept as the row's tag, and later calls read that cache, so the row's
 * tag must hold nothing else.
 */
package com.cyvorix.app.util;

import android.util.SparseArray;
import android.view.View;

/**
 * 适配器中复用convertView时查找子view：找到的子view缓存在convertView的tag中
 */
public class ViewUtils {

	@SuppressWarnings("unchecked")
	public static <T extends View> T findView(View convertView, int id) {
		SparseArray<View> viewHolder = (SparseArray<View>) convertView.getTag();
		if (viewHolder == null) {
			viewHolder = new SparseArray<View>();
			convertView.setTag(viewHolder);
		}
		View childView = viewHolder.get(id);
		if (childView == null) {
			childView = convertView.findViewById(id);
			viewHolder.put(id, childView);
		}
		return (T) childView;
	}
}
