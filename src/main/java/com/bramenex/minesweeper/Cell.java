/*
 * Holds one square's state: its flag and wrong-flag marks, whether it is opened or exploded,
 * whether it is a mine or part of the border ring, and the neighbor count that Board sets. The
 * no-argument constructor leaves every flag false and the count at 0.
 */
package com.bramenex.minesweeper;

public class Cell {
    private boolean opened;
    private boolean flagged;
    private boolean exploded = false;
    private boolean wrongFlag;
    private int neighborCount;
    private boolean mine;
    private boolean border;

    public Cell() {
    }

    /**
     * Board uses this constructor for a single border cell that every edge position shares, so a
     * change to that object shows at all of them.
     */
    public Cell(boolean opened, int neighborCount, boolean mine, boolean border) {
        this.opened = opened;
        this.neighborCount = neighborCount;
        this.mine = mine;
        this.border = border;
    }

    public int getNeighborCount() {
        return neighborCount;
    }

    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }

    public void setWrongFlag(boolean wrongFlag) {
        this.wrongFlag = wrongFlag;
    }

    public boolean isFlagged() {
        return flagged;
    }

    public boolean isWrongFlag() {
        return wrongFlag;
    }

    public boolean isMine() {
        return mine;
    }

    public boolean isBorder() {
        return border;
    }

    public boolean isOpened() {
        return opened;
    }

    public void setNeighborCount(int neighborCount) {
        this.neighborCount = neighborCount;
    }

    public boolean isExploded() {
        return exploded;
    }

    public void setMine(boolean mine) {
        this.mine = mine;
    }

    public void setOpened(boolean opened) {
        this.opened = opened;
    }

    public void setExploded(boolean exploded) {
        this.exploded = exploded;
    }
}
