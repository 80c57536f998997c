/*
 * Maps the strings that describe layout markers to a status and an image type, and picks the
 * drawable for a marker. MarkerStatus and MarkerImage parse their strings with fallbacks instead
 * of failing. Each MarkerImage carries four drawables, for empty, occupied, selected and
 * selected-occupied. getImageDrawableId chooses among them by the marker's status and whether it
 * is selected.
 */
package com.mirotor.helper;

import com.mirotor.Marker;
import com.mirotor.R;

/**
 * A helper for dealing with layout markers.
 */
public class MarkerHelper {

    public enum MarkerStatus {
        AVAILABLE,
        RESERVED,
        OCCUPIED;

        /**
         * Any unknown string falls back to AVAILABLE, while a null string throws
         * NullPointerException.
         */
        public static MarkerStatus parseString(String string) {
            if (string.contentEquals("available")) return AVAILABLE;
            else if (string.contentEquals("reserved")) return RESERVED;
            else if (string.contentEquals("occupied")) return OCCUPIED;
            else return AVAILABLE;
        }
    }

    /**
     * Line, door and counter entries repeat drawables, so their look does not change with status
     * or selection.
     */
    public enum MarkerImage {
        TABLE (R.drawable.layout_table_empty,
                R.drawable.layout_table_occupied,
                R.drawable.layout_table_selected,
                R.drawable.layout_table_selected_occupied),
        DOOR (R.drawable.layout_door,
                R.drawable.layout_door,
                R.drawable.layout_door_selected,
                R.drawable.layout_door_selected),
        COUNTER (R.drawable.layout_counter,
                R.drawable.layout_counter,
                R.drawable.layout_counter_selected,
                R.drawable.layout_counter_selected),
        SALON_CHAIR (R.drawable.layout_salon_chair_empty,
                R.drawable.layout_salon_chair_occupied,
                R.drawable.layout_salon_chair_selected,
                R.drawable.layout_salon_chair_selected_occupied),
        LINE_D (R.drawable.layout_line_diagonal_reverse,
                R.drawable.layout_line_diagonal_reverse,
                R.drawable.layout_line_diagonal_reverse,
                R.drawable.layout_line_diagonal_reverse),
        LINE_D2 (R.drawable.layout_line_diagonal_main,
                R.drawable.layout_line_diagonal_main,
                R.drawable.layout_line_diagonal_main,
                R.drawable.layout_line_diagonal_main),
        LINE_V (R.drawable.layout_line_vertical,
                R.drawable.layout_line_vertical,
                R.drawable.layout_line_vertical,
                R.drawable.layout_line_vertical),
        LINE_H (R.drawable.layout_line_horizontal,
                R.drawable.layout_line_horizontal,
                R.drawable.layout_line_horizontal,
                R.drawable.layout_line_horizontal),
        EMPTY (R.drawable.empty,
                R.drawable.empty,
                R.drawable.empty,
                R.drawable.empty);

        public final int drawableEmpty;
        public final int drawableOccupied;
        public final int drawableSelected;
        public final int drawableSelectedOccupied;

        MarkerImage(int empty, int occupied, int selected, int selectedOccupied) {
            drawableEmpty = empty;
            drawableOccupied = occupied;
            drawableSelected = selected;
            drawableSelectedOccupied = selectedOccupied;
        }

        /**
         * Unknown types give EMPTY. For "lin" the rotation picks the line drawable, e.g. "lin"
         * with "90" gives LINE_D2, and any other rotation gives EMPTY.
         */
        public static MarkerImage parseString(String type, String rotation) {
            switch (type) {
                case "tbl":
                    return TABLE;
                case "lin":
                    switch (rotation) {
                        case "0":
                            return LINE_D;
                        case "45":
                            return LINE_H;
                        case "90":
                            return LINE_D2;
                        case "135":
                            return LINE_V;
                    }
                    return EMPTY;
                case "dor":
                    return DOOR;
                case "csh":
                    return COUNTER;
            }
            return EMPTY;
        }

        /**
         * Passes an empty rotation, so "lin" through this overload always gives EMPTY.
         */
        public static MarkerImage parseString(String type) {
            return parseString(type, "");
        }
    }

    /**
     * Retrieves the drawable id corresponding to the marker's status
     *
     * @param marker being checked
     * @return id of the image
     */
    public static int getImageDrawableId(Marker marker) {
        MarkerImage image = marker.getImage();

        // Default is available
        int id = image.drawableEmpty;

        // Only AVAILABLE and OCCUPIED are handled. RESERVED keeps the empty drawable whether or
        // not it is selected, while a selected OCCUPIED table gives
        // layout_table_selected_occupied.
        switch (marker.getStatus()) {
            case AVAILABLE:
                id = marker.isSelected() ? image.drawableSelected : image.drawableEmpty;
                break;
            case OCCUPIED:
                id = marker.isSelected() ? image.drawableSelectedOccupied : image.drawableOccupied;
                break;
        }

        return id;
    }
}
