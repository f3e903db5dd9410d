/*
 * Reads time axes, grid geometry, single cell values and CSV side inputs for the SPA model. NetCDF
 * lookups go through NetcdfVarReader to find the time, X and Y variables of a named data variable.
 * NetcdfCalendarVarReader is the fallback when the time variable is not found or its units cannot
 * be parsed. Dates always become joda DateTimes in UTC. readDates and getFirstDateIndexToUse share
 * one rule: the dates used are the last N of the time axis, so shorter analyses drop the earliest
 * timesteps. The CSV readers each skip one header record and fill month-keyed maps in record
 * order, starting from a month the caller gives.
 */
package gov.fendabex.sfnrc.spa.util;

import com.google.common.base.Preconditions;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import gov.fendabex.sfnrc.spa.constants.Constants;
import gov.fendabex.sfnrc.spa.constants.Month;
import gov.fendabex.sfnrc.spa.constants.ThreeMonthCluster;
import gov.usgs.jem.cerp.netcdf.util.NetcdfUtil;
import gov.usgs.jem.cerp.netcdf.util.UnitsConverter;
import gov.usgs.jem.cerp.netcdf.varReader.NetcdfVarReader;

import java.io.FileReader;
import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;
import org.apache.log4j.Logger;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

import ucar.ma2.Array;
import ucar.ma2.Index;
import ucar.nc2.Variable;
import ucar.nc2.dataset.NetcdfDataset;
import ucar.units.Converter;
import ucar.units.UnitParseException;

/**
 * A series of utility functions for working with NetCDF data.
 */
public class DataReaderUtil
{
	private static final Logger log = Logger.getLogger(DataReaderUtil.class);

	/**
	 * Get the first date found in a NetCDF file.
	 *
	 * @param p_Dataset
	 *            The dataset.
	 * @param p_VarName
	 *            The variable name to use.
	 * @return The first date found in the dataset.
	 * @throws Exception
	 *             If the dates could not be read from the dataset.
	 */
	public static DateTime getFirstDate(NetcdfDataset p_Dataset, String p_VarName) throws Exception
	{
		final DateTime start;

		// Every failure becomes one Exception naming the dataset location, with the cause kept.
		// This includes an empty date array, which has no element 0.
		try
		{
			final Variable timeVar = NetcdfVarReader.getTimeVariable(p_Dataset, p_VarName);
			final Date[] dateArray = NetcdfVarReader.getDates(p_Dataset, NetcdfUtil.getName(timeVar));
			start = new DateTime(dateArray[0].getTime(), DateTimeZone.UTC);
		}
		catch (Exception e)
		{
			throw new Exception("Could not read dates from dataset: " + p_Dataset.getLocation(), e);
		}

		return start;
	}

	/**
	 * Find the first date index to use for a dataset. Some datasets have more dates than will be used. This method
	 * will retrieve the first index to be used.
	 *
	 * @param p_Dataset
	 *            The dataset.
	 * @param p_VarName
	 *            The variable name to use.
	 * @param p_NumDates
	 *            The number of dates that will be analyzed.
	 * @return The index number of the first date to use.
	 * @throws IllegalStateException
	 *             If there are too few dates in the dataset.
	 */
	public static int getFirstDateIndexToUse(NetcdfDataset p_Dataset, String p_VarName, int p_NumDates) throws IllegalStateException
	{
		// Stays -1 when neither reader finds a time variable, so the size check below throws for
		// any non-negative p_NumDates.
		int timesteps = -1;
		Variable timeVar = null;

		try
		{
			// getTimeVariable may return null rather than throw. Both a null result and an
			// exception fall through to the calendar-aware lookup.
			timeVar = NetcdfVarReader.getTimeVariable(p_Dataset, p_VarName);

			// If the calendar defined vars were not found, try alternate.
			if (timeVar == null)
			{
				timeVar = NetcdfCalendarVarReader.getCalendarTimeVariable(p_Dataset, p_VarName);
			}

		}
		catch (Exception e)
		{
			log.warn("Unable to get time variable or calendar time variable, trying alternative.", e);
			// This fallback is not guarded, so any exception it raises reaches the caller.
			timeVar = NetcdfCalendarVarReader.getCalendarTimeVariable(p_Dataset, p_VarName);
		}

		if (timeVar != null)
		{
			timesteps = (int) timeVar.getSize();
		}

		// Asking for more dates than the axis holds is an error rather than a shorter result.
		if (timesteps < p_NumDates)
		{
			throw new IllegalStateException("Too few dates in dataset: " + p_Dataset.getLocation());
		}

		// This is the first date that will be used in the analysis.
		final int firstIndex = timesteps - p_NumDates;
		// Keeps the last p_NumDates timesteps. With 400 timesteps and 365 requested, the first
		// index is 35, so indexes 35 through 399 are used; equal counts give 0.
		return firstIndex;
	}

