/*
 * Pull-to-refresh container. dispatchTouchEvent turns vertical finger moves into an offset that
 * shifts the content together with a head view above it and a foot view below it. State goes from
 * IDLE to PULLING during a pull. On release it goes to REFRESHING or LOADING if the pull reached
 * tipHeight, calling the listener, and otherwise back to IDLE. The caller then calls refreshFinish
 * or onLoadFinished, which shows the result and animates back after one second. offset is shared
 * by touch handling, animation and layout, and applyOffset is the only code that passes it to the
 * views.
 */
package com.cyvorix.app.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvorix.app.R;

import java.util.List;

/**
 * 下拉刷新、上拉加载更多的容器。布局中只放内容view：内容实现ScrollBoundaryChecker时，由它决定何时可以
 * 下拉、上拉；否则不能再向上滚动时可以下拉，不能上拉。头部和底部提示由本类自己创建。
 */
public class PullToRefreshLayout extends RelativeLayout {

	public interface OnRefreshListener {
		/** 下拉刷新 */
		void onRefresh(PullToRefreshLayout pullToRefreshLayout);

		/** 上拉加载更多 */
		void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
	}

	/** 没有拉动 */
	private static final int STATE_IDLE = 0;
	/** 手指拉动中 */
	private static final int STATE_PULLING = 1;
	/** 正在刷新 */
	private static final int STATE_REFRESHING = 2;
	/** 正在加载 */
	private static final int STATE_LOADING = 3;
	/** 显示刷新、加载结果，随后收回 */
	private static final int STATE_DONE = 4;

	/**
	 * Only the touch handler moves the state from IDLE to PULLING. release, refreshFinish and
	 * hideRunnable make all the other changes.
	 */
	private int state = STATE_IDLE;

	private OnRefreshListener listener;

	private TextView headView;
	private TextView footView;
	private View contentView;

	/** 头部、底部的高度，也是触发刷新、加载的拉动距离 */
	private int tipHeight;

	private int touchSlop;

	/** 拉动距离：大于0露出头部，小于0露出底部 */
	private float offset;

	/**
	 * Y of the previous event, so each move adds only the change since then.
	 */
	private float lastY;

	/** 为true时不能拉动 */
	private boolean removeRefresh;

	/** 上一页为空时为false，不再加载更多 */
	private boolean canLoadMore = true;

	private ValueAnimator animator;

	/**
	 * refreshFinish posts this one second after the result text appears. It sets IDLE before
	 * animating, so a new pull can interrupt the retract.
	 */
	private Runnable hideRunnable = new Runnable() {
		@Override
		public void run() {
			state = STATE_IDLE;
			animateTo(0);
		}
	};

