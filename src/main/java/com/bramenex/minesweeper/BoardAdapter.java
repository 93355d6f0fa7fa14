/*
 * Each adapter builds its own Board in its constructor, so a new adapter means a new random
 * layout. Grid position p maps to the board cell at row p / size + 1, column p % size + 1, which
 * skips the border ring.
 */
package com.bramenex.minesweeper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import com.bramenex.R;
import com.bramenex.SafeAdapter;

//BoardAdapter shows the cells of a Board as images in a grid.
// It forwards revealing cells, marking flags and the win check to the board and refreshes the view afterwards.
public class BoardAdapter extends SafeAdapter {
    private int boardSize;
    private Board board;
    private AbsoluteLayout.LayoutParams layoutParams;
    private Context context;

    public BoardAdapter(int boardSize, Context context, AbsoluteLayout.LayoutParams layoutParams) {
        this.boardSize = boardSize;
        this.layoutParams = layoutParams;
        board = new Board(boardSize);
        this.context = context;
    }

    /**
     * Flags are tested first, so a flagged mine still shows a flag after revealMines opens it.
     * Unopened cells come next, then mines, then empty and numbered cells.
     */
    private int getCellImage(Cell cell) {
        if (cell.isFlagged() && !cell.isWrongFlag()) {
            return R.drawable.i_flag;
        } else if (cell.isFlagged() && cell.isWrongFlag()) {
            return R.drawable.i14;
        } else if (!cell.isOpened()) {
            return R.drawable.i00;
        } else if (cell.isMine() && cell.isExploded()) {
            return R.drawable.i12;
        } else if (cell.isMine() && !cell.isExploded()) {
            return R.drawable.i13;
        } else if (cell.getNeighborCount() == 0) {
            return R.drawable.i09;
        } else {
            // Counts 1 to 8 look up a drawable by name; for example, a count of 3 looks up "i03"
            // in this package.
            return context.getResources().getIdentifier("i0" + cell.getNeighborCount(), "drawable", context.getPackageName());
        }
    }

    public void markWrongFlags() {
        board.markWrongFlags();
        notifyDataSetChanged();
    }

    public void revealMines() {
        board.revealMines();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // There is one item per playable cell, so a size of 13 gives 169.
        return boardSize * boardSize;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_img, null);
        }
        ImageView imageView = (ImageView) view;
        Cell cell = getItem(position);
        imageView.setImageResource(getCellImage(cell));
        // Each item is square, with its side equal to the window width divided by the column
        // count; for example, 650 / 13 gives 50.
        view.setLayoutParams(new AbsListView.LayoutParams(layoutParams.width / boardSize, layoutParams.width / boardSize));
        return view;
    }

    @Override
    public Cell getItem(int position) {
        // This returns the board's own Cell object, so changes callers make to it appear on the
        // next redraw.
        return board.getCell(position);
    }

    public boolean isWon() {
        return board.isWon();
    }

    public void revealCell(int position) {
        board.reveal(position);
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
