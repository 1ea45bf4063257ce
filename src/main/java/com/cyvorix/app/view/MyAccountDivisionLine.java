/*
 * Draws a horizontal divider band from marginLeft to the screen's width. A 2 px line in
 * bottomColor is drawn at the top. When the band is taller than 1 dp, a topColor fill is added
 * with a second 2 px bottomColor line at its bottom edge. setLineLayout sets the band height and
 * left inset along with matching RelativeLayout params.
 */
package com.cyvorix.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.cyvorix.app.util.ScreenUtils;

/**
 * 我的账户分割线
 */

public class MyAccountDivisionLine extends View {
    private Paint upperPaint;
    private Paint lowerPaint;
    /**
     * In pixels. This value is used until setLineLayout is called.
     */
    private int lineHeight = 20;
    private int marginLeft = 0;
    private int topColor = Color.parseColor("#ecedf1");
    private int bottomColor = Color.parseColor("#E2E2E3");

    public MyAccountDivisionLine(Context context) {
        super(context);
        initPaints();
    }

    public MyAccountDivisionLine(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    private void initPaints() {
        upperPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        upperPaint.setColor(topColor);
        upperPaint.setStyle(Paint.Style.FILL);
        lowerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        lowerPaint.setColor(bottomColor);
        lowerPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(marginLeft, 0, ScreenUtils.getScreenSize(getContext()).x, 2, lowerPaint);
        // For lineHeight 20 the bands are 0-2, 2-18 and 18-20. At 1 dp or less only the top 2 px
        // line is drawn.
        if (lineHeight > ScreenUtils.dipToPx(1)) {
            canvas.drawRect(marginLeft, 2, ScreenUtils.getScreenSize(getContext()).x, lineHeight - 2, upperPaint);
            canvas.drawRect(marginLeft, lineHeight - 2, ScreenUtils.getScreenSize(getContext()).x, lineHeight, lowerPaint);
        }
    }

    public void setLineLayout(int height, int left) {
        lineHeight = height;
        marginLeft = left;
        // marginLeft serves as both the layout margin and the x where drawing starts.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
        params.setMargins(left, 0, 0, 0);
        setLayoutParams(params);
        invalidate();
    }

    /**
     * Changes only the middle fill. Both 2 px lines keep bottomColor.
     */
    public void setColor(int color) {
        topColor = color;
        upperPaint.setColor(topColor);
        invalidate();
    }

}
