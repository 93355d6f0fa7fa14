/*
 * Runs a falling-block puzzle on a grid of cells and draws it onto an Android view. The board is
 * held in two parallel arrays: one marks occupied cells and the other holds each cell's bitmap
 * color. The active piece is written into both arrays at pieceRow/pieceCol, so each move erases
 * it, changes the position and writes it back; placePiece has no bounds checks, so the matching
 * canMove test has to pass first. lockPiece recolors the piece, clears full rows through
 * clearFullRows and scores them in onLinesCleared, and spawnPiece then promotes the preview piece.
 * The top four rows are a hidden spawn area that drawBoard skips, and isGameOver looks at the
 * first visible row.
 */
package com.bramenex.game.tetris;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.widget.AbsoluteLayout;

import com.bramenex.R;
import com.sollanix.mobiletool.Setting;

import java.util.Random;

public class TetrisView extends View {
    /**
     * Board size in cells, fixed by the constructor from the layout; rows includes the four hidden
     * top rows, so rows - 4 are drawn.
     */
    public int rows = 0, cols = 0;
    int score = 0, level = 1, lines = 0;
    /**
     * shape indexes Tetrominoes.shapes (0 to 27, with a piece's four rotations in consecutive
     * slots, as rotate assumes) and color indexes blockBitmaps.blocks (0 to 6); the next pair is
     * what the preview shows and what spawnPiece promotes.
     */
    private int shape = 0, nextShape = 0, color = 0, nextColor = 0;
    /**
     * Top-left corner of the active piece's 4x4 box on the grid; landingRow is the row that box
     * would fall to, set by slideDistance(1) and cleared by lockPiece.
     */
    private int pieceRow = 0, pieceCol = 0, landingRow = 0;
    /**
     * Added to the y of every draw call and reset to 0 at the end of onDraw, so a value set from
     * outside lasts for one frame.
     */
    public int scrollOffset = 0;
    public int dropDelay = 1000, highScore;
    public boolean paused, gameOver;
    BlockBitmaps blockBitmaps;
    Random random = null;
    private String  levelLabel,
                    scoreLabel,
                    linesLabel;

    /**
     * Nonzero marks an occupied cell; placePiece writes 1, and isRowFull counts only cells equal
     * to 1.
     */
    private int grid[][];// 저장 그리드
    /**
     * Bitmap index for each cell, or -1 for an empty one; every write to grid here updates this
     * array in step.
     */
    private int colors[][]; // 구성 그리드
    private int rowBuffer[]; // 히스토리 버퍼

    // ------------------------------------------------------------------

