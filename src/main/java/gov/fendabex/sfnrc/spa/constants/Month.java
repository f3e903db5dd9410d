/*
 * Lists the calendar months and supports 1-based lookup, labels and wrap-around stepping. The
 * constants are declared alphabetically, so ordinal() is not calendar order. Every method goes
 * through indexMap, which maps 0 to JANUARY through 11 to DECEMBER and is built by the static
 * block from vals, which has already been set by then.
 */
package gov.fendabex.sfnrc.spa.constants;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableBiMap;

/**
 * Enum class to define months of the year.
 * 
 */
public enum Month
{
    APRIL, AUGUST, DECEMBER, FEBRUARY, JANUARY, JULY, JUNE, MARCH, MAY,
    NOVEMBER, OCTOBER, SEPTEMBER;

    /** Months in calendar order */
    private static Month vals[] =
    { JANUARY, FEBRUARY, MARCH, APRIL, MAY, JUNE, JULY, AUGUST, SEPTEMBER,
      OCTOBER, NOVEMBER, DECEMBER };

    public static Month getByIndex(final int p_Index)
    {
        // Accepts only 1 to 12, and anything else throws IndexOutOfBoundsException before the
        // lookup.
        Preconditions.checkElementIndex(p_Index-1, 12);
        return indexMap.get(p_Index-1);
    }

    public int getIndex()
    {
        return getIndexZeroBased()+1;
    }

    private Integer getIndexZeroBased()
    {
        return indexMap.inverse().get(this);
    }

    public String getLabel()
    {
        return name().substring(0, 1)+name().substring(1).toLowerCase();
    }

    public String getLabelShort()
    {
        return name().substring(0, 1)+name().substring(1,3).toLowerCase();
    }

    public Month minusMonths(final int p_NumMonths)
    {
        // Adding 12 once keeps the remainder non-negative only while p_NumMonths is at most the
        // zero-based index plus 12; JANUARY.minusMonths(1) is (0-1+12)%12 = 11, DECEMBER.
        return vals[(getIndexZeroBased()-p_NumMonths+vals.length)%vals.length];
    }

    public Month next()
    {
        return vals[(getIndexZeroBased()+1)%vals.length];
    }

    public Month plusMonths(final int p_NumMonths)
    {
        return vals[(getIndexZeroBased()+p_NumMonths)%vals.length];
    }

    public Month previous()
    {
        return vals[(getIndexZeroBased()-1+vals.length)%vals.length];
    }

    /** Maps zero-based calendar positions to months */
    private static ImmutableBiMap<Integer, Month> indexMap;
    static {
        final ImmutableBiMap.Builder<Integer, Month> builder =
            ImmutableBiMap.builder();
        int index = 0;
        for (final Month month : vals) {
            builder.put(index++, month);
        }
        indexMap = builder.build();
    }
}
