package com.bramenex.minesweeper;

import java.util.Random;

//The Board class represents a Minesweeper game board. It consists of a grid of Cell objects, each of which can either be a mine or a non-mine cell. The class initializes the board with a specified size and places mines randomly.
//        It also calculates the number of neighboring mines for each cell.
//        The board is printed to the console after generation, and methods are provided to check if the game is won, reveal mines, reveal cells, and retrieve cells.
//The generate method populates the board with mines and sets the neighbor counts for each cell accordingly. The reveal method allows for revealing cells and cascading reveals for empty cells with no neighboring mines.
public class Board {
    /**
     * Each side is size + 2. The outer ring holds border cells, so row ± 1 and col ± 1 never leave
     * the array. Position p maps to row p / size + 1, col p % size + 1; with size 13, p = 14 gives
     * (2, 2).
     */
    Cell[][] cells;
    private int size;
    private int mineCount;
    /**
     * One instance is shared by every ring position and is never a mine.
     */
    private Cell border = new Cell(false, 0, false, true);

    public Board(int size) {
        this.size = size;
        this.cells = new Cell[size + 2][size + 2];
        // A fifth of the cells, rounded down: size 13 gives 33 mines.
        mineCount = (size * size) / 5;
        generate();
    }

    private void printBoard() {
        for (int i = 1; i <= size; i++) {
            for (int j = 1; j <= size; j++) {
                if (cells[i][j].isMine()) {
                    System.out.print("*");
                } else if (cells[i][j].getNeighborCount() == 0) {
                    System.out.print("-");
                } else {
                    System.out.print(cells[i][j].getNeighborCount());
                }
            }
            System.out.println();
        }
    }

    public void generate() {
        for (int i = 0; i < size + 2; i++) {
            for (int j = 0; j < size + 2; j++) {
                if (i == 0 || j == 0 || i == size + 1 || j == size + 1) {
                    cells[i][j] = border;
                } else {
                    cells[i][j] = new Cell();
                }
            }
        }
        Random random = new Random(System.currentTimeMillis());
        for (int i = 0; i < mineCount; i++) {
            int row = random.nextInt(size) + 1;
            int col = random.nextInt(size) + 1;
            // On a repeat square the draw is retried, so exactly mineCount distinct mines are
            // placed. This needs mineCount below size * size.
            if (cells[row][col].isMine()) {
                i--;
            } else {
                cells[row][col].setMine(true);
            }
        }
        for (int i = 1; i <= size; i++) {
            for (int j = 1; j <= size; j++) {
                // Runs after all mines are placed, since counts read the whole 3 × 3 block, the
                // cell itself included.
                countNeighbors(cells[i][j], i, j);
            }
        }
        printBoard();
    }

    public boolean isWon() {
        // Despite its name, this local counts unopened cells.
        int mineCount = 0;
        for (int i = 1; i <= size; i++) {
            for (int j = 1; j <= size; j++) {
                if (!cells[i][j].isOpened()) {
                    mineCount++;
                }
            }
        }
        return mineCount == this.mineCount;
    }

    public void markWrongFlags() {
        for (int i = 1; i <= size; i++) {
            for (int j = 1; j <= size; j++) {
                if (cells[i][j].isFlagged() && cells[i][j].isMine()) {
                    cells[i][j].setWrongFlag(false);
                } else if (cells[i][j].isFlagged() && !cells[i][j].isMine()) {
                    cells[i][j].setWrongFlag(true);
                }
            }
        }
    }

    public void revealMines() {
        for (int i = 1; i <= size; i++) {
            for (int j = 1; j <= size; j++) {
                // The tapped mine is already opened, so it is skipped and not marked exploded.
                if (cells[i][j].isMine() && !cells[i][j].isOpened()) {
                    cells[i][j].setOpened(true);
                    cells[i][j].setExploded(true);
                }
            }
        }
    }

    public void reveal(int index) {
        if (index >= size * size || index < 0)
            return;
        int row = index / size + 1;
        int col = index % size + 1;
        if (cells[row][col].isBorder())
            return;
        // The opened check stops the recursion from returning to cells it has already visited.
        // Numbered cells open but do not spread.
        if (cells[row][col].getNeighborCount() == 0 && !cells[row][col].isOpened()) {
            cells[row][col].setOpened(true);
            for (int i = row - 1; i <= row + 1; i++) {
                for (int j = col - 1; j <= col + 1; j++) {
                    if (i > 0 && j > 0 && i < size + 1 && j < size + 1) {
                        // Converts back to a 0-based index. The cell itself is revisited and falls
                        // into the else branch.
                        reveal((i - 1) * size + (j - 1));
                    }
                }
            }
        } else {
            cells[row][col].setOpened(true);
        }
    }

    private void countNeighbors(Cell cell, int row, int col) {
        int neighborCount = 0;
        for (int i = row - 1; i <= row + 1; i++) {
            for (int j = col - 1; j <= col + 1; j++) {
                if (cells[i][j].isMine()) {
                    neighborCount++;
                }
            }
        }
        cell.setNeighborCount(neighborCount);
    }

    /**
     * Expects 0 ≤ index < size * size. Indices from size * size up to size * size + size - 1
     * return the border cell, and larger ones overflow the array.
     */
    public Cell getCell(int index) {
        return cells[index / size + 1][index % size + 1];
    }
}
