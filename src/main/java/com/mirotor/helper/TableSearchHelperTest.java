/*
 * Tracks which table header button is the sort column and in which direction it sorts, and redraws
 * every button to match. Each button gets a TableSearchParameter that starts unselected and
 * ascending, and the constructor then selects the starting column. setSearchColumn selects a
 * column, or flips its direction when it is already selected. setAscendingValues and
 * getAscendingValues move all directions in and out as a boolean array in button order.
 */
package com.mirotor.helper;

import android.graphics.drawable.Drawable;
import android.widget.Button;

import androidx.core.content.ContextCompat;

import com.mirotor.R;

import java.util.ArrayList;
import java.util.List;

public class TableSearchHelperTest {

    /**
     * One entry per button, in the order given to the constructor; every column index in this
     * class refers to that order.
     */
    private final List<TableSearchParameter> mParameters = new ArrayList<>();

    /**
     * -1 means no column is selected; any other value is used as an index into mParameters.
     */
    private int mSearchColumn;

    public TableSearchHelperTest(int searchColumn, Button... buttons) {
        for(Button button : buttons) {
            mParameters.add(new TableSearchParameter(button, false, true));
        }
        mSearchColumn = searchColumn;
        // Must come after mSearchColumn is set, because onResume reads it to select the starting
        // column before painting all headers.
        onResume();
    }

    private void onResume() {
        if(mSearchColumn != -1) {
            mParameters.get(mSearchColumn).setSelected(true);
        }
        for(int i = 0; i < mParameters.size(); i++) {
            updateTableHeader(mParameters.get(i));
        }
    }

    /**
     * Clicking the selected column again only flips its direction. Example: column 2 is selected
     * and ascending; setSearchColumn(2) keeps it selected and makes it descending. Then
     * setSearchColumn(0) selects column 0 with its own stored direction and deselects column 2,
     * which keeps its direction.
     */
    public void setSearchColumn(int column) {
        mSearchColumn = column;
        for(int i = 0; i < mParameters.size(); i++) {
            TableSearchParameter parameter = mParameters.get(i);
            if(i == column) {
                if(parameter.isSelected()) {
                    parameter.setAscending(!parameter.isAscending());
                } else {
                    parameter.setSelected(true);
                }
                if(!parameter.isSelected()) {
                    parameter.setSelected(true);
                }
                updateTableHeader(parameter);
            } else {
                // Only headers whose state changes are repainted.
                if(parameter.isSelected()) {
                    parameter.setSelected(false);
                    updateTableHeader(parameter);
                }
            }
        }
    }

    public boolean isColumnAscending(int column) {
        return mParameters.get(column).isAscending();
    }

    /**
     * The array needs at least one entry per button; null leaves all directions unchanged, and the
     * selection is never touched.
     */
    public void setAscendingValues(boolean[] ascendingValues) {
        if(ascendingValues == null) {
            return;
        }
        for(int i = 0; i < mParameters.size(); i++) {
            TableSearchParameter parameter = mParameters.get(i);
            parameter.setAscending(ascendingValues[i]);
            updateTableHeader(parameter);
        }
    }

    /**
     * A selected header gets the highlighted background and an ascend or descend arrow at its
     * right edge; others get the plain background and no arrow.
     */
    private void updateTableHeader(TableSearchParameter parameter) {
        Button button = parameter.getButton();
        Drawable background, rightDrawable;
        if (parameter.isSelected()) {
            background = ContextCompat.getDrawable(button.getContext(), R.drawable.table_header_selected);
            if (parameter.isAscending()) {
                rightDrawable = ContextCompat.getDrawable(button.getContext(), R.drawable.table_header_sort_ascend);
            } else {
                rightDrawable = ContextCompat.getDrawable(button.getContext(), R.drawable.table_header_sort_descend);
            }
        } else {
            background = ContextCompat.getDrawable(button.getContext(), R.drawable.table_header);
            rightDrawable = null;
        }
        button.setBackground(background);
        button.setCompoundDrawablesWithIntrinsicBounds(null, null, rightDrawable, null);
    }

    /**
     * Kept in button order, so the result can be passed straight back to setAscendingValues.
     */
    public boolean[] getAscendingValues() {
        List<Boolean> ascendingValues = new ArrayList<>();
        for(TableSearchParameter parameter : mParameters) {
            ascendingValues.add(parameter.isAscending());
        }
        return ArrayHelper.listToPrimitiveArray(ascendingValues);
    }

    public int getSearchColumn() {
        return mSearchColumn;
    }
}
