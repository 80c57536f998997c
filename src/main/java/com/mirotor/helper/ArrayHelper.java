package com.mirotor.helper;

import org.apache.commons.lang3.ArrayUtils;

import java.util.List;

public class ArrayHelper {

    /**
     * The element at index, or "" when the index is outside the array, so trailing columns may be
     * absent from a record.
     */
    public static String toString(String[] array, int index) {
        return index >= 0 && index < array.length ? array[index] : "";
    }

    public static boolean[] listToPrimitiveArray(List<Boolean> list) {
        return ArrayUtils.toPrimitive(list.toArray(new Boolean[]{}));
    }
}
