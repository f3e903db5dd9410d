/*
 * Makes the inputs the tests run on: stage NetCDF files on a grid of 4 x 3 cells of 400 m with a
 * descending Y axis, the gage, output-gage, daily rainfall and NOAA anomaly CSV files, and one
 * install folder per test JVM whose inputs/ holds the defaults the program looks for.
 */
package gov.fendabex.sfnrc.spa;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;

import org.apache.commons.io.FileUtils;
import org.joda.time.Days;
import org.joda.time.LocalDate;

import ucar.ma2.Array;
import ucar.ma2.DataType;
import ucar.ma2.InvalidRangeException;
import ucar.nc2.Attribute;
import ucar.nc2.NetcdfFileWriter;
import ucar.nc2.Variable;

/**
 * Test inputs.
 */
public final class SpaTestInputs
{
    /** Columns (x) and rows (y) of the test grid. */
    private static final int NX = 4;
    private static final int NY = 3;

    /** First day of the analog stage file, which runs daily through 2004-12-31. */
    public static final LocalDate ANALOG_START = new LocalDate(2000, 1, 1);

    /** First day of the initial stage file, which runs daily through 2024-04-30. */
    public static final LocalDate INITIAL_START = new LocalDate(2024, 3, 1);

    /** The install folder shared by every test of this JVM. */
    private static File s_Install;

    /**
     * Stage in cm, rounded to 0.1 cm so that every value is a whole number of mm: a seasonal wave
     * plus a yearly offset that grows unevenly (no two years tie in RMSE), plus i + 10 j.
     */
    public static double stage(LocalDate p_Date, int p_I, int p_J)
    {
        final int y = p_Date.getYear() - 2000;
        final double v = 100 + 30 * Math.sin(2 * Math.PI * p_Date.getDayOfYear() / 365.0) + 5 * y
            + 0.37 * y * y + p_I + 10 * p_J;
        return Math.round(v * 10) / 10.0;
    }

    /** Stage of the initial stage file in cm: the same formula for its own date, plus 7 cm. */
    public static double initialStage(LocalDate p_Date, int p_I, int p_J)
    {
        return stage(p_Date, p_I, p_J) + 7;
    }

    /** A stage in cm as the program reads it: whole mm. */
    public static int mm(double p_Cm)
    {
        return (int) Math.round(p_Cm * 10);
    }

    /**
     * Writes the initial stage file, daily from 2024-03-01 to 2024-04-30.
     */
    public static File writeInitialStage(File p_File) throws IOException
    {
        return writeStage(p_File, INITIAL_START, 61, true);
    }

    /**
     * Writes a NetCDF-3 stage file: stage(time, y, x) in cm, x ascending, y descending.
     */
    private static File writeStage(File p_File, LocalDate p_Start, int p_Days, boolean p_Initial) throws IOException
    {
        // NetcdfFileWriter of netCDF-Java 4.5.5 is not AutoCloseable.
        final NetcdfFileWriter writer = NetcdfFileWriter.createNew(NetcdfFileWriter.Version.netcdf3, p_File.getPath());
        try
        {
            writer.addDimension(null, "time", p_Days);
            writer.addDimension(null, "y", NY);
            writer.addDimension(null, "x", NX);
            final Variable x = addVariable(writer, "x", DataType.DOUBLE, "x", "m");
            final Variable y = addVariable(writer, "y", DataType.DOUBLE, "y", "m");
            final Variable time = addVariable(writer, "time", DataType.INT, "time",
                "days since " + p_Start + " 00:00:00");
            writer.addVariableAttribute(time, new Attribute("calendar", "gregorian"));
            final Variable stage = addVariable(writer, "stage", DataType.FLOAT, "time y x", "cm");
            writer.addVariableAttribute(stage, new Attribute("_FillValue", -9999f));
            writer.create();

            final double[] xs = new double[NX];
            final double[] ys = new double[NY];
            final int[] days = new int[p_Days];
            final float[] values = new float[p_Days * NY * NX];
            for (int t = 0, k = 0; t < p_Days; t++)
            {
                days[t] = t;
                final LocalDate date = p_Start.plusDays(t);
                for (int j = 0; j < NY; j++)
                {
                    ys[j] = 2800000 - 400 * j;
                    for (int i = 0; i < NX; i++)
                    {
                        xs[i] = 500000 + 400 * i;
                        values[k++] = (float) (p_Initial ? initialStage(date, i, j) : stage(date, i, j));
                    }
                }
            }
            writer.write(x, Array.factory(xs));
            writer.write(y, Array.factory(ys));
            writer.write(time, Array.factory(days));
            writer.write(stage, Array.factory(DataType.FLOAT, new int[] {p_Days, NY, NX}, values));
        }
        catch (InvalidRangeException e)
        {
            throw new IOException(e);
        }
        finally
        {
            writer.close();
        }
        return p_File;
    }

