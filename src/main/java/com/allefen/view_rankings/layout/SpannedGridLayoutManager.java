/*
 * Lays out a RecyclerView as a vertical grid in which each item's rectangle is first computed in
 * cell units and then turned into pixels. onLayoutChildren sizes the cells from the width,
 * rebuilds every rectangle with place and draws with fill at the current scroll offset.
 * scrollVerticallyBy only moves the offset and calls fill again, so places is rebuilt only on a
 * layout pass. Free space is searched from the top for each item, so a later small item can drop
 * into a hole above and screen order need not follow adapter order.
 */
package com.allefen.view_rankings.layout;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertically scrolling grid of square-ish cells ({@code cellAspectRatio} = width / height) in
 * which each item may span several columns and rows. Items take the first free place, row by row.
 */
public class SpannedGridLayoutManager extends RecyclerView.LayoutManager {

    public interface GridSpanLookup {
        SpanInfo getSpanInfo(int position);
    }

    public static class SpanInfo {
        final int columnSpan;
        final int rowSpan;

        public SpanInfo(int columnSpan, int rowSpan) {
            this.columnSpan = columnSpan;
            this.rowSpan = rowSpan;
        }
    }

    private final GridSpanLookup lookup;
    private final int columns;
    private final float cellAspectRatio;
    /** Each item's place, in cells. */
    private final List<Rect> places = new ArrayList<>();
    private int cellWidth, cellHeight, rows, scroll;

    public SpannedGridLayoutManager(GridSpanLookup lookup, int columns, float cellAspectRatio) {
        this.lookup = lookup;
        this.columns = columns;
        this.cellAspectRatio = cellAspectRatio;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // columns must be at least 1, since it divides here; the division drops leftover pixels,
        // e.g. 1000 px across 3 columns gives 333 px cells with 1 px unused, and a ratio of 1.5
        // then gives a cellHeight of 222.
        cellWidth = (getWidth() - getPaddingLeft() - getPaddingRight()) / columns;
        cellHeight = Math.round(cellWidth / cellAspectRatio);
        place(state.getItemCount());
        // Pulls the offset back if the content got shorter.
        scroll = Math.min(scroll, maxScroll());
        fill(recycler);
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Clamps the target to 0..maxScroll and returns only the distance really moved, e.g.
        // scroll 100 with dy -150 moves -100 and stops at the top.
        int moved = Math.max(0, Math.min(scroll + dy, maxScroll())) - scroll;
        scroll += moved;
        fill(recycler);
        return moved;
    }

    private int maxScroll() {
        return Math.max(0, rows * cellHeight + getPaddingTop() + getPaddingBottom() - getHeight());
    }

    /**
     * With 3 columns and spans (2,2),(1,1),(1,1),(3,1), the items land at columns 0-1 of rows 0-1,
     * column 2 of row 0, column 2 of row 1, then all of row 2, so rows becomes 3.
     */
    private void place(int count) {
        places.clear();
        rows = 0;
        List<boolean[]> taken = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            SpanInfo span = lookup.getSpanInfo(i);
            int width = Math.min(span.columnSpan, columns);
            Rect place = null;
            // This search always ends: rows past the taken list count as free and the clamped
            // width fits at column 0, so at worst the item starts a new row.
            for (int row = 0; place == null; row++) {
                for (int column = 0; column + width <= columns && place == null; column++) {
                    if (free(taken, row, column, width, span.rowSpan)) {
                        place = new Rect(column, row, column + width, row + span.rowSpan);
                    }
                }
            }
            for (int row = place.top; row < place.bottom; row++) {
                while (taken.size() <= row) taken.add(new boolean[columns]);
                for (int column = place.left; column < place.right; column++) taken.get(row)[column] = true;
            }
            places.add(place);
            rows = Math.max(rows, place.bottom);
        }
    }

    private static boolean free(List<boolean[]> taken, int row, int column, int width, int height) {
        for (int r = row; r < row + height && r < taken.size(); r++) {
            for (int c = column; c < column + width; c++) {
                if (taken.get(r)[c]) return false;
            }
        }
        return true;
    }

    /** Lays out the items that show at the current scroll and recycles the others. */
    private void fill(RecyclerView.Recycler recycler) {
        detachAndScrapAttachedViews(recycler);
        for (int i = 0; i < places.size(); i++) {
            Rect place = places.get(i);
            int top = getPaddingTop() + place.top * cellHeight - scroll;
            int bottom = getPaddingTop() + place.bottom * cellHeight - scroll;
            // An item only partly visible is still laid out at its full height, with top possibly
            // negative.
            if (bottom <= 0 || top >= getHeight()) continue;
            View view = recycler.getViewForPosition(i);
            addView(view);
            int left = getPaddingLeft() + place.left * cellWidth;
            int width = place.width() * cellWidth;
            view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(bottom - top, View.MeasureSpec.EXACTLY));
            layoutDecorated(view, left, top, left + width, bottom);
        }
        // Views scrapped above and not reattached go back to the pool; the loop runs over a copy
        // because recycleView takes each holder off the scrap list.
        for (RecyclerView.ViewHolder holder : new ArrayList<>(recycler.getScrapList())) {
            recycler.recycleView(holder.itemView);
        }
    }
}
