/*
 * Tracks which table header button is the sort column and the sort direction of each column, and
 * restyles the buttons to match. The constructor wraps each button and then marks the column at
 * searchIdx as selected. setSearchColumn flips the direction when the column is already selected;
 * otherwise it selects the new column and deselects the old one, which keeps its direction. For
 * example, with column 2 selected and ascending, setSearchColumn(2) makes it descending, and a
 * later setSearchColumn(0) selects column 0 while column 2 keeps descending.
 */
package com.mirotor.helper;

import android.graphics.drawable.Drawable;
import android.widget.Button;

import androidx.core.content.ContextCompat;

import com.mirotor.R;

import java.util.ArrayList;
import java.util.List;

public class TableSearchHelper {

    private final List<TableSearchParameter> mParameters = new ArrayList<>();
    private int mSearchColumn;

    /**
     * searchIdx must be a valid index into the given buttons, or the lookup in onResume throws
     * IndexOutOfBoundsException.
     */
    public TableSearchHelper(int searchIdx, Button... views) {

        for(Button v : views) {
            mParameters.add(new TableSearchParameter(v, false, true));
        }

        mSearchColumn = searchIdx;
        onResume();
    }

    private void onResume() {
        mParameters.get(mSearchColumn).setSelected(true);
        for (int i = 0; i < mParameters.size(); i++) {
            updateTableHeader(mParameters.get(i));
        }
    }

    /**
     * Set the selected search column; toggles the sort order if the column is already selected.
     * @param index column index.
     */
    public void setSearchColumn(int index) {

        mSearchColumn = index;

        for (int i = 0; i < mParameters.size(); i++) {
            TableSearchParameter param = mParameters.get(i);

            if (i == mSearchColumn) {
                if (param.isSelected()) {
                    param.setAscending(!param.isAscending());
                } else {
                    param.setSelected(true);
                }
                updateTableHeader(param);
            } else if (param.isSelected()) {
                param.setSelected(false);
                updateTableHeader(param);
            }
        }
    }

    /**
     * Set the ordering as ascending on true
     * @param ascending {true, false,...}
     */
    public void setAscendingValues(List<Boolean> ascending){
        // The list needs at least one non-null entry per button, in button order; extra entries
        // are ignored.
        for (int i = 0; i < mParameters.size(); i++) {
            TableSearchParameter param = mParameters.get(i);
            param.setAscending(ascending.get(i));
            updateTableHeader(param);
        }
    }

    private void updateTableHeader(TableSearchParameter view) {

        Button v = view.getButton();
        Drawable background;
        Drawable arrow = null;

        if (view.isSelected()) {
            background = ContextCompat.getDrawable(v.getContext(), R.drawable.table_header_selected);

            if (view.isAscending()) {
                arrow = ContextCompat.getDrawable(v.getContext(), R.drawable.table_header_sort_ascend);
            } else {
                arrow = ContextCompat.getDrawable(v.getContext(), R.drawable.table_header_sort_descend);
            }
        } else {
            background = ContextCompat.getDrawable(v.getContext(), R.drawable.table_header);
        }

        v.setBackground(background);
        // The arrow goes in the right-hand slot. A null arrow clears it on unselected headers.
        v.setCompoundDrawablesWithIntrinsicBounds(null, null, arrow, null);
    }

    public TableSearchParameter getSelectedParameter() {
        return mParameters.get(mSearchColumn);
    }

    /**
     * The values come back in button order, so the list can be passed straight back to
     * setAscendingValues.
     */
    public List<Boolean> getAscendingValues() {
        List<Boolean> list = new ArrayList<>();
        for (TableSearchParameter table : mParameters) {
            list.add(table.isAscending());
        }
        return list;
    }

    /**
     * Get the index of the search column
     * @return index of selected header(0 or otherwise)
     */
    public int getSearchColumn(){
        return mSearchColumn;
    }
}
