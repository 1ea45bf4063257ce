/*
 * Stacks two child views vertically and lets a vertical drag move both together, then settles them
 * with a 300 ms slide. The slide goes either back to where the drag began or one top-view height
 * away, which flips between two pages. The first child's own touch listener feeds
 * handleTouchEvent, which follows the finger at half speed in either direction and flips up. A
 * caller feeds handleConflictTouch together with a scroll view; it follows only downward pulls
 * made while that scroll view is at offset 0, and flips back down. Both paths share one snapshot
 * of the views' starting bounds: the first qualifying move records it, and a spring-back uses it
 * and then empties it.
 */
package com.cyvorix.app.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

public class ScrollViewContainer extends android.widget.RelativeLayout{
	
    /**
     * First and second child, taken in onFinishInflate; every method here expects both to be
     * present.
     */
    private View topView;
    private View bottomView;
    /**
     * Layout bounds of both views when a gesture's first qualifying move arrives; an empty
     * originalTopRect means no gesture is in progress, which hasSnapshot reports.
     */
    private Rect originalTopRect = new Rect();
    private Rect originalBottomRect = new Rect();
    /**
     * lastMoveY and pressDownY belong to handleConflictTouch, downY and lastTouchY to
     * handleTouchEvent, so the two gesture paths keep separate finger positions.
     */
    private float lastMoveY;
    private int downY;
    private float lastTouchY;
    private int pressDownY;
    

    public ScrollViewContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ScrollViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollViewContainer(Context context) {
        super(context);
    }
    
