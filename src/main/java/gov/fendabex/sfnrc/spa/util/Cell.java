/*
 * Records a grid cell's column and row together with its stage values. The caller's short array is
 * copied into a list of boxed Shorts at construction, so later changes to the array do not reach
 * the cell. Guava Preconditions reject negative positions with IllegalArgumentException and a null
 * array with NullPointerException.
 */
package gov.fendabex.sfnrc.spa.util;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import gov.fendabex.sfnrc.spa.constants.Constants;

import java.util.List;

/**
 * A grid cell with its stage values.
 */
public class Cell {

    private final int m_Column;
    private final int m_Row;
    private final List<Short> m_Stages;

    /**
     * Constructs a Cell.
     *
     * @param p_Column The column number of this cell.
     * @param p_Row The row number of this cell.
     * @param p_Stages Array of stage values for this cell.
     */
    public Cell(final int p_Column,
            final int p_Row,
            final short[] p_Stages) {

        Preconditions.checkArgument(p_Column >= 0,
                "Cell number cannot be negative.");
        Preconditions.checkArgument(p_Row >= 0,
                "Cell row cannot be negative.");
        Preconditions.checkNotNull(p_Stages,
                "Stages array must not be null.");

        this.m_Column = p_Column;
        this.m_Row = p_Row;
        // Each short is boxed into the new list in array order. An empty array gives a cell with
        // an empty stage list.
        this.m_Stages = Lists.newArrayList();
        for (short s : p_Stages) {
            this.m_Stages.add(s);
        }
    }

    public int getColumn() {
        return this.m_Column;
    }

    public int getRow() {
        return this.m_Row;
    }

    public List<Short> getStages() {
        // Builds a fresh immutable copy on every call, so callers cannot change the cell's stages.
        // The cost of each call grows with the number of stages.
        return ImmutableList.copyOf(this.m_Stages);
    }

    @Override
    public String toString() {
        final StringBuilder result = new StringBuilder();
        // The output begins with Constants.NEW_LINE before the class name, and each property ends
        // with one, so the text always starts on its own line.
        result.append(Constants.NEW_LINE + getClass().getName() + "{" + Constants.NEW_LINE);
        result.append(" Column: " + this.m_Column + Constants.NEW_LINE);
        result.append(" Row: " + this.m_Row + Constants.NEW_LINE);
        result.append(" Stage values: " + this.m_Stages + Constants.NEW_LINE);
        result.append("}");
        return result.toString();
    }
}
