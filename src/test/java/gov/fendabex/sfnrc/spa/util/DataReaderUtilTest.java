/*
 * Checks what DataReaderUtil reads from a stage NetCDF file: the grid's cell size, extent, size,
 * Y direction and units converter, the last N dates of the time axis, the refusal of more
 * dates than the file holds, and yearly dates that only the calendar reader takes.
 */
package gov.fendabex.sfnrc.spa.util;

import gov.fendabex.sfnrc.spa.SpaTestInputs;

import java.util.Arrays;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ucar.ma2.Array;
import ucar.ma2.DataType;
import ucar.nc2.Attribute;
import ucar.nc2.NetcdfFileWriter;
import ucar.nc2.Variable;
import ucar.nc2.dataset.NetcdfDataset;

/**
 * Class to test the DataReaderUtil class.
 */
public class DataReaderUtilTest
{
    /**
     * TemporaryFolder gives each test a fresh folder that is deleted afterwards, so stage.nc and
     * yearly.nc never meet stale files.
     */
    @Rule
    public TemporaryFolder m_Folder = new TemporaryFolder();

    private String m_Path;

    @Before
    public void setUp() throws Exception
    {
        // 61 days from 2024-03-01; x centres 500000..501200, y centres 2800000..2799200.
        m_Path = SpaTestInputs.writeInitialStage(m_Folder.newFile("stage.nc")).getPath();
    }

    @Test
    public void testReadGrid() throws Exception
    {
        try (NetcdfDataset dataset = NetcdfDataset.openDataset(m_Path))
        {
            final Grid grid = DataReaderUtil.readGrid(dataset, "stage");

            // With cell size 400 and centres 500000..501200, minX is 500000-200=499800 and maxX is
            // 501200+200=501400, giving four columns; the Y edges likewise lie half a cell beyond
            // 2799200 and 2800000.
            Assert.assertEquals(400, grid.getCellSize(), 0);
            Assert.assertEquals(499800, grid.getMinX(), 0);
            Assert.assertEquals(501400, grid.getMaxX(), 0);
            Assert.assertEquals(2799000, grid.getMinY(), 0);
            Assert.assertEquals(2800200, grid.getMaxY(), 0);
            Assert.assertEquals(4, grid.getColumnCount());
            Assert.assertEquals(3, grid.getRowCount());
            // The first y centre, 2800000, is larger than the last, so rows run from top to
            // bottom.
            Assert.assertTrue(grid.isDescendingY());
            Assert.assertEquals(61, grid.getDateTimes().size());
            // The converter multiplies by ten: 1.25 becomes 12.5.
            Assert.assertEquals(12.5f, grid.getConverter().convert(1.25f), 1e-5f);
        }
    }

    @Test
    public void testReadDates() throws Exception
    {
        try (NetcdfDataset dataset = NetcdfDataset.openDataset(m_Path))
        {
            // March holds indexes 0..30, so the last three of the 61 days are indexes 58..60,
            // April 28 to 30.
            Assert.assertEquals(Arrays.asList(utc(28), utc(29), utc(30)),
                DataReaderUtil.readDates(dataset, "stage", 3));
            // A null count asks for every date on the axis.
            Assert.assertEquals(61, DataReaderUtil.readDates(dataset, "stage", null).size());
            try
            {
                // Asking for one date more than the file holds must throw rather than return a
                // shorter list.
                DataReaderUtil.readDates(dataset, "stage", 62);
                Assert.fail("62 dates from a file of 61");
            }
            catch (IllegalStateException e)
            {
                Assert.assertTrue(e.getMessage(), e.getMessage().startsWith("Too few dates in dataset"));
            }
        }

        // Units that the standard reader refuses; each value counts years from the reference date.
        final String yearly = m_Folder.newFile("yearly.nc").getPath();
        // Dimensions, variables and attributes go in before create() ends define mode; values can
        // only be written after it.
        final NetcdfFileWriter writer = NetcdfFileWriter.createNew(NetcdfFileWriter.Version.netcdf3, yearly);
        writer.addDimension(null, "time", 3);
        final Variable time = writer.addVariable(null, "time", DataType.INT, "time");
        writer.addVariableAttribute(time, new Attribute("units", "calendar years since 2000-01-01"));
        writer.addVariableAttribute(time, new Attribute("calendar", "gregorian"));
        // stage is declared over time but never written; only the time values are written and read
        // here.
        writer.addVariable(null, "stage", DataType.FLOAT, "time");
        writer.create();
        writer.write(time, Array.factory(new int[] {1, 2, 3}));
        writer.close();
        try (NetcdfDataset dataset = NetcdfDataset.openDataset(yearly))
        {
            // Values 1, 2 and 3 years after 2000-01-01 give January 1 of 2001 to 2003 at midnight
            // UTC.
            Assert.assertEquals(Arrays.asList(newYear(2001), newYear(2002), newYear(2003)),
                DataReaderUtil.readDates(dataset, "stage", null));
        }
    }

    private static DateTime newYear(int p_Year)
    {
        return new DateTime(p_Year, 1, 1, 0, 0, DateTimeZone.UTC);
    }

    /**
     * A day of April 2024 at midnight UTC, the month that ends the file's dates.
     */
    private static DateTime utc(int p_AprilDay)
    {
        return new DateTime(2024, 4, p_AprilDay, 0, 0, DateTimeZone.UTC);
    }
}