    /**
     * Writes the NOAA anomalies from May on: MJJ is 1.0 above normal (class 2 for May), JJA 2.0
     * above normal (class 3 for June), the rest 0.5 above.
     */
    public static File writeNoaa(File p_File) throws IOException
    {
        final StringBuilder text = new StringBuilder("cluster,final,normal\nMJJ,12.00,11.00\nJJA,16.50,14.50\n");
        for (String cluster : new String[] {"JAS", "ASO", "SON", "OND", "NDJ", "DJF", "JFM", "FMA", "MAM", "AMJ"})
        {
            text.append(cluster).append(",10.50,10.00\n");
        }
        return write(p_File, text.toString());
    }

    /**
     * Writes a daily rainfall CSV: a seasonal wave with a little year-dependent noise.
     */
    public static File writeRainfall(File p_File, LocalDate p_First, LocalDate p_Last) throws IOException
    {
        final StringBuilder text = new StringBuilder("date,rainfall\n");
        for (LocalDate d = p_First; !d.isAfter(p_Last); d = d.plusDays(1))
        {
            final int doy = d.getDayOfYear();
            final double rain = 0.05 + 0.1 * (1 + Math.sin(2 * Math.PI * (doy - 120) / 365.0))
                + ((d.getYear() * 37 + doy * 11) % 7) * 0.01;
            text.append(d).append(',').append(String.format(Locale.ROOT, "%.3f", rain)).append('\n');
        }
        return write(p_File, text.toString());
    }

    /**
     * Makes, once per JVM, the install folder whose inputs/ holds gages.csv, SPA_gages.csv, the
     * daily rainfall file and the analog stage file, and points osgi.install.area at it. Must run
     * before CLIManager is loaded, since CLIManager reads its defaults at class load.
     */
    public static synchronized File install() throws IOException
    {
        if (s_Install == null)
        {
            final File folder = Files.createTempDirectory("spa-install").toFile();
            Runtime.getRuntime().addShutdownHook(new Thread(() -> FileUtils.deleteQuietly(folder)));
            final File inputs = new File(folder, "inputs");
            inputs.mkdirs();
            write(new File(inputs, "gages.csv"), "region,gage,utm_x,utm_y\n"
                + "WCA1,G1,500100,2799900\nWCA2,G2,501000,2799500\nWCA3,G3,500500,2799200\n");
            write(new File(inputs, "SPA_gages.csv"), "id,x,y\nP1,500000,2800000\nP2,501200,2799200\n");
            writeRainfall(new File(inputs, "eden_daily_average_rainfall.csv"), ANALOG_START,
                new LocalDate(2004, 12, 31));
            writeStage(new File(inputs, "analog_stage.nc"), ANALOG_START,
                Days.daysBetween(ANALOG_START, new LocalDate(2005, 1, 1)).getDays(), false);
            System.setProperty("osgi.install.area", folder.getPath());
            s_Install = folder;
        }
        return s_Install;
    }

    /** Writes a text file. */
    public static File write(File p_File, String p_Text) throws IOException
    {
        FileUtils.writeStringToFile(p_File, p_Text, StandardCharsets.UTF_8);
        return p_File;
    }

    private static Variable addVariable(NetcdfFileWriter p_Writer, String p_Name, DataType p_Type, String p_Dims,
        String p_Units)
    {
        final Variable var = p_Writer.addVariable(null, p_Name, p_Type, p_Dims);
        p_Writer.addVariableAttribute(var, new Attribute("units", p_Units));
        return var;
    }

    private SpaTestInputs()
    {
        // util class
    }
}
