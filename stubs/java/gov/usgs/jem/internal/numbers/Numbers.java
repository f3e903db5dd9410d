/*
 * Stand-in for the gov.usgs.jem.internal framework: a small working replacement of its number
 * helpers.
 */
package gov.usgs.jem.internal.numbers;

/**
 * Number helpers.
 */
public final class Numbers {

    /**
     * Tells whether a data value is missing: NaN, or equal to the fill value. Values of different
     * number types are compared as doubles, so a short 9999 matches a float 9999.
     *
     * @param p_Value
     *            the data value
     * @param p_FillValue
     *            the fill value
     * @return true if the value is missing
     */
    public static boolean isFillValue(final Number p_Value, final Number p_FillValue) {
        final double value = p_Value.doubleValue();
        return Double.isNaN(value) || value == p_FillValue.doubleValue();
    }

    private Numbers() {
        // util class
    }
}
