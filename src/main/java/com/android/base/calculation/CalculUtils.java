package com.android.base.calculation;

/**
 * Layout arithmetic.
 */
public class CalculUtils {

    /**
     * Splits total items into rows of perRow: rows rounds up, mod is what fills the last row.
     */
    public static RowCountResult calculationRows(int total, int perRow) {
        RowCountResult result = new RowCountResult();
        if (perRow <= 0) {
            return result;
        }
        result.rows = (total + perRow - 1) / perRow;
        result.mod = total % perRow;
        result.columns = perRow;
        return result;
    }
}
