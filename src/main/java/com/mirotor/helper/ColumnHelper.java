/*
 * Lists the kinds of data a column can hold.
 */
package com.mirotor.helper;

public class ColumnHelper {
    public enum ColumnType {
        STRING,
        INTEGER,
        BOOLEAN,
        DOUBLE,
        DATE,
        DECIMAL,
        IMAGE,
        BYTE
    }
}
