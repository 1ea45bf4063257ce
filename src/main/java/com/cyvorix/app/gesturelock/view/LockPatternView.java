/*
 * Draws a 3x3 grid of circles and turns a touch drag into an ordered list of cells. ACTION_DOWN
 * clears any old pattern, each move adds the cells it passes through (including a skipped middle
 * cell), and ACTION_UP hands the list to onPatternDetected, while ACTION_CANCEL clears it instead.
 * pattern and patternDrawLookup always change together: the list gives the order of the connecting
 * line, and the lookup gives fast membership for drawing and duplicate checks. setDisplayMode
 * recolours the selection, and clearPattern resets it without callbacks.
 */
package com.cyvorix.app.gesturelock.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 3x3 手势密码九宫格：触摸经过的格子依次加入图案，抬起时回调 onPatternDetected
 */
public class LockPatternView extends View {

	/**
	 * 九宫格中的一个格子，同一行列只有一个实例
	 */
	public static class Cell {
		/**
		 * Nine shared instances built once, so Cell.of returns the same object for the same row
		 * and column, and identity comparison also works.
		 */
		private static final Cell[][] CELLS = new Cell[3][3];

		static {
			for (int i = 0; i < 3; i++) {
				for (int j = 0; j < 3; j++) {
					CELLS[i][j] = new Cell(i, j);
				}
			}
		}

		private final int row;
		private final int column;

		private Cell(int row, int column) {
			this.row = row;
			this.column = column;
		}

		public static Cell of(int row, int column) {
			return CELLS[row][column];
		}

		public int getRow() {
			return row;
		}

		public int getColumn() {
			return column;
		}

		@Override
		public boolean equals(Object o) {
			if (!(o instanceof Cell)) {
				return false;
			}
			Cell other = (Cell) o;
			return row == other.row && column == other.column;
		}

		@Override
		public int hashCode() {
			return row * 3 + column;
		}

		@Override
		public String toString() {
			return "(row=" + row + ",clmn=" + column + ")";
		}
	}

	/**
	 * 显示方式：Correct 蓝色，Wrong 红色，Animate 同 Correct
	 */
	public enum DisplayMode {
		Correct, Animate, Wrong
	}

	public interface OnPatternListener {
		void onPatternStart();

		void onPatternCleared();

		void onPatternCellAdded(List<Cell> pattern);

		void onPatternDetected(List<Cell> pattern);
	}

	private static final int COLOR_NORMAL = Color.parseColor("#CCCCCC");
	private static final int COLOR_CORRECT = Color.parseColor("#3A8EE6");
	private static final int COLOR_WRONG = Color.parseColor("#FF422F");

	private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path path = new Path();

	private OnPatternListener onPatternListener;
	/**
	 * Capacity 9, because a pattern holds each cell at most once.
	 */
	private final ArrayList<Cell> pattern = new ArrayList<Cell>(9);
	/**
	 * Mirrors pattern by row and column and must be cleared whenever pattern is cleared.
	 */
	private final boolean[][] patternDrawLookup = new boolean[3][3];
	/**
	 * The last touch point, used to draw the line from the last cell to the finger during a drag;
	 * it is -1 before any touch.
	 */
	private float inProgressX = -1;
	private float inProgressY = -1;
	private boolean patternInProgress = false;
	private boolean tactileFeedbackEnabled = true;
	private DisplayMode displayMode = DisplayMode.Correct;

	public LockPatternView(Context context) {
		this(context, null);
	}

