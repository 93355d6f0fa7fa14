package com.bramenex.control;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 3x3 手势图案: 手指划过的格子依次连成图案, 抬起时交给 PatternListener.
 * 图案以格子序号(0-8)串成字符串保存, 见 parsePattern/serializePattern.
 */
public class LockPatternView extends View {

	/** 一个格子; 每个位置只有一个实例, 所以两个图案可以直接用 List.equals 比较. */
	public static class Cell {
		final int row;
		final int column;
		private static final Cell[][] CELLS = new Cell[3][3];

		static {
			for (int i = 0; i < 3; i++) {
				for (int j = 0; j < 3; j++) {
					CELLS[i][j] = new Cell(i, j);
				}
			}
		}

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
	}

	/** Correct: 正常显示; Wrong: 用红色显示(图案错误). */
	public enum DisplayMode {
		Correct, Animate, Wrong
	}

	public interface PatternListener {
		void onPatternStarted();

		void onPatternCleared();

		void onPatternCellAdded(List<Cell> pattern);

		void onPatternDetected(List<Cell> pattern);
	}

	private final ArrayList<Cell> pattern = new ArrayList<Cell>(9);
	private final boolean[][] selected = new boolean[3][3];
	private PatternListener listener;
	private DisplayMode displayMode = DisplayMode.Correct;
	private boolean inputEnabled = true;
	private boolean inProgress = false;
	private float touchX = -1, touchY = -1;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public LockPatternView(Context context) {
		this(context, null);
	}

	public LockPatternView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeJoin(Paint.Join.ROUND);
	}

	public void setOnPatternListener(PatternListener listener) {
		this.listener = listener;
	}

	public void setDisplayMode(DisplayMode mode) {
		this.displayMode = mode;
		invalidate();
	}

	public void clearPattern() {
		pattern.clear();
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				selected[i][j] = false;
			}
		}
		displayMode = DisplayMode.Correct;
		invalidate();
	}

	public void enableInput() {
		inputEnabled = true;
	}

	public void disableInput() {
		inputEnabled = false;
	}

	/** "036" -> 格子 0,3,6 (序号 = 行*3+列). */
	public static List<Cell> parsePattern(String string) {
		List<Cell> result = new ArrayList<Cell>();
		for (int i = 0; i < string.length(); i++) {
			int b = string.charAt(i) - '0';
			result.add(Cell.of(b / 3, b % 3));
		}
		return result;
	}

	public static String serializePattern(List<Cell> pattern) {
		StringBuilder sb = new StringBuilder();
		for (Cell cell : pattern) {
			sb.append((char) ('0' + cell.getRow() * 3 + cell.getColumn()));
		}
		return sb.toString();
	}

	private float cellWidth() {
		return (getWidth() - getPaddingLeft() - getPaddingRight()) / 3f;
	}

	private float cellHeight() {
		return (getHeight() - getPaddingTop() - getPaddingBottom()) / 3f;
	}

	private float centerX(int column) {
		return getPaddingLeft() + column * cellWidth() + cellWidth() / 2;
	}

	private float centerY(int row) {
		return getPaddingTop() + row * cellHeight() + cellHeight() / 2;
	}

	/** 触点落在格子中心的命中圆内才算选中. */
	private Cell hitCell(float x, float y) {
		float radius = Math.min(cellWidth(), cellHeight()) * 0.35f;
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				float dx = x - centerX(j), dy = y - centerY(i);
				if (dx * dx + dy * dy <= radius * radius) {
					return Cell.of(i, j);
				}
			}
		}
		return null;
	}

	private void addCell(Cell cell) {
		if (cell == null || selected[cell.row][cell.column]) {
			return;
		}
		selected[cell.row][cell.column] = true;
		pattern.add(cell);
		if (listener != null) {
			listener.onPatternCellAdded(pattern);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!inputEnabled || !isEnabled()) {
			return false;
		}
		float x = event.getX(), y = event.getY();
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				clearPattern();
				Cell cell = hitCell(x, y);
				if (cell != null) {
					inProgress = true;
					if (listener != null) {
						listener.onPatternStarted();
					}
					addCell(cell);
				} else {
					inProgress = false;
					if (listener != null) {
						listener.onPatternCleared();
					}
				}
				touchX = x;
				touchY = y;
				invalidate();
				return true;
			case MotionEvent.ACTION_MOVE:
				Cell hit = hitCell(x, y);
				if (hit != null && !inProgress) {
					inProgress = true;
					if (listener != null) {
						listener.onPatternStarted();
					}
				}
				addCell(hit);
				touchX = x;
				touchY = y;
				invalidate();
				return true;
			case MotionEvent.ACTION_UP:
				if (!pattern.isEmpty()) {
					inProgress = false;
					if (listener != null) {
						listener.onPatternDetected(new ArrayList<Cell>(pattern));
					}
				}
				touchX = touchY = -1;
				invalidate();
				return true;
			case MotionEvent.ACTION_CANCEL:
				inProgress = false;
				clearPattern();
				if (listener != null) {
					listener.onPatternCleared();
				}
				return true;
		}
		return false;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float radius = Math.min(cellWidth(), cellHeight()) * 0.3f;
		int color = displayMode == DisplayMode.Wrong ? Color.RED : Color.WHITE;
		// 连线
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(radius / 4);
		paint.setColor(color);
		for (int i = 1; i < pattern.size(); i++) {
			Cell a = pattern.get(i - 1), b = pattern.get(i);
			canvas.drawLine(centerX(a.column), centerY(a.row), centerX(b.column), centerY(b.row), paint);
		}
		if (inProgress && !pattern.isEmpty() && touchX >= 0) {
			Cell last = pattern.get(pattern.size() - 1);
			canvas.drawLine(centerX(last.column), centerY(last.row), touchX, touchY, paint);
		}
		// 九个圆圈, 选中的填充
		paint.setStrokeWidth(radius / 8);
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				paint.setStyle(Paint.Style.STROKE);
				paint.setColor(selected[i][j] ? color : Color.LTGRAY);
				canvas.drawCircle(centerX(j), centerY(i), radius, paint);
				if (selected[i][j]) {
					paint.setStyle(Paint.Style.FILL);
					canvas.drawCircle(centerX(j), centerY(i), radius / 3, paint);
				}
			}
		}
	}
}
