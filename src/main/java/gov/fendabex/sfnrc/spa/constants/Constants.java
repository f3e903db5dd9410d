/*
 * Holds fixed values shared across the application: window title and size, file dialog filters,
 * bundled file names, NetCDF variable names, number and date formats, and NMME grid settings. The
 * class cannot be instantiated, so every value is read statically. Static fields initialize in
 * textual order, and DATE_FORMATTER_MULTI relies on that: it is built from the two formatters
 * declared above it, prints yyyy/MM/dd, and parses either the slash or the hyphen form. DF2 prints
 * 3.14159 as "3.14" and 2 as "2.0", and DF4 prints 3.14159 as "3.1416". JOINER turns a map of a=1
 * and b=2 into "a = 1", a newline, two spaces, then "b = 2".
 */
package gov.fendabex.sfnrc.spa.constants;

import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableList;

import gov.usgs.jem.cerp.netcdf.varCreator.NetcdfVarCreator;

import java.text.DecimalFormat;

import org.eclipse.swt.graphics.Point;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.DateTimeFormatterBuilder;
import org.joda.time.format.DateTimeParser;

/**
 * Class to store constants used by the application.
 * 
 */
public final class Constants
{
    /** Name of the SPA application */
    public static final String APPLICATION_NAME =
        "Spatial Position Analysis";

    /** Constant to store the default size of the application window */
    public static final Point APPLICATION_WINDOW_SIZE =
        new Point(800, 600);

    /** Constant to store the coordinate reference system units */
    public static final String COORD_UNITS = "Meter";
    
    /** Constant to describe the delimiter used for CSV files */
    public static final String CSV_DELIMITER = ",";
    
    /** Constant to describe the file name extension for CSV files */
    public static final String CSV_EXTENSION = ".csv";
    
    /** Constant to store the filter extensions for input CSV files */
    public static final ImmutableList<String> CSV_FILTER_EXTENSIONS =
        ImmutableList.of("*.csv");
    
    /** Constant to store the filter names for input CSV files */
    public static final ImmutableList<String> CSV_FILTER_NAMES =
        ImmutableList.of("CSV Data File (*.csv)");
        
    /** Constant to store the DateTimeFormatter for yyyy/MM/dd dates */
    public static final DateTimeFormatter DATE_FORMAT_SLASHES =
        DateTimeFormat.forPattern("yyyy/MM/dd").withZoneUTC();
    
    /** Constant to store the DateTimeFormatter for yyyy-MM-dd dates */
    public static final DateTimeFormatter DATE_FORMATTER =
        DateTimeFormat.forPattern("yyyy-MM-dd").withZoneUTC();

    /** Constant to store the DateTimeFormatter for yyyy/MM/dd dates and
     * yyyy-MM-dd dates */
    public static final DateTimeFormatter DATE_FORMATTER_MULTI =
        new DateTimeFormatterBuilder()
            .append(DATE_FORMAT_SLASHES.getPrinter(),
                new DateTimeParser[] {
                DATE_FORMAT_SLASHES.getParser(),
                DATE_FORMATTER.getParser() })
        .toFormatter();

    /** Constant to store the DateTimeFormatter for yyyy-MM dates */
    public static final DateTimeFormatter DATE_FORMATTER_YYYY_MM =
        DateTimeFormat.forPattern("yyyy-MM").withZoneUTC();

    /** Constant to store the EPSG code of the default coordinate system */
    public static final String DEFAULT_EPSG_CODE = "26917";
    
    /** Constant to store the error message used when a bundled file
     * cannot be found */
    public static final String DEFAULT_FILE_MISSING_MSG =
        "Could not find bundled file location.";
    
    /** Default time step for output netCDF files */
    public static final NetcdfVarCreator.NcTimeStep DEFAULT_TIMESTEP =
        NetcdfVarCreator.NcTimeStep.days;
    
    /** Constant to store the two decimal place formatter */
    public static final DecimalFormat DF2 =
        new DecimalFormat("0.0#");
    
    /** Constant to store the four decimal place formatter */
    public static final DecimalFormat DF4 =
        new DecimalFormat("0.0###");

    /** Constant to store the name of the daily gage stage CSV file */
    public static final String EDEN_GAGE_FILE_NAME =
        "eden_stage_analogs_2002-2015_gages.csv";