    public TetrisView(Context context, AbsoluteLayout.LayoutParams lp) {
        super(context);
        /* 문자열 리소스 불러오기*/
        levelLabel = context.getString(R.string.tetris_level);
        scoreLabel = context.getString(R.string.tetris_score);
        linesLabel = context.getString(R.string.tetris_lines);

        // The board fills the width in size20 cells, keeping lp.x clear on either side for the
        // window's buttons; its height is what remains under the size150 header, in cells of
        // size20 plus a one-pixel gap.
        cols = (lp.width - 2 * lp.x) / Setting.size20;
        // For example, a height of 1000 with size150 = 150, size20 = 40 and size1 = 1 gives 850 /
        // 41 = 20 rows.
        rows = (lp.height - Setting.size150) / (Setting.size20 + Setting.size1);

        // The arrays must exist before reset, which clears them using rows and cols.
        grid = new int[rows][cols];
        colors = new int[rows][cols];
        rowBuffer = new int[cols];

        // 비트맵 이미지들 불러오기
        blockBitmaps = new BlockBitmaps(context, lp);

        // reset zeroes pieceRow, pieceCol, shape and color, so the random choices below have to
        // follow it.
        reset();

        random = new Random();
        // nextInt() % 7 lies in -6..6 and abs maps it to 0..6; the same pattern gives 0..27 for
        // shapes.
        color = Math.abs(random.nextInt() % 7);
        nextColor = Math.abs(random.nextInt() % 7);

        shape = Math.abs(random.nextInt() % 28);
        nextShape = Math.abs(random.nextInt() % 28);

        // 첫번째 조각 생성
        for (int y = 0; y < 4; ++y)
            for (int x = 0; x < 4; ++x) {
                if (Tetrominoes.shapes[shape][y][x] != 0) {
                    // The first piece is written at column offset 3 with the raw shape values
                    // rather than 1.
                    grid[y][x + 3] = Tetrominoes.shapes[shape][y][x];
                    colors[y][x + 3] = color;
                }
            }

        // pieceCol is 0 after reset, so this makes it 3, matching the columns written above.
        pieceCol += 3;
        slideDistance(1);// get initial landing position

        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    public void drawBoard(Canvas canvas) {
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < cols; col++) {
                if (grid[row][col] != 0) {
                    // Rows 0 to 3 are the hidden spawn area; row 4 is drawn at the top, directly
                    // under the size150 header.
                    if (row > 3)
                        canvas.drawBitmap(blockBitmaps.blocks[colors[row][col]], col * Setting.size20, Setting.size150 + (row - 4) * Setting.size20 + scrollOffset, null);
                }
            }
        }
    }

    public boolean isCellFree(int row, int col) {
        // Anything outside the board counts as occupied, so the walls, the floor and rows above 0
        // all block moves and rotations.
        if (row < 0 || row >= rows || col < 0 || col >= cols)
            return false;
        return grid[row][col] == 0;
    }

    public boolean isRowFull(int row) {
        int col = 0;
        // Scans left to right and stops at the first cell not equal to 1; the row is full only if
        // the scan reaches cols.
        for (; col < cols && grid[row][col] == 1; col++)
            ;
        return col == cols;
    }

    public void lockPiece() {
        landingRow = 0;
        // grid already holds the piece from placePiece; this only rewrites its colors at the
        // current position before rows are cleared.
        fillPiece(pieceRow, pieceCol, color);
        onLinesCleared(this.clearFullRows());
    }

    public void moveRight() {
        // placePiece writes without bounds checks, so canMoveRight must be true before this is
        // called.
        erasePiece(pieceRow, pieceCol);
        pieceCol++;
        placePiece();
    }

    public int getDropRow() { // 조각 위로 처음 나오는 빈 줄의 바로 아래 줄 (없으면 0)
        int testTop, x;

        // Starts at the piece's bottom row, clamped to the board, and walks up to row 1; the first
        // completely empty row marks the top of the stack, and the row under it is returned. With
        // pieceRow 10, row 8 empty and rows 9 to 13 not, the result is 9; 0 means no empty row was
        // found.
        for (testTop = min(pieceRow + 3, rows - 1); testTop > 0; testTop--) {
            for (x = 0; x < cols && grid[testTop][x] == 0; x++)
                ;
            if (x == cols)
                return testTop + 1;
        }
        return 0;
    }

    public void reset() {
        // 변수 초기화
        score = lines = pieceRow = pieceCol = 0;
        dropDelay = 1000;
        level = 1;
        shape = nextShape = color = nextColor = 0;
        // set all cells free
        // 모든 셀 초기화
        for (int y = 0; y < rows; ++y) {
            for (int x = 0; x < cols; ++x) {
                grid[y][x] = 0;
                // -1 is the empty color, as in erasePiece and clearFullRows.
                colors[y][x] = -1;
            }
        }
    }

    public int clearFullRows() {
        // Rows above oldTop are empty, so shifting only has to reach up to it; it is computed
        // once, before any row is removed.
        int oldTop = getDropRow();
        int clearCount = 0;
        int y, x, testRow;

        // Checks from the piece's bottom row up to one row above its box, clamped to the board.
        for (y = min(pieceRow + 3, rows - 1); y >= pieceRow - 1 && y >= 0; --y) {
            if (isRowFull(y)) {
                // 가득 찬 줄의 색상 저장
                for (x = 0; x < cols; ++x)
                    rowBuffer[x] = colors[y][x];
                ++clearCount;

                // 위의 줄들을 한 칸씩 내림
                for (testRow = y; testRow >= oldTop; --testRow) {
                    for (x = 0; x < cols; ++x) {
                        if (testRow == oldTop) {
                            grid[testRow][x] = 0;
                            colors[testRow][x] = -1; // draw empty color
                        } else {
                            grid[testRow][x] = grid[testRow - 1][x];
                            colors[testRow][x] = colors[testRow - 1][x];
                        }
                    }
                }

                for (x = 0; x < cols; ++x)
                    ;
                // Cancels the loop's --y so the same index is tested again, because the row moved
                // into it may also be full. With rows 12 and 13 full, row 13 is cleared, the old
                // row 12 falls to 13 and is cleared on the re-check, giving a count of 2.
                ++y;
            }
        }

        return clearCount;
    }

    public void placePiece() {
        int y, x;

        for (y = 0; y < 4; ++y)
            for (x = 0; x < 4; ++x) {
                if (Tetrominoes.shapes[shape][y][x] != 0) {
                    // Occupied cells are marked 1, not the raw shape value.
                    grid[pieceRow + y][pieceCol + x] = 1;
                    colors[pieceRow + y][pieceCol + x] = color;
                }
            }
    }

    public boolean canMoveDown() {

        int lastY, y, x, testY, testX;

        // 아래로 사각형을 이동 할 수 있나요?
        for (x = 0; x < 4; ++x) {
            for (y = 0; y < 4; ++y) {
                if (Tetrominoes.shapes[shape][y][x] == 0)
                // 셀이 차지했는지 않으면 계속
                    continue;

                // Finds the bottom of the vertical run starting at y, so the test looks past the
                // piece's own cells, which are already in grid.
                for (lastY = y; lastY < 3; ++lastY) {
                    if (Tetrominoes.shapes[shape][lastY + 1][x] == 0)
                        break;
                }
                testY = pieceRow + lastY + 1;
                testX = pieceCol + x;
                if (!isCellFree(testY, testX)) {
                    return false;
                }
            }
        }
        return true;
    }

    public boolean canMoveLeft() {
        int y, x, testY, testX;

        // 왼쪽으로 사각형을 이동 할 수 있는가?
        for (y = 0; y < 4; ++y) {
            for (x = 0; x < 4; ++x) {
                if (Tetrominoes.shapes[shape][y][x] == 0)
                // 셀이 차지했는지 않으면 계속
                    continue;

                testY = pieceRow + y;
                testX = pieceCol + x - 1;
                if (!isCellFree(testY, testX)) {
                    return false;
                }
                // Only the leftmost occupied cell of each row is tested; the cells to its right
                // belong to the piece.
                break;
            }
        }
        return true;
    }

    public boolean canMoveRight() {
        int lastX, y, x, testY, testX;

        // 오른쪽으로 사각형을 이동 할 수 있는가?
        for (y = 0; y < 4; ++y) {
            for (x = 0; x < 4; ++x) {
                if (Tetrominoes.shapes[shape][y][x] == 0)
                // 셀이 차지했는지 않으면 계속
                    continue;

                // Walks to the right end of the run so that the tested cell lies outside the
                // piece.
                for (lastX = x; lastX < 3; lastX++) {
                    if (Tetrominoes.shapes[shape][y][lastX + 1] == 0)
                        break;
                }
                testY = pieceRow + y;
                testX = pieceCol + lastX + 1;
                if (!isCellFree(testY, testX)) {
                    return false;
                }
            }
        }
        return true;
    }

    public void spawnPiece() {
        // Only the state changes here; nothing is written into grid, so placePiece has to follow.
        shape = nextShape;
        color = nextColor;

        nextShape = Math.abs(random.nextInt() % 28);
        nextColor = Math.abs(random.nextInt() % 7);

        pieceCol = 3;
        pieceRow = 0;
    }

    public void redrawPiece() {
        erasePiece(pieceRow, pieceCol); // 전에 있던 자리 지우고
        placePiece(); // 새로운 자리에 그리기
    }

    public void moveDown() {
        // As with the other moves, canMoveDown must be true first, or placePiece writes past the
        // board.
        erasePiece(pieceRow, pieceCol);
        pieceRow++;
        placePiece();
    }

    public boolean rotate() {
        int posX, posY, r, s, testRotation;
        boolean valid;
        int[][] test = new int[4][4];

        // Steps back one rotation within the piece's block of four: 8 gives 11, 11 gives 10, 10
        // gives 9 and 9 gives 8.
        testRotation = ((shape % 4) > 0) ? (shape - 1) : (shape + 3);
        for (r = 0; r < 4; ++r)
            for (s = 0; s < 4; ++s)
                test[r][s] = Tetrominoes.shapes[testRotation][r][s];

        posY = pieceRow;
        posX = pieceCol;
        // The piece is removed first so fitsShape does not see its own cells as occupied.
        erasePiece(posY, posX);
        // 회전한 모양이 맞지 않으면 위아래로 옮겨서 시도
        valid = fitsShape(test, posY, posX);
        if (!valid) {
            // Tries one up, two up, one down and two down, in that order; the first position that
            // fits is used.
            if (fitsShape(test, posY - 1, posX)) {
                valid = true;
                posY--;
            } else if (fitsShape(test, posY - 2, posX)) {
                valid = true;
                posY -= 2;
            } else if (fitsShape(test, posY + 1, posX)) {
                valid = true;
                posY++;
            } else if (fitsShape(test, posY + 2, posX)) {
                valid = true;
                posY += 2;
            }
        }
        // On success, shape and position change but the piece is not written back, so the caller
        // has to place it; on failure, placePiece restores it unchanged.
        if (valid) {
            shape = testRotation;
            pieceRow = posY;
            pieceCol = posX;
            return true;
        }
        placePiece();
        return false;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        try {
            Paint p = new Paint();
            p.setColor(0xFF29505B);
            p.setStyle(Paint.Style.FILL);
            // Board width in pixels plus a one-pixel edge; it is also the right edge the preview
            // is aligned against.
            int contentWeight = (cols * Setting.size20) + Setting.size1;

            p.setAntiAlias(true);
            // The terms -4 - 4 + 3 plus the separate size20 net out to rows - 4 cells (the visible
            // rows), so the background ends under the last drawn row.
            canvas.drawRoundRect(new RectF(0, Setting.size150, contentWeight, (rows - 4 - 4 + 3) * Setting.size20 + Setting.size20 + scrollOffset + Setting.size1 + Setting.size150), Setting.size5, Setting.size5, p);


            p.setFakeBoldText(true);
            p.setColor(0xFF000000);
            p.setAlpha(100);

            setKeepScreenOn(true);

            drawNextPreview(canvas, contentWeight);
            drawBoard(canvas);

            p.setTextSize(Setting.size24);

            // The text baselines at size38, size85 and size130 sit in the header above the board,
            // which starts at size150.
            canvas.drawText(levelLabel + Integer.toString(level), 0, Setting.size38 + scrollOffset, p);
            canvas.drawText(scoreLabel + Integer.toString(score), 0, Setting.size85 + scrollOffset, p);
            canvas.drawText(linesLabel + Integer.toString(lines), 0, Setting.size130 + scrollOffset, p);

            // scroll 초기화
            scrollOffset = 0;

        } catch (Exception e) {
            // error drawing on canvas
        }
    }

    public void moveLeft() {
        // canMoveLeft must be true first, since placePiece does no bounds checks.
        erasePiece(pieceRow, pieceCol);
        pieceCol--;
        placePiece();
    }

    // selector 1: landingRow 계산 후 반환, 2: 조각을 떨어뜨리고 이전 줄 반환,
    // 그 외: 아래가 비어 있는 열의 수 반환
    public int slideDistance(int selector) {
        // One slot is filled per occupied cell with free space below it; untouched slots stay at
        // 100, so they do not lower the minimum.
        int[] mins = new int[] {100, 100, 100, 100};
        int minIndex = 0;
        int lastY, testY, y, x;
        boolean blocked = false;

        for (x = 0; x < 4; ++x) {
            for (y = 0; y < 4; ++y) {
                if (Tetrominoes.shapes[shape][y][x] == 0)
                // cell not occupied by the shape, continue
                    continue;

                // lowest occupied cell of this run in the column
                for (lastY = y; lastY < 3; ++lastY) {
                    if (Tetrominoes.shapes[shape][lastY + 1][x] == 0)
                        break;
                }

                // see what the distance is, and keep track of the minimum
                // distance
                if (isCellFree(pieceRow + lastY + 1, pieceCol + x)) {
                    // testY ends as the count of free cells under the run: if only the first cell
                    // below is free, the loop stops at 2 and the decrement leaves 1.
                    testY = 1;
                    do {
                        ++testY;
                    } while (isCellFree(pieceRow + lastY + testY, pieceCol + x));
                    --testY;

                    // 최소 거리 key track
                    mins[minIndex] = testY;
                    minIndex++;
                } else {
                    // A blocked run means the piece cannot drop at all.
                    blocked = true;
                }
            }
        }

        // Any blocked run means no drop at all; otherwise the shortest fall decides.
        int min = blocked ? 0 : min(min(mins[0], mins[1]), min(mins[2], mins[3]));
        if (selector == 1) {
            landingRow = pieceRow + min;
            return landingRow;
        }
        if (selector == 2) {
            // minIndex is reused to hold and return the old row; only pieceRow moves and grid is
            // untouched, so the piece has to be erased before and placed after.
            minIndex = pieceRow;
            pieceRow = minIndex + min;
        }

        // For other selectors this is the number of occupied shape cells with free space below,
        // not a distance.
        return minIndex;
    }

    public int min(int first, int two) {
        if (first < two)
            return first;
        return two;
    }

    public void fillPiece(int y, int x, int color) {
        int i, j;
        // sets the color of the piece's cells
        for (i = 0; i < 4; ++i)
            for (j = 0; j < 4; ++j)
                if (Tetrominoes.shapes[shape][i][j] != 0)
                    colors[y + i][x + j] = color;
    }

    public void drawNextPreview(Canvas canvas, int xOffset) {
        int y, x;
        for (y = 0; y < 4; ++y)
            for (x = 0; x < 4; ++x)
                if (Tetrominoes.shapes[nextShape][y][x] != 0)
                    canvas.drawBitmap(blockBitmaps.blocks[nextColor], x * Setting.size20 + xOffset - Setting.size80, (Setting.size20 + (y * Setting.size20) + scrollOffset), null);
    }

    public boolean fitsShape(int[][] shape, int posY, int posX) {
        // this function checks if a tetromino will fit in the specified
        // row/col

        int x, y;
        // Tests the given pattern rather than the shape field; the piece's own cells count as
        // occupied unless they were erased first.
        for (x = 0; x < 4; ++x) {
            for (y = 0; y < 4; ++y) {
                if (shape[y][x] == 0)
                // cell not occupied by the shape, continue
                    continue;

                if (!isCellFree(posY + y, posX + x))
                    return false;
            }
        }

        return true;
    }

    public void erasePiece(int oldPiece, int newPiece) {
        // Erases a tetromino from a specific row/col

        int x, y;
        // The first argument is used as the row and the second as the column; it clears the
        // current shape, so it has to run before shape changes, as rotate does.
        for (x = 0; x < 4; ++x) {
            for (y = 0; y < 4; ++y) {
                if (Tetrominoes.shapes[shape][y][x] == 0) {
                    continue;
                }
                grid[oldPiece + y][newPiece + x] = 0;
                colors[oldPiece + y][newPiece + x] = -1;
            }
        }
    }

    public boolean isGameOver() {
        int x;
        // Row 4 is the first drawn row, so any cell there ends the game, including the active
        // piece if it sits there.
        for (x = 0; x < cols; ++x) {
            // check if we have a block in the top row
            if (grid[4][x] != 0) // begin at 4
                return true;
        }
        return false;
    }

    /**
     * 메소드 이름: onLinesCleared
     * 설명: 블록이 제거되었을 경우 score 처리
     * 파라메터: int numLines
     * return: void
     */
    public void onLinesCleared(int numLines) {
        // lines grows by any count, but only 1 to 4 cleared rows add to score; 0 or more than 4
        // add nothing, and level and dropDelay are not changed here.
        lines += numLines;
        switch (numLines) {
            case 1:
                score += 100;
                break;
            case 2:
                score += 300;
                break;
            case 3:
                score += 500;
                break;
            case 4:
                score += 800;
                break;
        }
    }



}
