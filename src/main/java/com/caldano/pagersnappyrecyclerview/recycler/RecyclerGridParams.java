/*
 * Describes a paged icon grid of columns by rows cells per page, read from an integer array
 * resource, and converts positions between page, row, column and a column index counted across
 * pages. Positions run row by row within a page, then page after page. With 4 columns and 5 rows,
 * position 23 is page 1, row 0, column 3. offsetPosition and getPositionsInBlock use these
 * conversions to step sideways across page boundaries while keeping the row.
 */
package com.caldano.pagersnappyrecyclerview.recycler;

import android.content.Context;

import com.tenstudio.launcher.R;

public class RecyclerGridParams {

    private final int columns;
    private final int rows;
    private final int cellsPerPage;
    private final int resId;

    private RecyclerGridParams(int columns, int rows, int resId) {
        // Rejecting zero here keeps every later division and modulo by columns and cellsPerPage
        // valid.
        if (columns < 1 || rows < 1) {
            throw new IllegalArgumentException("RecyclerGridParams - columns and rows must be greater than 0");
        }
        this.columns = columns;
        this.rows = rows;
        cellsPerPage = columns * rows;
        this.resId = resId;
    }

    public static RecyclerGridParams fromParams(Context context, long pageId) {
        // -1 selects the main grid, -2 the bottom bar, and any other id a folder.
        int resId = pageId == -1 ? R.array.app_main_params :
                pageId == -2 ? R.array.app_bottom_params :
                        R.array.app_folder_params;
        return fromResource(context, resId);
    }

    public static RecyclerGridParams fromResource(Context context, int resId) {
        int[] params = context.getResources().getIntArray(resId);
        // The first two values of the array are columns, then rows.
        return new RecyclerGridParams(params[0], params[1], resId);
    }

    public int getCellsPerPage() {
        return cellsPerPage;
    }

    public int getResId() { return resId; }

    public int getRows() {
        return rows;
    }

    public int getColumns() {
        return columns;
    }

    // Column index counted across all pages
    public int columnAcrossPages(int position) {
        // Example with 4 columns and 20 cells: position 23 is on page 1 in column 3, giving 1*4+3
        // = 7.
        return ((position / cellsPerPage) * columns) + columnOf(position);
    }

    public int lastPositionOfPage(int startPosition) {
        // The argument is used as a page index: n gives (n+1)*cellsPerPage - 1, so 0 gives 19 with
        // 20 cells.
        return pageStartOf(startPosition + 1) - 1;
    }

    public int lastPositionInPage(int page) {
        // The argument is used as a position: 23 with 20 cells is on page 1, giving 40 - 1 = 39.
        return pageEndOf(page) - 1;
    }

    public int columnOf(int position) {
        return (position % cellsPerPage) % columns;
    }

    public int pageOf(int position) {
        return position / cellsPerPage;
    }

    // Inverse of columnAcrossPages: first-row position for a column index counted across pages
    public int toGridPosition(int globalColumn) {
        // Example: 7 with 4 columns is page 1, column 3, so the result is 20 + 3 = 23.
        int page = globalColumn / columns;
        int col = globalColumn % columns;
        return (page * cellsPerPage) + col;
    }

    public int rowOf(int position) {
        return (position % cellsPerPage) / columns;
    }

    public boolean isSamePage(int p1, int p2) {
        // Negative positions never count as the same page.
        return (p1 >= 0 && p2 >= 0 && pageOf(p1) == pageOf(p2));
    }

    public boolean isFirstColumn(int position) {
        return columnOf(position) == 0;
    }

    public boolean isLastColumn(int position) {
        return columnOf(position) == columns - 1;
    }

    public int pageEndOf(int startPosition) {
        return pageStartOf(pageOf(startPosition) + 1);
    }

    public int pageStartOf(int page) {
        return page * cellsPerPage;
    }

    public int pageStartOfPosition(int position) {
        return pageStartOf(pageOf(position));
    }

    public int[] getPositionsInBlock(int startPosition, int width) {
        // startPosition is read as a column index across pages. Each row takes width cells through
        // offsetPosition, which wraps onto the next page. With 4 columns, 20 cells, start 3 and
        // width 2, row 0 gives 3 and 20 and row 1 gives 7 and 24.
        int current = toGridPosition(startPosition);
        int[] result = new int[rows * width];
        int index = 0;
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < width; col++) {
                result[index] = offsetPosition(current, col);
                ++index;
            }
            current += columns;
        }
        return result;
    }

    /**
     * Position on the same page and in the same column, in the given row.
     */
    public int positionInSameColumn(int position, int row) {
        if (row < 0 || row >= rows) {
            throw new IllegalArgumentException("RecyclerGridParams - getPositionInSameColumn: row out of range:" + row + ", max:" + rows);
        }
        // Page start plus column plus row*columns: position 23 in row 2 with 4 columns gives 20 +
        // 3 + 8 = 31.
        return (position / cellsPerPage) * cellsPerPage + ((position % cellsPerPage) % columns) + (columns * row);
    }

    public int offsetPosition(int position, int offset) {
        if (offset == 0) return position;
        int columnOf = columnOf(position);
        // Stays in the row if the shifted column fits; otherwise shifts the column across pages
        // and keeps the row. With 4 columns and 20 cells, 7 plus 1 is global column 4, position
        // 20, and row 1 gives 24.
        if ((offset < 0 && (columnOf + offset >= 0)) || (offset > 0 && columnOf + offset < columns)) {
            return position + offset;
        } else {
            int rowOf = rowOf(position);
            int offsetWithinPage = columnAcrossPages(position);
            int offsetPosition = offsetWithinPage + offset;
            int result = toGridPosition(offsetPosition);
            return positionInSameColumn(result, rowOf);
        }
    }
}
