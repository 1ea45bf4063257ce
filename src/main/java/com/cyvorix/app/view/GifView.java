/*
 * Plays an animated Movie, decoded from a raw resource or set directly, and loops it by elapsed
 * uptime. Measuring sizes the view to the movie, with the height clamped to the space available,
 * and layout centers the frame through offsetX and offsetY. While not paused, each onDraw works
 * out movieTime from startTime, draws that frame and schedules the next draw. Pausing freezes
 * movieTime, and resuming moves startTime back so playback continues from the same frame. Each
 * setPaused call also notifies the stop listener when one is set.
 */
package com.cyvorix.app.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.cyvorix.app.ResourceIds;
import com.cyvorix.app.context.ActionCallback;
import com.cyvorix.app.util.GifCountdownTimer;

import java.io.IOException;
import java.io.InputStream;

@Deprecated
public class GifView extends View {

    private int resId;
    private Movie movie;

    /**
     * Uptime at which frame zero would have been shown. A value of 0 means not started, and the
     * next unpaused draw sets it to the current uptime.
     */
    private long startTime;
    /**
     * Position in the movie, in milliseconds, of the frame drawn next. It is kept while paused.
     */
    private int movieTime = 0;
    private float offsetX, offsetY;
    private float scale = 1.0F;
    private int movieWidth, movieHeight;
    /**
     * Refreshed only in onLayout. While it is false, unpaused draws do not schedule further
     * frames.
     */
    private boolean visible = true;

    private volatile boolean paused = true;
    private ActionCallback stopListener;

    public GifView(Context context) {
        this(context, null);
    }

    public GifView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GifView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(context, attrs, defStyle);
    }

    public void setStopListener(ActionCallback stopListener) {
        this.stopListener = stopListener;
    }

    @SuppressLint("NewApi")
	private void init(Context context, AttributeSet attrs, int defStyle) {
        // From API 11 the view gets a software layer, so Movie.draw runs on a software canvas.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        // Styleable index 1 gives the resource to play (-1 when absent), and index 2 says whether
        // playback starts paused (default true).
        TypedArray ta = context.obtainStyledAttributes(attrs, ResourceIds.Styleable.GifView);
        resId = ta.getResourceId(1, -1);
        paused = ta.getBoolean(2, true);
        ta.recycle();

        if (resId != -1) {
            setMovieResource(resId);
        }
    }

    public void setMovieResource(int resId) {
        this.resId = resId;
        // The whole movie is decoded from the stream before the stream is closed. A failure while
        // closing is ignored.
        InputStream in = getResources().openRawResource(this.resId);
        this.movie = Movie.decodeStream(in);
        try {
            in.close();
        } catch (IOException e) {
        }
    }

    /**
     * Moves startTime back the same way setPaused(false) does, but does not notify the stop
     * listener.
     */
    public void resume() {
        paused = false;
        startTime = SystemClock.uptimeMillis() - movieTime;
        invalidate();
    }

    public void restart() {
        // Zeroing startTime makes the next unpaused draw treat the current uptime as frame zero,
        // so playback starts again from the beginning.
        movieTime = 0;
        startTime = 0;
        new GifCountdownTimer(movie.duration(), movie.duration(), GifView.this).start();
        paused = false;
        invalidate();
    }

    public void setMovie(Movie movie) {
        this.movie = movie;
        invalidate();
    }

    public Movie getMovie() {
        return movie;
    }

    public void setMovieTime(int time) {
        movieTime = time;
        invalidate();
    }

    public void setPaused(boolean paused) {
        this.paused = paused;

        if (!paused) {
            // Backdates startTime by movieTime, so at this moment (now - startTime) equals
            // movieTime and the movie goes on from the frame it paused on.
            startTime = SystemClock.uptimeMillis() - movieTime;
        }
        invalidate();
        // 通知监听器
        if (stopListener != null) {
            stopListener.onConfirm();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (movie != null) {

            int movieWidth = movie.width();
            int movieHeight = movie.height();

            int maxHeight = View.MeasureSpec.getSize(heightMeasureSpec);

            this.movieWidth = movieWidth;
            this.movieHeight = movieHeight;
            // Width follows the movie alone, while height is capped at the spec size. For example,
            // a 300x400 movie with a 250 px height spec measures 300x250.
            this.movieHeight = this.movieHeight > maxHeight ? maxHeight : this.movieHeight;

            setMeasuredDimension(this.movieWidth, this.movieHeight);
        } else {
            setMeasuredDimension(getSuggestedMinimumWidth(), getSuggestedMinimumHeight());
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // Centers the frame when the parent gives the view a size other than the measured one. A
        // 300 px measured width inside 400 px gives offsetX 50.
        offsetX = (getWidth() - getMeasuredWidth()) / 2f;
        offsetY = (getHeight() - getMeasuredHeight()) / 2f;
        visible = getVisibility() == View.VISIBLE;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (movie != null) {
            if (!paused) {
                updateMovieTime();
                drawFrame(canvas);
                scheduleRedraw();
            } else {
                drawFrame(canvas);
            }
        }
    }

    @SuppressLint("NewApi")
	private void scheduleRedraw() {
        if (visible) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                postInvalidateOnAnimation();
            } else {
                invalidate();
            }
        }
    }

    private void updateMovieTime() {
        long now = SystemClock.uptimeMillis();

        if (startTime == 0) {
            startTime = now;
        }

        int dur = movie.duration();
        if (dur == 0) {
            dur = 1000;
        }

        // A duration of 0 falls back to 1000 so the modulo never divides by zero. For example,
        // duration 1200 with 2500 ms since startTime gives movieTime 100, early in the third loop.
        movieTime = (int) ((now - startTime) % dur);
    }

    private void drawFrame(Canvas canvas) {
        movie.setTime(movieTime);
        // Saving before scaling keeps the scale from carrying over to later drawing on the same
        // canvas. The offsets are divided by scale so the frame still lands at offsetX/offsetY
        // after scaling.
        canvas.save(Canvas.MATRIX_SAVE_FLAG);
        canvas.scale(scale, scale);
        movie.draw(canvas, offsetX / scale, offsetY / scale);
        canvas.restore();
    }
}