	public PullToRefreshLayout(Context context) {
		super(context);
		init(context);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	@SuppressWarnings("deprecation")
	private void init(Context context) {
		// 60dp converted to pixels. At density 3 this is 180 pixels, which is both the tip height
		// and the pull needed to trigger.
		tipHeight = (int) (60 * getResources().getDisplayMetrics().density);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		headView = createTipView(context);
		footView = createTipView(context);
		// The tip views are added in the constructor, before the layout file's own children are
		// inflated, so they come first among the children.
		addView(headView, new LayoutParams(LayoutParams.MATCH_PARENT, tipHeight));
		addView(footView, new LayoutParams(LayoutParams.MATCH_PARENT, tipHeight));
	}

	@SuppressWarnings("deprecation")
	private TextView createTipView(Context context) {
		TextView tipView = new TextView(context);
		tipView.setGravity(Gravity.CENTER);
		tipView.setTextColor(Color.DKGRAY);
		tipView.setTextSize(14);
		tipView.setBackgroundColor(getResources().getColor(R.color.bg_refresh_head));
		return tipView;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The first child from the layout file is the content.
		for (int i = 0; i < getChildCount(); i++) {
			// Skipping the head and foot leaves the first inflated child. A content child is
			// required, because the pull checks call contentView directly.
			if (getChildAt(i) != headView && getChildAt(i) != footView) {
				contentView = getChildAt(i);
				break;
			}
		}
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	/**
	 * true关闭拉动（如手指在日历上滑动时），false恢复
	 */
	public void setRemoveRefresh(boolean removeRefresh) {
		this.removeRefresh = removeRefresh;
	}

	/**
	 * 结束刷新或加载：0成功，1失败。结果显示一秒后收回；不在刷新、加载中时不做任何事
	 */
	public void refreshFinish(int refreshResult) {
		// The state decides which tip shows the result: REFRESHING uses the head and LOADING uses
		// the foot.
		if (state == STATE_REFRESHING) {
			headView.setText(refreshResult == 0 ? "刷新成功" : "刷新失败");
		} else if (state == STATE_LOADING) {
			footView.setText(refreshResult == 0 ? "加载成功" : "加载失败");
		} else {
			return;
		}
		state = STATE_DONE;
		// In DONE the tip stays visible and new pulls are ignored until hideRunnable runs.
		postDelayed(hideRunnable, 1000);
	}

	/**
	 * 一页数据加载完成。空页表示没有更多数据，之后上拉不再加载，直到又拿到非空的一页（如刷新后）。
	 * 请求没有交给HttpRequest.setRefreshLayout时，这里结束刷新、加载状态。
	 */
	public void onLoadFinished(List<?> list) {
		// Any null or empty page turns loading more off, and a non-empty page turns it back on.
		canLoadMore = list != null && !list.isEmpty();
		// Finishes only while a refresh or load is running, so a call after refreshFinish has
		// already run changes only the flag.
		if (state == STATE_REFRESHING || state == STATE_LOADING) {
			refreshFinish(0);
		}
		if (!canLoadMore) {
			// Set after refreshFinish, so while the foot retracts this text replaces the
			// load-success text.
			footView.setText("没有更多数据了");
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// The head sits just above the top edge and the foot just below the bottom edge; the
		// offset moves them into view together with the content.
		headView.layout(0, -headView.getMeasuredHeight(), r - l, 0);
		// Coordinates are relative to this layout: b - t is its height, so the foot starts exactly
		// at the bottom edge, and r - l is its width.
		footView.layout(0, b - t, r - l, b - t + footView.getMeasuredHeight());
		applyOffset();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Reset on every down so a new gesture never jumps by the distance moved since the
			// last one.
			lastY = ev.getY();
			// A finger on a bouncing head or foot stops it where it is.
			if (state == STATE_IDLE && animator != null) {
				animator.cancel();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Half of the finger's move, so the pull feels resisted.
			float dy = (ev.getY() - lastY) / 2;
			// Updated before the state checks, so a move that is ignored is not added to the next
			// one.
			lastY = ev.getY();
			// During REFRESHING, LOADING or DONE, moves only reach the content.
			if (state == STATE_IDLE || state == STATE_PULLING) {
				// Once the head shows, moves keep adjusting it no matter what the content reports.
				// Clamping at 0 hides the head but never switches to the foot within the same
				// pull. A new pull needs offset 0, a move in the right direction, pulling enabled,
				// and the content at its edge. Example: a finger moving 40 pixels down gives a dy
				// of 20.
				if (offset > 0 || offset == 0 && dy > 0 && !removeRefresh && canPullDown()) {
					offset = Math.max(0, offset + dy);
					state = STATE_PULLING;
				} else if (offset < 0 || offset == 0 && dy < 0 && !removeRefresh && canPullUp()) {
					offset = Math.min(0, offset + dy);
					state = STATE_PULLING;
				}
				if (state == STATE_PULLING) {
					updatePullTips();
					applyOffset();
					// Once the pull is clearly a pull, the content stops taking the gesture.
					if (Math.abs(offset) > touchSlop) {
						// The event is turned into CANCEL before it reaches the children, so the
						// content stops handling this gesture. Each later move past the slop is
						// changed the same way.
						ev.setAction(MotionEvent.ACTION_CANCEL);
					}
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Lifting the finger while IDLE, REFRESHING or LOADING leaves the offset as it is.
			if (state == STATE_PULLING) {
				release();
			}
			break;
		default:
			break;
		}
		super.dispatchTouchEvent(ev);
		// Returning true keeps this layout receiving the rest of the gesture even when no child
		// handled the down.
		return true;
	}

	private boolean canPullDown() {
		if (contentView instanceof ScrollBoundaryChecker) {
			return ((ScrollBoundaryChecker) contentView).isAtTop();
		}
		// canScrollVertically(-1) asks whether the content can still scroll up, so plain content
		// allows a pull down only at its top.
		return !contentView.canScrollVertically(-1);
	}

	private boolean canPullUp() {
		if (contentView instanceof ScrollBoundaryChecker) {
			return ((ScrollBoundaryChecker) contentView).isAtBottom();
		}
		return false;
	}

	private void updatePullTips() {
		if (offset > 0) {
			headView.setText(offset >= tipHeight ? "释放立即刷新" : "下拉刷新");
		} else if (offset < 0) {
			// With no more data the foot says so at any distance. release also checks canLoadMore,
			// so no load starts.
			if (!canLoadMore) {
				footView.setText("没有更多数据了");
			} else {
				footView.setText(-offset >= tipHeight ? "释放立即加载" : "上拉加载更多");
			}
		}
	}

	/**
	 * 松手：拉够距离则刷新或加载，否则收回
	 */
	private void release() {
		// Shorter pulls retract. At density 3, the head must reach 180 pixels, which is 360 pixels
		// of finger travel, to start a refresh.
		if (offset >= tipHeight) {
			state = STATE_REFRESHING;
			headView.setText("正在刷新...");
			// Keeps the head fully visible while the refresh runs.
			animateTo(tipHeight);
			if (listener != null) {
				// The listener is called after the state is already REFRESHING, so it may call
				// refreshFinish or onLoadFinished straight away.
				listener.onRefresh(this);
			}
		} else if (offset <= -tipHeight && canLoadMore) {
			state = STATE_LOADING;
			footView.setText("正在加载...");
			animateTo(-tipHeight);
			if (listener != null) {
				listener.onLoadMore(this);
			}
		} else {
			state = STATE_IDLE;
			animateTo(0);
		}
	}

	private void animateTo(float target) {
		// Cancelling first stops two animations from writing offset at the same time.
		if (animator != null) {
			animator.cancel();
		}
		// Starts from the current offset, so a retract that begins mid-pull continues from where
		// the finger left it.
		animator = ValueAnimator.ofFloat(offset, target);
		animator.setDuration(200);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				offset = (Float) animation.getAnimatedValue();
				applyOffset();
			}
		});
		animator.start();
	}

	private void applyOffset() {
		for (int i = 0; i < getChildCount(); i++) {
			// Head, foot and content all move by the same amount, which keeps the tips attached to
			// the content's edges.
			getChildAt(i).setTranslationY(offset);
		}
	}
}
