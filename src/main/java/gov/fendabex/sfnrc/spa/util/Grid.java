/*
 * Describes a regular raster grid: its extent, cell size, row and column counts, Y direction,
 * dates, source units and a units converter. Instances come from the AutoValue builder, whose
 * defaults are sentinels that isValid rejects, so a grid passes validation only when every field
 * was set. getCellByCoordinates maps an X,Y position to a column and row. When Y descends it flips
 * the row, so that row 0 matches the first Y value in the data.
 */
package gov.fendabex.sfnrc.spa.util;

import com.google.auto.value.AutoValue;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import java.awt.Point;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Logger;
import org.joda.time.DateTime;

import ucar.units.Converter;

/**
 * A representation of a grid used for SPA model inputs.
 */
@AutoValue
public abstract class Grid
{
	private static final Logger log = Logger.getLogger(Grid.class);

	/**
	 * An autovalue builder for a Grid.
	 */
	@AutoValue.Builder
	public abstract static class Builder
	{
		/** Setter for maxX. */
		public abstract Builder maxX(double p_MaxX);

		/** Setter for minX. */
		public abstract Builder minX(double p_MinX);

		/** Setter for maxY. */
		public abstract Builder maxY(double p_MaxY);

		/** Setter for minY. */
		public abstract Builder minY(double p_MinY);

		/** Setter for cellSize. */
		public abstract Builder cellSize(double p_CellSize);

		/** Setter for rowCount. */
		public abstract Builder rowCount(int p_RowCount);

		/** Setter for columnCount. */
		public abstract Builder columnCount(int p_ColumnCount);

		/** Setter for descendingY. */
		public abstract Builder descendingY(boolean p_DescendingY);

		/** Setter for variableName. */
		public abstract Builder variableName(String p_VariableName);

		/** Setter for units. */
		public abstract Builder units(String p_Units);

		/** Setter for dateTimes. */
		public abstract Builder dateTimes(List<DateTime> p_DateTimes);

		/** Setter for converter. */
		public abstract Builder converter(Converter p_Converter);

		/** Builder. */
		public abstract Grid build();
	}

	/**
	 * Create a new Grid Builder with all fields set to initialization values.
	 */
	public static Builder builder()
	{
		// NaN, Integer.MIN_VALUE, empty strings and an empty date list mark fields as unset so
		// isValid can detect them. The converter gets no default, so build() throws
		// IllegalStateException unless it is set.
		return new AutoValue_Grid.Builder().maxX(Double.NaN).minX(Double.NaN).maxY(Double.NaN).minY(Double.NaN)
			.cellSize(Double.NaN).rowCount(Integer.MIN_VALUE).columnCount(Integer.MIN_VALUE).descendingY(false).variableName("")
			.units("").dateTimes(Arrays.asList(new DateTime[0]));
	}

	/** The maximum X. */
	public abstract double getMaxX();

	/** The minimum X. */
	public abstract double getMinX();

	/** The maximum Y. */
	public abstract double getMaxY();

	/** The minimum Y. */
	public abstract double getMinY();

	/** The cell size of the grid. */
	public abstract double getCellSize();

	/** The number of rows in the grid. */
	public abstract int getRowCount();

	/** The number of columns in the grid. */
	public abstract int getColumnCount();

	/** Whether or not Y is in a descending order. */
	public abstract boolean isDescendingY();

	/** The name of the variable represented by this grid. */
	public abstract String getVariableName();

	/** The units of measure as found in the source file. */
	public abstract String getUnits();

	/** All of the dates for the grid. */
	public abstract List<DateTime> getDateTimes();

	/** Converter for values into the desired units. **/
	public abstract Converter getConverter();

	/**
	 * The flipped row equivalent given a row number, counted from the opposite edge of the grid.
	 * 
	 * @param p_Row
	 *            The row to flip.
	 * @return The flipped row number.
	 */
	public int flipCellRow(int p_Row)
	{
		// Mirrors a row across the grid: with 10 rows, row 0 becomes 9 and row 9 becomes 0.
		// Applying it twice gives back the original row.
		return getRowCount() - p_Row - 1;
	}

	/**
	 * Attempt to get a cell given a set of coordinates. If Y is descending, the Y value will be flipped as the cell row
	 * value will otherwise be invalid.
	 * 
	 * @param p_X
	 *            The X value to use.
	 * @param p_Y
	 *            The Y value to use.
	 * @return A point (cell) representing the coordinates.
	 * @throws IllegalArgumentException
	 *             If any of the coordinates provided to this method are outside the grid bounds.
	 */
	public Point getCellByCoordinates(double p_X, double p_Y) throws IllegalArgumentException
	{
		// Bounds are inclusive at both ends; anything outside throws IllegalArgumentException.
		Preconditions.checkArgument(p_X >= getMinX() && p_X <= getMaxX());
		Preconditions.checkArgument(p_Y >= getMinY() && p_Y <= getMaxY());

		final Point pt = new Point();

		// Truncation picks the column: with minX 50 and cell size 100, X 275 gives (275 - 50) /
		// 100 = 2.25, so column 2.
		pt.x = (int) ((p_X - getMinX()) / getCellSize());

		if (isDescendingY())
		{
			// Rows are counted up from minY and then flipped. Row 0 thus becomes the top row,
			// where the first value of a descending Y axis lies.
			pt.y = flipCellRow((int) ((p_Y - getMinY()) / getCellSize()));
		}
		else
		{
			pt.y = (int) ((p_Y - getMinY()) / getCellSize());
		}

		return pt;
	}

	/**
	 * Validate this grid to make sure it has all the required elements.
	 * 
	 * @return True if the grid is valid, False if not.
	 */
	public boolean isValid()
	{
		// The first failing check throws and is logged, and the method returns false. Row and
		// column counts of zero pass; only the negative sentinel fails.
		try
		{
			Preconditions.checkState(!Strings.isNullOrEmpty(getVariableName()), "Variable name not set.");
			Preconditions.checkState(!Strings.isNullOrEmpty(getUnits()), "Variable units not set.");
			Preconditions.checkState(getConverter() != null, "Converter not set.");
			Preconditions.checkState(!Double.isNaN(getMaxX()), "Max X invalid.");
			Preconditions.checkState(!Double.isNaN(getMinX()), "Min X invalid.");
			Preconditions.checkState(!Double.isNaN(getMaxY()), "Max Y invalid.");
			Preconditions.checkState(!Double.isNaN(getMinY()), "Min Y invalid.");
			Preconditions.checkState(!Double.isNaN(getCellSize()), "Cell size invalid.");
			Preconditions.checkState(getRowCount() >= 0, "Row count invalid.");
			Preconditions.checkState(getColumnCount() >= 0, "Column count invalid.");
			Preconditions.checkState(getDateTimes() != null && !getDateTimes().isEmpty(), "Date-time list not set.");
		}
		catch (Exception e)
		{
			log.warn("One or more validations failed.", e);
			return false;
		}

		return true;
	}
}