	/**
	 * Get the last date found in a NetCDF file.
	 *
	 * @param p_Dataset
	 *            The dataset.
	 * @param p_VarName
	 *            The variable name to use.
	 * @return The last date found in the dataset.
	 * @throws Exception
	 *             If the dates could not be read from the dataset.
	 */
	public static DateTime getLastInputDate(NetcdfDataset p_Dataset, String p_VarName) throws Exception
	{
		final DateTime end;

		try
		{
			final Variable timeVar = NetcdfVarReader.getTimeVariable(p_Dataset, p_VarName);
			final Date[] dateArray = NetcdfVarReader.getDates(p_Dataset, NetcdfUtil.getName(timeVar));
			// Same lookup as getFirstDate, but it takes the final element of the date array.
			end = new DateTime(dateArray[dateArray.length - 1].getTime(), DateTimeZone.UTC);
		}
		catch (Exception e)
		{
			throw new Exception("Could not read dates from dataset: " + p_Dataset.getLocation(), e);
		}

		return end;
	}

	/**
	 * Get the first and last years found in a NetCDF file.
	 *
	 * @param p_Dataset
	 *            The dataset.
	 * @param p_VarName
	 *            The variable name to use.
	 * @return An array of size 2: first element is start year, second is end year.
	 * @throws Exception
	 *             If the dates could not be read from the dataset.
	 */
	public static int[] getStartEndYears(NetcdfDataset p_Dataset, String p_VarName) throws Exception
	{
		// The -1 defaults are never returned: either both years are filled or the method throws.
		final int[] years = {-1,-1};

		try
		{
			final Variable timeVar = NetcdfVarReader.getTimeVariable(p_Dataset, p_VarName);
			final Date[] dateArray = NetcdfVarReader.getDates(p_Dataset, NetcdfUtil.getName(timeVar));
			// Years are taken in UTC, so a timestamp near a year boundary counts toward its UTC
			// year.
			years[0] = new DateTime(dateArray[0].getTime(), DateTimeZone.UTC).getYear();
			years[1] = new DateTime(dateArray[dateArray.length - 1].getTime(), DateTimeZone.UTC).getYear();
		}
		catch (Exception e)
		{
			throw new Exception("Could not read dates from dataset: " + p_Dataset.getLocation(), e);
		}

		return years;
	}

	/**
	 * Is Y in descending order for this dataset?
	 *
	 * @param p_Dataset
	 *            The dataset.
	 * @param p_VarName
	 *            The variable name to use.
	 * @return True if Y is in descending order.
	 * @throws IOException
	 *             If data could not be read.
	 */
	public static boolean isYDescendingOrder(NetcdfDataset p_Dataset, String p_VarName) throws IOException
	{
		final Variable yVar = NetcdfVarReader.getYVariable(p_Dataset, p_VarName);
		final Array y;

		try
		{
			y = yVar.read();
		}
		catch (IOException e)
		{
			throw new IOException("Could not read grid from dataset: " + p_Dataset, e);
		}

		// Only the first two Y values are compared, so the axis needs at least two entries and the
		// rest is not examined. Equal values count as ascending.
		if (y.getDouble(1) < y.getDouble(0))
		{
			return true;
		}

		return false;
	}

