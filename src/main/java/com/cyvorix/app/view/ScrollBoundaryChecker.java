package com.cyvorix.app.view;

/**
 * PullToRefreshLayout的内容view实现此接口，告诉它何时可以下拉刷新、上拉加载
 */
public interface ScrollBoundaryChecker {

	/**
	 * 是否已滚动到顶部（可以下拉刷新）
	 */
	boolean isAtTop();

	/**
	 * 是否已滚动到底部（可以上拉加载）
	 */
	boolean isAtBottom();
}