    /** Constant to store the name of the EDEN rainfall zone CSV file */
    public static final String EDEN_RAIN_FILE_NAME =
        "eden_daily_average_rainfall.csv";
    
    /** Constant to store the name of the daily gage stage CSV file */
    public static final String GAGE_FILE_NAME = "gages.csv";
    
    /** Constant to store the default name of the output daily gage stage
     * CSV file. */
    public static final String GAGE_OUT_FILE_NAME = "SPA_gages.csv";
    
    /** Constant to store the filter extensions for input GRB files */
    public static final ImmutableList<String> GRB_FILTER_EXTENSIONS =
        ImmutableList.of("*.grb");

    /** Constant to store the filter names for input GRB files */
    public static final ImmutableList<String> GRB_FILTER_NAMES =
        ImmutableList.of("GRIB1 Data File (*.grb)");
    
    /** Constant to store the input file title */
    public static final String INPUT_BROWSE_TITLE = "Select input file";
    
    /** Constant to store the name of the institution responsible for SPA */
    public static final String INSTITUTION = "USGS/NPS";
    
    /** Constant to map entries to name-value pairs */
    public static final Joiner.MapJoiner JOINER = 
        Joiner.on("\n  ").withKeyValueSeparator(" = ");
    
    /** Constant to define the largest acceptable RMSE difference */
    public static final Double MAX_RMSE_DIFF_THRESHOLD_MM = 200D;
    
    /** Constant to limit the number of days for the simulation to
     * some practical number. */
    public static final int MAX_SIM_DAYS = 180;
    
    /** Constant to store the file name extension for NetCDF files */
    public static final String NETCDF_EXTENSION = ".nc";
    
    /** Constant to store the filter extensions for NetCDF files */
    public static final ImmutableList<String> NETCDF_FILTER_EXTENSIONS =
        ImmutableList.of("*.nc");

    /** Constant to store the filter names for NetCDF files */
    public static final ImmutableList<String> NETCDF_FILTER_NAMES =
        ImmutableList.of("NetCDF Data File (*.nc)");
        
    /** Constant to store the new line character */
    public static final String NEW_LINE =
        System.getProperty("line.separator");

    /** Conversion factor applied to NMME precipitation values */
    public static final double NMME_CONVERSION_FACTOR = 
        3401.57664;
    
    /** Latitude of the target NMME grid cell */
    public static final float NMME_TARGET_LAT = 28F;
    
    /** Second target latitude for NMME data */
    public static final float NMME_TARGET_LAT2 = 27F;
    
    /** Longitude of the target NMME grid cell */
    public static final float NMME_TARGET_LON = 279F;
    
    /** Name of the NMME precipitation variable */
    public static final String NMME_VAR_NAME = 
        "Precipitation_rate_surface_1_Month_Average";
    
    /** Constant to store the number of days of stage sampled at each gage
     * to rank the analog years */
    public static final int NUM_DATES = 4;
    
    /** Constant to store the output file title */
    public static final String OUTPUT_BROWSE_TITLE = "Select output file";
    
    /** Constant to store the SPA plugin ID */
    public static final String PLUGIN_ID = "gov.fendabex.sfnrc.spa";
    
    /** Constant to store the short fill value */
    public static final short SHORT_FILL_VALUE = Short.MIN_VALUE;

    /** Name of the source software */
    public static final String SOURCE_SOFTWARE =
        "EDEN Forecasting";
    
    /** Constant to store the unique id for the NetCDF historical delta 
     * stage variable. */
    public static final String STATS_MEAN_VAR_NAME = "historical_delta_stage";

    /** Constant to store the unique id for the NetCDF standard deviation
     * variable. */
    public static final String STATS_STDDEV_VAR_NAME =
        "historical_stddev_stage";

    /** Constant to store the unique id for the time NetCDF variable */
    public static final String T_VAR_NAME = "time";

    /** Constant to store the file name extension for TXT files */
    public static final String TXT_EXTENSION = ".txt";
    
    /** Constant to store the water units */
    public static final String WATER_UNITS = "mm";
    
    /** Constant to store the unique id for the X coordinate NetCDF variable */
    public static final String X_VAR_NAME = "x";

    /** Constant to store the unique id for the Y coordinate NetCDF variable */
    public static final String Y_VAR_NAME = "y";

    /**
     * This prevents instances of the class from being created
     */
    private Constants()
    {
    	// Prevent instances of this class from being created
    }
}