	/**
	 * Read a list of joda DateTimes from a NetCDF dataset.
	 *
	 * @param p_Dataset
	 *            The dataset.
	 * @param p_VarName
	 *            The variable name to use.
	 * @param p_NumDates
	 *            Number of dates that will be read or NULL to read all dates.
	 * @return The list of dates read.
	 * @throws IOException
	 *             If data could not be read.
	 */
	public static List<DateTime> readDates(NetcdfDataset p_Dataset, String p_VarName, Integer p_NumDates) throws IOException
	{
		Variable timeVar;
		try
		{
			timeVar = NetcdfVarReader.getTimeVariable(p_Dataset, p_VarName);
			// If the calendar defined vars were not found, try alternate.
			if (timeVar == null)
			{
				// Same fallback order as in getFirstDateIndexToUse.
				timeVar = NetcdfCalendarVarReader.getCalendarTimeVariable(p_Dataset, p_VarName);
			}
		}
		catch (Exception e)
		{
			log.warn("Unable to get time variable or calendar time variable, trying alternative.", e);
			timeVar = NetcdfCalendarVarReader.getCalendarTimeVariable(p_Dataset, p_VarName);
		}

		Date[] dateArray;

		try
		{
			// A UnitParseException means the standard reader could not parse the time units. Only
			// in that case are the dates re-read through the calendar-aware reader. Any other
			// failure, or a failed retry, becomes an IOException.
			dateArray = NetcdfVarReader.getDates(p_Dataset, NetcdfUtil.getName(timeVar));
		}
		catch (UnitParseException upe)
		{
			log.warn("Error while trying to parse units.", upe);
			try
			{
				dateArray = NetcdfCalendarVarReader.getCalendarDates(p_Dataset, NetcdfUtil.getName(timeVar), true);
			}
			catch (Exception e)
			{
				throw new IOException("Could not read dates from dataset: " + p_Dataset.getLocation(), e);
			}
		}
		catch (Exception e)
		{
			throw new IOException("Could not read dates from dataset: " + p_Dataset.getLocation(), e);
		}

		// With a null p_NumDates every timestep is read, and getFirstDateIndexToUse then returns
		// 0.
		final int numDates = (p_NumDates == null ? (int) timeVar.getSize() : p_NumDates);

		// This is the first date that will be used in the analysis.
		final int firstIndex = getFirstDateIndexToUse(p_Dataset, p_VarName, numDates);
		final List<DateTime> dateList = Lists.newArrayList();

		// Copies exactly numDates entries starting at firstIndex, so the list always ends at the
		// last timestep of the axis.
		for (int i = firstIndex; i < firstIndex + numDates; i++)
		{
			final DateTime d = new DateTime(dateArray[i].getTime(), DateTimeZone.UTC);
			dateList.add(d);
		}

		return dateList;
	}


	/**
	 * Read in final forecasts from a .csv file. The first line is skipped, then records are skipped until the three
	 * month cluster in the first column matches the current month. From there on, the value in the second column of
	 * each record is stored for consecutive months.
	 *
	 * @param p_Filename
	 *            The filename to read.
	 * @param p_Month
	 *            The current month.
	 * @return The final forecasts.
	 * @throws NumberFormatException
	 *             If a value could not be parsed.
	 * @throws IOException
	 *             If an error occurred while reading the file.
	 */
	public static Map<Month, Double> readFinalForecasts(String p_Filename, Month p_Month) throws NumberFormatException, IOException
	{
		// The month being filled. It advances one step per stored record, so consecutive records
		// map to consecutive months from p_Month.
		Month m = Objects.requireNonNull(p_Month);
		// Insertion order is kept, so iteration follows the records from p_Month onward. If the
		// months come round again, a later record replaces the earlier value but keeps its first
		// position.
		final Map<Month, Double> map = Maps.newLinkedHashMap();

		try (CSVParser reader =
				new CSVParser(new FileReader(Objects.requireNonNull(p_Filename)), CSVFormat.DEFAULT))
		{
			// Skip first line.
			Iterables.get(reader, 0);

			// True until a record's cluster index equals p_Month's index. Earlier records are
			// dropped without their second column being parsed. If none matches, the map stays
			// empty.
			boolean skip = true;

			// The header was already taken from this same parser, and a CSVParser yields each
			// record once, so this loop starts at the second record.
			for (CSVRecord record : reader)
			{
				if (skip)
				{
					final String value = record.get(0);
					final ThreeMonthCluster cluster = ThreeMonthCluster.valueOf(value);
					final int clusterIndex = cluster.getIndex();
					final int monthIndex = m.getIndex();

					if (clusterIndex != monthIndex)
					{
						continue;
					}

					skip = false;
				}

				// The matching record itself is the first one stored. A non-numeric second column
				// throws NumberFormatException.
				map.put(m, Double.parseDouble(record.get(1)));
				m = m.next();
			}
		}

		log.info(PrettyPrintUtil.prettyPrintMonthDouble(map));
		return map;
	}