    @Override
    protected void onFinishInflate() {
        // Runs once the XML children are added; the touch listener goes on the first child only,
        // so drags on the second child reach this class only through handleConflictTouch.
        if (getChildCount() > 0) {
            topView = getChildAt(0);
            bottomView = getChildAt(1);
            topView.setOnTouchListener(touchListener);
        }
    }
    
    
   /**
    * 重写的onLayout方法  
    */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Positions come only from here, not from RelativeLayout rules. The top view keeps its
        // current left and top, so an offset left by a drag or spring-back survives later layout
        // passes, and the bottom view is placed directly under it. Example: top at -800 with
        // measured height 800 puts the bottom view's top at 0.
        topView.layout(topView.getLeft(), topView.getTop(), topView.getLeft()
                + getMeasuredWidth(), topView.getTop() + topView.getMeasuredHeight());
        bottomView.layout(bottomView.getLeft(), topView.getTop()
                + topView.getMeasuredHeight(), getMeasuredWidth(),
                topView.getTop() + topView.getMeasuredHeight()
                        + bottomView.getMeasuredHeight());
    }
    
    /**
     * 处理事件的位移
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {

        // Returns false after recording the event, so the first child still gets the touch for its
        // own handling, such as scrolling.
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            handleTouchEvent(event);
            return false;
        }
    };
    
    /**处理触屏事件
     * @param event
     */
    public void handleTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // Only the press point is reset here. lastTouchY still holds the previous gesture's
            // value, which is harmless because the first move only takes the snapshot and moves
            // nothing.
            downY = (int) event.getY();
            break;
        // Cancel settles the views the same way as up.
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
            // Without a snapshot no move happened, so there is nothing to settle. The distance is
            // measured from the press, so a negative value means the finger went up.
            if (hasSnapshot()) {
                springBackUp((int) event.getY() - downY);
            }
            break;
        case MotionEvent.ACTION_MOVE:
            float preY = lastTouchY;// 上一次移动时的Y坐标
            float nowY = event.getY();
            /** 滑动距离 */
            int deltaY = (int) (nowY - preY);
            lastTouchY = nowY;
            // The first move records the starting bounds. Later moves shift both views by half the
            // step, with integer division truncating toward zero: a 7 px step moves 3 px, and a -1
            // px step moves nothing.
            if (originalTopRect.isEmpty()) {
                originalTopRect.set(topView.getLeft(), topView.getTop(),
                        topView.getRight(), topView.getBottom());
                originalBottomRect.set(bottomView.getLeft(),
                        bottomView.getTop(), bottomView.getRight(),
                        bottomView.getBottom());
            } else {
                //两个view移动滑动距离的1/2
                topView.layout(topView.getLeft(), topView.getTop() + deltaY / 2,
                        topView.getRight(), topView.getBottom() + deltaY / 2);
                bottomView.layout(bottomView.getLeft(), bottomView.getTop()
                        + deltaY / 2, bottomView.getRight(),
                        bottomView.getBottom() + deltaY / 2);
            }
            break;
        default:
            break;
        }
    }
    
    /**
     * 使用动画层弹回原位置,view弹上去
     */
    public void springBackUp(int distanceY) {
    	// Unless the finger ended more than 100 px above its press point, both views return to
    	// their snapshot. Otherwise the top view ends entirely above the container and the bottom
    	// view rises by the top view's measured height. Example: top 0..800, bottom from 800,
    	// released at -120; -120 is not greater than -100, so the top goes to -800..0 and the
    	// bottom to 0.
    	if(distanceY > -100){
        // The animation only offsets drawing for 300 ms; the layout call after it is what sets the
        // view's actual bounds.
        TranslateAnimation ta = new TranslateAnimation(0, 0,
                topView.getTop(), originalTopRect.top);
        ta.setDuration(300);
        topView.startAnimation(ta);
        topView.layout(originalTopRect.left, originalTopRect.top,
                originalTopRect.right, originalTopRect.bottom);
        TranslateAnimation ta1 = new TranslateAnimation(0, 0,
                bottomView.getTop() - topView.getMeasuredHeight(),
                originalBottomRect.top - topView.getMeasuredHeight());
        ta1.setDuration(300);
        bottomView.startAnimation(ta1);
        bottomView.layout(originalBottomRect.left, originalBottomRect.top,
                originalBottomRect.right, originalBottomRect.bottom);
    	}else{
    		TranslateAnimation ta = new TranslateAnimation(0, 0,
    				topView.getBottom(), originalTopRect.bottom - topView.getMeasuredHeight());
    		ta.setDuration(300);
    		topView.startAnimation(ta);
    		topView.layout(originalTopRect.left, -topView.getMeasuredHeight(),
    				originalTopRect.right, originalTopRect.bottom - topView.getMeasuredHeight());
    		TranslateAnimation ta1 = new TranslateAnimation(0, 0,
    				bottomView.getTop(),
    				originalBottomRect.top - topView.getMeasuredHeight());
    		ta1.setDuration(300);
    		bottomView.startAnimation(ta1);
    		bottomView.layout(originalBottomRect.left, originalBottomRect.top - topView.getMeasuredHeight(),
    				originalBottomRect.right, originalBottomRect.bottom - topView.getMeasuredHeight());
    	}
        // Emptying the snapshot ends the gesture, so hasSnapshot turns false and the next move
        // records new bounds.
        clearRects();
    }
    
    /**
     * 清除ScrollViewContainer中view原始位置的快照.
     */
    private void clearRects() {
        originalTopRect.setEmpty();
        originalBottomRect.setEmpty();
    }
    
    /**
     * 判断ScrollViewContainer中的view是否需要回滚
     * @return true需要/非空
     */
    public boolean hasSnapshot() {
        // True from the first recorded move until a spring-back clears it.
        return !originalTopRect.isEmpty();
    }
    
    /**接收Activity中的事件,处理上下两个view在滚动时的冲突.
     * @param event
     * @param scrollView
     */
    public void handleConflictTouch(MotionEvent event, BidScrollViewConflict scrollView) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            pressDownY = (int) event.getY();
            lastMoveY = (int) event.getY();
            break;
        case MotionEvent.ACTION_MOVE:
            float preY = lastMoveY;// 上一次移动时的Y坐标
            float nowY = event.getY();
            /** 滑动距离 */
            int deltaY = (int) (nowY - preY);
            /*仅在下拉且scrollView已滚动到顶部时移动view*/
            if (deltaY > 0 && scrollView.getScrollY() == 0) {
                // lastMoveY advances only on downward steps taken while the scroll view is at its
                // top, so after an upward or blocked step the next delta is measured from the last
                // accepted point.
                lastMoveY = nowY;
                // Unlike handleTouchEvent, the views follow the full step, not half of it.
                if (originalTopRect.isEmpty()) {
                    originalTopRect.set(topView.getLeft(), topView.getTop(),
                            topView.getRight(), topView.getBottom());
                    originalBottomRect.set(bottomView.getLeft(),
                            bottomView.getTop(), bottomView.getRight(),
                            bottomView.getBottom());
                } else {
                	//下拉的效果
                    topView.layout(topView.getLeft(), topView.getTop()
                            + deltaY, topView.getRight(), topView.getBottom()
                            + deltaY);
                    bottomView.layout(bottomView.getLeft(), bottomView.getTop()
                            + deltaY, bottomView.getRight(),
                            bottomView.getBottom() + deltaY);
                }
            }
            break;
        
        // Cancel and up both settle through springBackDown, using the distance from the press
        // point.
        case MotionEvent.ACTION_CANCEL:
        	if (hasSnapshot()) {
        	 springBackDown((int) event.getY() - pressDownY);
        	}
        	 break;
        case MotionEvent.ACTION_UP:
            if (hasSnapshot()) {
                springBackDown((int) event.getY() - pressDownY);
            }
            break;
            
        default:
            break;
        }
    }
    
    /***
     * view跟着listview下移
     */
    public void springBackDown(int distanceY) {
    	// A pull more than 100 px below the press moves both views down from the snapshot by the
    	// top view's measured height; any shorter pull restores the snapshot. Example: after a
    	// flip up, the top is at -800..0 and the bottom starts at 0; a 150 px pull places the top
    	// at 0..800 and the bottom from 800.
    	if(distanceY > 100){
    		TranslateAnimation ta = new TranslateAnimation(0, 0,
    				topView.getTop(), originalTopRect.top + topView.getMeasuredHeight());
    		ta.setDuration(300);
    		topView.startAnimation(ta);
    		topView.layout(originalTopRect.left, originalTopRect.top + topView.getMeasuredHeight(),
    				originalTopRect.right, originalTopRect.bottom + topView.getMeasuredHeight());

    		TranslateAnimation ta1 = new TranslateAnimation(0, 0,
    				bottomView.getTop() - topView.getMeasuredHeight(),
    				originalBottomRect.top);
    		ta1.setDuration(300);
    		bottomView.startAnimation(ta1);
    		bottomView.layout(originalBottomRect.left, originalBottomRect.top + topView.getMeasuredHeight(),
    				originalBottomRect.right, originalBottomRect.bottom + topView.getMeasuredHeight());
    	}else{
    		TranslateAnimation ta = new TranslateAnimation(0, 0,
    				topView.getBottom(), originalTopRect.bottom);
    		ta.setDuration(300);
    		topView.startAnimation(ta);
    		topView.layout(originalTopRect.left, originalTopRect.top,
    				originalTopRect.right, originalTopRect.bottom);

    		TranslateAnimation ta1 = new TranslateAnimation(0, 0,
    				bottomView.getTop(), originalBottomRect.top);
    		ta1.setDuration(300);
    		bottomView.startAnimation(ta1);
    		bottomView.layout(originalBottomRect.left, originalBottomRect.top,
    				originalBottomRect.right, originalBottomRect.bottom);
    	}
    	clearRects();
    }
    
}