	public LockPatternView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Stroke widths scale with screen density, so 3 and 4 are in dp; at density 3 they become
		// 9 and 12 pixels.
		circlePaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
		pathPaint.setStyle(Paint.Style.STROKE);
		pathPaint.setStrokeJoin(Paint.Join.ROUND);
		pathPaint.setStrokeCap(Paint.Cap.ROUND);
		pathPaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
	}

	public void setOnPatternListener(OnPatternListener onPatternListener) {
		this.onPatternListener = onPatternListener;
	}

	public void setTactileFeedbackEnabled(boolean tactileFeedbackEnabled) {
		this.tactileFeedbackEnabled = tactileFeedbackEnabled;
	}

	public void setDisplayMode(DisplayMode displayMode) {
		this.displayMode = displayMode;
		invalidate();
	}

	/**
	 * 清除图案，不回调监听
	 */
	public void clearPattern() {
		pattern.clear();
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				patternDrawLookup[i][j] = false;
			}
		}
		// Also resets the mode, so a red wrong pattern does not carry over to the next attempt.
		displayMode = DisplayMode.Correct;
		invalidate();
	}

	/** 九宫格边长：取宽高中较小者，居中 */
	private float gridSize() {
		// Takes the smaller of the padded width and height so the grid stays square; for example,
		// padded content of 300 by 500 gives a 300 grid, centred in the longer side.
		return Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
				getHeight() - getPaddingTop() - getPaddingBottom());
	}

	private float gridLeft() {
		return getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - gridSize()) / 2;
	}

	private float gridTop() {
		return getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - gridSize()) / 2;
	}

	private float centerXForColumn(int column) {
		// Cell centres sit in the middle of each third; for example, a 300 grid puts the columns
		// at 50, 150 and 250 from its left edge.
		return gridLeft() + gridSize() / 3 * (column + 0.5f);
	}

	private float centerYForRow(int row) {
		return gridTop() + gridSize() / 3 * (row + 0.5f);
	}

	/** 触点落在某格圆内时返回该格，否则 null */
	private Cell hitCell(float x, float y) {
		float cellSize = gridSize() / 3;
		// A touch counts only within 35 percent of a cell's size from its centre, so the gaps
		// between circles select nothing; a 100 cell has a hit radius of 35.
		float hitRadius = cellSize * 0.35f;
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				float dx = x - centerXForColumn(j);
				float dy = y - centerYForRow(i);
				if (dx * dx + dy * dy <= hitRadius * hitRadius) {
					return Cell.of(i, j);
				}
			}
		}
		return null;
	}

	/**
	 * 把触点处的格子加入图案；与上一格同行、同列或同对角线跳过的中间格也一并加入
	 */
	private Cell detectAndAddHit(float x, float y) {
		Cell cell = hitCell(x, y);
		// Cells already selected are ignored, so dragging back over a cell adds nothing and each
		// cell appears only once.
		if (cell == null || patternDrawLookup[cell.getRow()][cell.getColumn()]) {
			return null;
		}
		if (!pattern.isEmpty()) {
			Cell last = pattern.get(pattern.size() - 1);
			int dRow = cell.getRow() - last.getRow();
			int dColumn = cell.getColumn() - last.getColumn();
			// A jump of two rows or columns with no step of exactly one crosses a cell, found by
			// halving the difference: (0,0) to (2,2) adds (1,1), while (0,0) to (2,1) has a column
			// step of one and adds no middle cell.
			if (Math.abs(dRow) != 1 && Math.abs(dColumn) != 1) {
				Cell middle = Cell.of(last.getRow() + dRow / 2, last.getColumn() + dColumn / 2);
				if (!patternDrawLookup[middle.getRow()][middle.getColumn()]) {
					addCell(middle);
				}
			}
		}
		// The middle cell goes in before the target, so the order follows the drag.
		addCell(cell);
		if (tactileFeedbackEnabled) {
			performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY,
					HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING);
		}
		return cell;
	}

	private void addCell(Cell cell) {
		patternDrawLookup[cell.getRow()][cell.getColumn()] = true;
		pattern.add(cell);
		if (onPatternListener != null) {
			// Receives the live list, not a copy, so listeners must not keep or change it.
			onPatternListener.onPatternCellAdded(pattern);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				clearPattern();
				if (detectAndAddHit(x, y) != null) {
					patternInProgress = true;
					if (onPatternListener != null) {
						onPatternListener.onPatternStart();
					}
				}
				inProgressX = x;
				inProgressY = y;
				invalidate();
				// Returning true for DOWN is what lets the view receive the later MOVE and UP
				// events.
				return true;
			case MotionEvent.ACTION_MOVE:
				// Points batched into one event are replayed first, so fast drags do not skip
				// cells between samples.
				for (int i = 0; i < event.getHistorySize(); i++) {
					moveTo(event.getHistoricalX(i), event.getHistoricalY(i));
				}
				moveTo(x, y);
				invalidate();
				return true;
			case MotionEvent.ACTION_UP:
				if (!pattern.isEmpty()) {
					// Clearing the flag stops onDraw from extending the line to the finger, while
					// the cells stay selected until the next press or clearPattern.
					patternInProgress = false;
					if (onPatternListener != null) {
						onPatternListener.onPatternDetected(pattern);
					}
					invalidate();
				}
				return true;
			case MotionEvent.ACTION_CANCEL:
				if (patternInProgress) {
					patternInProgress = false;
					clearPattern();
					if (onPatternListener != null) {
						onPatternListener.onPatternCleared();
					}
				}
				return true;
		}
		return false;
	}

	private void moveTo(float x, float y) {
		// Starts the pattern on the first hit during a drag that began off the grid.
		if (detectAndAddHit(x, y) != null && !patternInProgress) {
			patternInProgress = true;
			if (onPatternListener != null) {
				onPatternListener.onPatternStart();
			}
		}
		inProgressX = x;
		inProgressY = y;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The ring radius is 30 percent of a cell, just inside the 35 percent hit radius; for a
		// 100 cell that is 30 against 35.
		float radius = gridSize() / 3 * 0.3f;
		int activeColor = displayMode == DisplayMode.Wrong ? COLOR_WRONG : COLOR_CORRECT;

		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				float cx = centerXForColumn(j);
				float cy = centerYForRow(i);
				boolean selected = patternDrawLookup[i][j];
				circlePaint.setColor(selected ? activeColor : COLOR_NORMAL);
				circlePaint.setStyle(Paint.Style.STROKE);
				canvas.drawCircle(cx, cy, radius, circlePaint);
				if (selected) {
					circlePaint.setStyle(Paint.Style.FILL);
					canvas.drawCircle(cx, cy, radius / 3, circlePaint);
				}
			}
		}

		if (pattern.isEmpty()) {
			return;
		}
		path.rewind();
		for (int i = 0; i < pattern.size(); i++) {
			Cell cell = pattern.get(i);
			float cx = centerXForColumn(cell.getColumn());
			float cy = centerYForRow(cell.getRow());
			if (i == 0) {
				path.moveTo(cx, cy);
			} else {
				path.lineTo(cx, cy);
			}
		}
		if (patternInProgress) {
			path.lineTo(inProgressX, inProgressY);
		}
		pathPaint.setColor(activeColor);
		canvas.drawPath(path, pathPaint);
	}
}