	/**
	 * Read all of the Gages from a .csv file.
	 *
	 * @param p_Path
	 *            The filename to read.
	 * @return All of the gages read from the file.
	 * @throws NumberFormatException
	 *             If a coordinate could not be parsed.
	 * @throws IOException
	 *             If an error occurred while reading the file.
	 */
	public static List<Gage> readGages(String p_Path) throws NumberFormatException, IOException
	{
		final List<Gage> gages = Lists.newArrayList();

		try (CSVParser reader = new CSVParser(new FileReader(p_Path), CSVFormat.DEFAULT))
		{
			// Skip first line.
			Iterables.get(reader, 0);

			for (CSVRecord record : reader)
			{
				// Columns are region name, gage name, UTM x and UTM y. Gage.create rejects NaN
				// coordinates and a null gage name.
				final Gage gage =
					Gage.create(record.get(0), record.get(1), Double.parseDouble(record.get(2)), Double.parseDouble(record.get(3)));
				gages.add(gage);
			}
		}

		return gages;
	}

	/**
	 * Read a grid from a NetCDF dataset.
	 *
	 * @param p_Dataset
	 *            The dataset.
	 * @param p_VarName
	 *            The variable name to use.
	 * @return The constructed grid.
	 * @throws IOException
	 *             If data could not be read.
	 */
	public static Grid readGrid(NetcdfDataset p_Dataset, String p_VarName) throws IOException
	{
		// The X, Y and time variables are the ones tied to p_VarName. Their sizes fix the column
		// count, the row count and the date list capacity.
		final Variable xVar = NetcdfVarReader.getXVariable(p_Dataset, p_VarName);
		final Variable yVar = NetcdfVarReader.getYVariable(p_Dataset, p_VarName);
		final Variable tVar = NetcdfVarReader.getTimeVariable(p_Dataset, p_VarName);

		final int xSize = (int) xVar.getSize();
		final int ySize = (int) yVar.getSize();

		final Array x;
		final Array y;
		final List<DateTime> dateTimeList = Lists.newArrayListWithCapacity((int) tVar.getSize());

		try
		{
			x = xVar.read();
			y = yVar.read();

			final List<Date> dateList = NetcdfVarReader.getDateList(p_Dataset, p_VarName);
			dateList.stream().map(date -> new DateTime(date.getTime(), DateTimeZone.UTC)).forEach(dateTimeList::add);
		}
		catch (Exception e)
		{
			throw new IOException("Could not read grid from dataset: " + p_Dataset, e);
		}

		// X values are treated as evenly spaced cell centers. The cell size is the gap between the
		// first two, and each extent lies half a cell beyond the outer centers. Centers 100, 200,
		// ..., 500 give cell size 100, minX 50 and maxX 550.
		final double cellSize = x.getDouble(1) - x.getDouble(0);
		final double half = cellSize / 2;
		final boolean descendingY = isYDescendingOrder(p_Dataset, p_VarName);
		// Units come from the data variable itself. If no converter to mm can be built, the whole
		// read fails.
		final String units = p_Dataset.findVariable(p_VarName).getUnitsString();
		Converter converter = null;
		
		try
		{
			converter = UnitsConverter.builder().from(units).to(Constants.WATER_UNITS).build();
		}
		catch (Exception e)
		{
			throw new IOException(String.format("Unable to convert units %s to %s", units, Constants.WATER_UNITS), e);
		}

		final Grid.Builder builder =
			Grid.builder().variableName(p_VarName).units(units).converter(converter).cellSize(cellSize).columnCount(xSize)
				.rowCount(ySize).descendingY(descendingY).minX(x.getDouble(0) - half).maxX(x.getDouble(xSize - 1) + half).dateTimes(dateTimeList);

		// When Y descends, element 0 is the largest center, so it sets maxY and the last element
		// sets minY.
		if (descendingY)
		{
			builder.minY(y.getDouble(ySize - 1) - half).maxY(y.getDouble(0) + half);
		}
		else
		{
			builder.minY(y.getDouble(0) - half).maxY(y.getDouble(ySize - 1) + half);
		}

		final Grid grid = builder.build();
		// Throws IllegalStateException if any field was left at its builder default, for example
		// an empty date list.
		Preconditions.checkState(grid.isValid());

		return grid;
	}

