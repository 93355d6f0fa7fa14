package com.bramenex.game.game2048;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.sollanix.mobiletool.Setting;

import java.util.ArrayList;
import java.util.Random;

/**
 * The 4x4 board of 2048: the tiles, the score, and the moves. A move slides every tile as far as
 * it goes in one direction and merges two equal tiles that meet into one of double value, each
 * tile at most once a move; the merged value is added to the score.
 */
public class Game2048View extends View {
	public static final int SIZE = 4;
	public static final int WIN_VALUE = 2048;

	public static final int UP = 0, DOWN = 1, LEFT = 2, RIGHT = 3;

	/** grid[row][col], 0 = empty */
	int[][] grid = new int[SIZE][SIZE];
	int score = 0;
	/** set once a tile reaches WIN_VALUE */
	boolean won = false;

	private Random random = new Random();
	private Paint paint = new Paint();
	private RectF rect = new RectF();

	public Game2048View(Context context) {
		super(context);
		paint.setAntiAlias(true);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setFakeBoldText(true);
		setFocusable(true);
		setFocusableInTouchMode(true);
		reset();
	}

	/**
	 * A new game: empty board, score 0, two tiles.
	 */
	public void reset() {
		for (int r = 0; r < SIZE; r++) {
			for (int c = 0; c < SIZE; c++) {
				grid[r][c] = 0;
			}
		}
		score = 0;
		won = false;
		addRandomTile();
		addRandomTile();
		invalidate();
	}

	/**
	 * Puts a 2 (nine times in ten) or a 4 on a random empty cell. Returns false when the board is full.
	 */
	public boolean addRandomTile() {
		ArrayList<int[]> empty = new ArrayList<>();
		for (int r = 0; r < SIZE; r++) {
			for (int c = 0; c < SIZE; c++) {
				if (grid[r][c] == 0) {
					empty.add(new int[]{r, c});
				}
			}
		}
		if (empty.isEmpty()) {
			return false;
		}
		int[] cell = empty.get(random.nextInt(empty.size()));
		grid[cell[0]][cell[1]] = random.nextInt(10) == 0 ? 4 : 2;
		return true;
	}

	/**
	 * Moves the board in one direction. Returns whether any tile moved or merged; a move that
	 * changes nothing does not count (no new tile follows it).
	 */
	public boolean move(int direction) {
		boolean moved = false;
		for (int line = 0; line < SIZE; line++) {
			// the line's cells, read from the side the tiles move towards
			int[] cells = new int[SIZE];
			for (int i = 0; i < SIZE; i++) {
				cells[i] = get(direction, line, i);
			}
			int[] merged = slide(cells);
			for (int i = 0; i < SIZE; i++) {
				if (merged[i] != cells[i]) {
					moved = true;
				}
				set(direction, line, i, merged[i]);
			}
		}
		return moved;
	}

	/**
	 * Slides one line towards index 0 and merges equal neighbours once: 2 2 2 2 gives 4 4 0 0,
	 * 4 0 4 8 gives 8 8 0 0.
	 */
	private int[] slide(int[] cells) {
		int[] result = new int[SIZE];
		int pos = 0;
		int last = 0;
		for (int i = 0; i < SIZE; i++) {
			int v = cells[i];
			if (v == 0) {
				continue;
			}
			if (last == v) {
				result[pos - 1] = v * 2;
				score += v * 2;
				if (v * 2 >= WIN_VALUE) {
					won = true;
				}
				last = 0;
			} else {
				result[pos++] = v;
				last = v;
			}
		}
		return result;
	}

	// index i counts from the edge the tiles move towards
	private int get(int direction, int line, int i) {
		switch (direction) {
			case UP:
				return grid[i][line];
			case DOWN:
				return grid[SIZE - 1 - i][line];
			case LEFT:
				return grid[line][i];
			default:
				return grid[line][SIZE - 1 - i];
		}
	}

	private void set(int direction, int line, int i, int value) {
		switch (direction) {
			case UP:
				grid[i][line] = value;
				break;
			case DOWN:
				grid[SIZE - 1 - i][line] = value;
				break;
			case LEFT:
				grid[line][i] = value;
				break;
			default:
				grid[line][SIZE - 1 - i] = value;
				break;
		}
	}

	/**
	 * A move is left while a cell is empty or two neighbours are equal.
	 */
	public boolean canMove() {
		for (int r = 0; r < SIZE; r++) {
			for (int c = 0; c < SIZE; c++) {
				if (grid[r][c] == 0) {
					return true;
				}
				if (c + 1 < SIZE && grid[r][c] == grid[r][c + 1]) {
					return true;
				}
				if (r + 1 < SIZE && grid[r][c] == grid[r + 1][c]) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int side = Math.min(getWidth(), getHeight());
		if (side <= 0) {
			return;
		}
		int gap = Setting.size5;
		float cell = (side - gap * (SIZE + 1)) / (float) SIZE;

		paint.setColor(0xFFBBADA0);
		rect.set(0, 0, side, side);
		canvas.drawRoundRect(rect, gap, gap, paint);

		for (int r = 0; r < SIZE; r++) {
			for (int c = 0; c < SIZE; c++) {
				int value = grid[r][c];
				float left = gap + c * (cell + gap);
				float top = gap + r * (cell + gap);
				rect.set(left, top, left + cell, top + cell);
				paint.setColor(tileColor(value));
				canvas.drawRoundRect(rect, gap, gap, paint);
				if (value != 0) {
					String text = String.valueOf(value);
					paint.setColor(value <= 4 ? 0xFF776E65 : 0xFFF9F6F2);
					paint.setTextSize(cell / (text.length() <= 2 ? 2.2f : text.length() == 3 ? 2.8f : 3.4f));
					float baseline = top + cell / 2 - (paint.descent() + paint.ascent()) / 2;
					canvas.drawText(text, left + cell / 2, baseline, paint);
				}
			}
		}
	}

	private int tileColor(int value) {
		switch (value) {
			case 0:
				return 0xFFCDC1B4;
			case 2:
				return 0xFFEEE4DA;
			case 4:
				return 0xFFEDE0C8;
			case 8:
				return 0xFFF2B179;
			case 16:
				return 0xFFF59563;
			case 32:
				return 0xFFF67C5F;
			case 64:
				return 0xFFF65E3B;
			case 128:
				return 0xFFEDCF72;
			case 256:
				return 0xFFEDCC61;
			case 512:
				return 0xFFEDC850;
			case 1024:
				return 0xFFEDC53F;
			case 2048:
				return 0xFFEDC22E;
			default:
				return 0xFF3C3A32;
		}
	}
}
