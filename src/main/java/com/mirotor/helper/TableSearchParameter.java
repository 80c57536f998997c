/*
 * Mutable holder that pairs a header button with two flags: whether it is the sort column and
 * whether it sorts ascending. It only stores values; TableSearchHelperTest decides them and draws
 * them.
 */
package com.mirotor.helper;

import android.widget.Button;

public class TableSearchParameter {

    private Button button;
    private boolean selected;
    /**
     * Kept while the column is unselected, so a column that is selected again resumes its last
     * direction.
     */
    private boolean ascending;

    public TableSearchParameter(Button button, boolean selected, boolean ascending) {
        this.button = button;
        this.selected = selected;
        this.ascending = ascending;
    }

    public Button getButton() {
        return button;
    }

    public void setButton(Button button) {
        this.button = button;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isAscending() {
        return ascending;
    }

    public void setAscending(boolean ascending) {
        this.ascending = ascending;
    }
}