	/**
	 * Read in shifts from a .csv file. Each shift is the difference between the second and third column of a record.
	 *
	 * @param p_Filename
	 *            The filename to read.
	 * @param p_Month
	 *            The current month.
	 * @return All shifts from the file.
	 * @throws NumberFormatException
	 *             If a value could not be parsed.
	 * @throws IOException
	 *             If an error occurred while reading the file.
	 */
	public static Map<Month, Double> readShifts(String p_Filename, Month p_Month) throws NumberFormatException, IOException
	{
		Month m = Objects.requireNonNull(p_Month);
		final Map<Month, Double> map = Maps.newLinkedHashMap();

		try (CSVParser reader = new CSVParser(new FileReader(p_Filename), CSVFormat.DEFAULT))
		{
			// Skip first line.
			Iterables.get(reader, 0);

			for (CSVRecord record : reader)
			{
				// Each record gives one month, starting at p_Month: second column minus third, so
				// 5.0 and 3.5 store 1.5. Unlike readFinalForecasts, no record after the header is
				// skipped.
				final double shift = (Double.parseDouble(record.get(1)) - Double.parseDouble(record.get(2)));
				map.put(m, shift);
				m = m.next();
			}
		}

		log.info(PrettyPrintUtil.prettyPrintMonthDouble(map));
		return map;
	}

	/**
	 * Read an individual value out of a grid from NetCDF dataset. The time slice is read and reduced before the value
	 * is looked up.
	 *
	 * @param p_Dataset
	 *            The dataset.
	 * @param p_VarName
	 *            The variable name to use.
	 * @param p_T
	 *            The t index of the specific day to read the val from.
	 * @param p_Y
	 *            The y index of the specific row to read the val from.
	 * @param p_X
	 *            The x index of the specific column to read the val from.
	 * @return The read value, or null if the time slice could not be read.
	 */
	public static Number readValue(NetcdfDataset p_Dataset, String p_VarName, int p_T, int p_Y, int p_X)
	{
		// Starts at timestep p_T and at row and column 0, with a length of 1 along time.
		final int[] origin = new int[] {p_T, 0, 0};
		final int[] size = new int[] {1,-1,-1};
		Array slice = null;

		try
		{
			// reduce() drops the length-1 time dimension, so the slice is indexed by row, then
			// column.
			slice = NetcdfVarReader.readData(p_Dataset, p_VarName, origin, size).reduce();
		}
		catch (Exception ex)
		{
			log.error("Could not read time slice.", ex);
			// Read failures are logged and reported as null instead of thrown, so callers must
			// check the result.
			return null;
		}

		final Index index = slice.getIndex();
		index.set(p_Y, p_X);
		// p_Y and p_X must lie inside the slice. The element comes back boxed from getObject and
		// is cast to Number.
		return (Number) slice.getObject(index);
	}
}
