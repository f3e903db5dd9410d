/*
 * Builds a day-by-day stage forecast grid by joining months of historical analog data onto the
 * most recent observed stage. initialize reads the initial stage and analogs NetCDF files, the
 * gage list, the NOAA monthly precipitation shifts and a rainfall model. It checks that their date
 * ranges overlap and creates an empty output NetCDF shaped like the initial stage grid. runLogic
 * then steps month by month: it samples a few days of stage at each gage, ranks analog years by
 * RMSE, and picks the year whose rainfall sum is closest to the forecast while still having a full
 * month of analog data. The chosen years, held on the shared model, drive writeEdenCorrectedData,
 * which shifts each analog month so it continues from the stage before it, and then the CSV, text
 * and min/max outputs are written.
 */
package gov.fendabex.sfnrc.spa.processors;

import com.google.common.base.Preconditions;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Ordering;
import com.google.common.collect.Range;

import gov.fendabex.sfnrc.spa.Activator;
import gov.fendabex.sfnrc.spa.Application;
import gov.fendabex.sfnrc.spa.constants.Constants;
import gov.fendabex.sfnrc.spa.constants.Month;
import gov.fendabex.sfnrc.spa.constants.RainClass;
import gov.fendabex.sfnrc.spa.constants.SpaCsvFileType;
import gov.fendabex.sfnrc.spa.constants.SpaNcFileType;
import gov.fendabex.sfnrc.spa.constants.ThreeMonthCluster;
import gov.fendabex.sfnrc.spa.models.IHydroPAModel;
import gov.fendabex.sfnrc.spa.models.RainfallModel;
import gov.fendabex.sfnrc.spa.models.SpaCsvFile;
import gov.fendabex.sfnrc.spa.models.SpaNcFile;
import gov.fendabex.sfnrc.spa.util.Cell;
import gov.fendabex.sfnrc.spa.util.ChartUtil;
import gov.fendabex.sfnrc.spa.util.DataReaderUtil;
import gov.fendabex.sfnrc.spa.util.Gage;
import gov.fendabex.sfnrc.spa.util.Grid;
import gov.fendabex.sfnrc.spa.util.MathUtil;
import gov.fendabex.sfnrc.spa.util.PrettyPrintUtil;
import gov.usgs.jem.cerp.netcdf.crs.CerpCRS;
import gov.usgs.jem.cerp.netcdf.crs.factory.CerpCRSFactory;
import gov.usgs.jem.cerp.netcdf.util.NetcdfUtil;
import gov.usgs.jem.cerp.netcdf.varCreator.NetcdfVarCreator;
import gov.usgs.jem.cerp.netcdf.varReader.NetcdfVarReader;
import gov.usgs.jem.cerp.netcdf.varWriter.NetcdfVarWriter;
import gov.usgs.jem.cerp.netcdf.writer.NetcdfWriter;
import gov.usgs.jem.internal.numbers.Numbers;
import gov.usgs.jem.internal.processor.AbstractProcessor;
import gov.usgs.jem.internal.processor.IProcessor;

import java.awt.Point;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.AbstractMap;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import lpsolve.LpSolveException;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVPrinter;
import org.apache.commons.csv.CSVRecord;
import org.apache.commons.csv.QuoteMode;
import org.apache.commons.io.FilenameUtils;
import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.IllegalFieldValueException;
import org.joda.time.LocalDate;
import org.joda.time.Minutes;
import org.joda.time.Months;

import ucar.ma2.Array;
import ucar.ma2.DataType;
import ucar.ma2.Index;
import ucar.ma2.MAMath;
import ucar.nc2.Attribute;
import ucar.nc2.NetcdfFile;
import ucar.nc2.Variable;
import ucar.nc2.dataset.NetcdfDataset;
import ucar.nc2.dataset.NetcdfDatasets;
import ucar.units.Converter;
import ucar.units.StandardUnitDB;

/**
 * The main processing class for the SPA program. Initializes the data and runs
 * the main loop which selects an analog period for forecasting.
 * <p>
 * When analog years are calculated the steps will be as follows (assume a run
 * start date of May 1st):
 * <ol>
 * <li>Calculate closest years to target month for period May</li>
 * <li>Choose analog year for target month May</li>
 * <li>If biweek count > 0, repeat steps 1 and 2 for June through the last
 * biweek</li>
 * </ol>
 */
public class HydroPAProcessor extends AbstractProcessor implements IProcessor {

    /**
     * Length of one biweek in days; the forecast span is the model's biweek count times this, so 6
     * biweeks give 84 days.
     */
    private static final int BIWEEK_DAYS = 14;
    private static final Logger log = Logger.getLogger(HydroPAProcessor.class);
    /**
     * Static, so every instance shares it: initialize assigns it and updateAnalogYear reads it,
     * and a second processor initialized in between would replace the model the first one uses.
     */
    private static RainfallModel m_RainfallModel;

    /**
     * Gets the min/max for a NetCDF variable. Skips fill values (-32768).
     *
     * @param p_NcFile {@link NetcdfFile}
     * @param p_Var    {@link Variable}
     * @return {@link MAMath.MinMax}
     */
    public static MAMath.MinMax getMinMaxSkipFillValue(NetcdfFile p_NcFile, Variable p_Var) {
        Preconditions.checkNotNull(p_NcFile);
        Preconditions.checkNotNull(p_Var);

        // -32768 is the same fill value createOutputFile gives the output variable; min and max
        // start at the opposite extremes of short so the first non-fill value replaces both.
        short fillValue = Constants.SHORT_FILL_VALUE;
        short min = Short.MAX_VALUE;
        short max = Short.MIN_VALUE;

        String varName = NetcdfUtil.getName(p_Var);
        Variable xVar = NetcdfVarReader.getXVariable(p_NcFile, varName);
        int xSize = (int) xVar.getSize();

        Variable yVar = NetcdfVarReader.getYVariable(p_NcFile, varName);
        int ySize = (int) yVar.getSize();

        Variable tVar = NetcdfVarReader.getTimeVariable(p_NcFile, varName);
        // With no time variable tSize is -1, the loop below never runs and the result stays
        // (Short.MAX_VALUE, Short.MIN_VALUE).
        int tSize = (int) (tVar != null ? tVar.getSize() : -1);

        // getShape gives an array with one entry per dimension; zeroing it makes a start at the
        // first element, and the loop then moves only the first (time) entry.
        int origin[] = p_Var.getShape();
        for (int i = 0; i < origin.length; i++) {
            origin[i] = 0;
        }

        // Starts as the full extent of every dimension; inside the loop only the time extent is
        // narrowed to 1, so each read is one complete time step.
        int size[] = p_Var.getShape();

        for (int t = 0; t < tSize; t++) {
            try {
                origin[0] = t;
                size[0] = 1;

                Array data = NetcdfVarReader.readData(p_NcFile, varName, origin, size);
                // reduce drops the length-1 time dimension, leaving a 2-D array indexed (y, x) as
                // the inner loops expect; this relies on time being the first dimension.
                data = data.reduce();

                Index ndx = data.getIndex();
                for (int y = 0; y < ySize; y++) {
                    for (int x = 0; x < xSize; x++) {
                        short value = data.getShort(ndx.set(y, x));

                        if (value != fillValue) {
                            min = (short) Math.min(min, value);
                            max = (short) Math.max(max, value);
                        }
                    }
                }
            } catch (Exception e) {
                // Any failed time step ends the scan and reports the fill value as both min and
                // max, discarding what was gathered from earlier steps.
                log.error("Error calculating min/max.", e);
                return new MAMath.MinMax(fillValue, fillValue);
            }
        }

        return new MAMath.MinMax(min, max);
    }

    /**
     * Reads one analog time step as a [y][x] grid of shorts in the grid's converted units, with
     * p_ReadIndex counted from the first analog time step. Rows are flipped when the grid's Y axis
     * descends, so the slice has the same row order as getEdenSlice and can be combined with it
     * cell by cell. Fill cells become -32768; other values are converted and rounded, so a
     * converted 231.6 becomes 232. A failed read is rethrown with the origin, size and file name.
     */
    private static short[][] getRsmSlice(
        NetcdfDataset p_AnalogsDataset,
        Grid p_AnalogsGrid,
        int p_ReadIndex
    ) throws Exception {
        log.info("Read index: " + p_ReadIndex);

        String analogsVarName = p_AnalogsGrid.getVariableName();
        Variable analogsVar = p_AnalogsDataset.findVariable(analogsVarName);
        Number analogsFillValue = NetcdfVarReader.getFillValueDefault(analogsVar);

        Grid analogsGrid = Preconditions.checkNotNull(p_AnalogsGrid);

        // Only the time dimension is pinned, to the single step p_ReadIndex; the other two entries
        // ask for the whole grid.
        int[] origin = {p_ReadIndex, 0, 0};
        int[] size = {1, -1, -1};

        Array data = null;
        try {
            data = NetcdfVarReader.readData(p_AnalogsDataset, analogsVarName, origin, size);
            // Removes the length-1 time dimension so the index below takes (row, column).
            data = data.reduce();
        } catch (Exception e) {
            throw new Exception(
                    String.format(
                        "Could not read data origin=%s size=%s file=%s",
                        Arrays.toString(origin),
                        Arrays.toString(size),
                        (new File(p_AnalogsDataset.getLocation())).getName()),
                    e);
        }

        Index index = data.getIndex();

        Variable yVar = NetcdfVarReader.getYVariable(p_AnalogsDataset, analogsVarName);
        int ySize = (int) yVar.getSize();

        Variable xVar = NetcdfVarReader.getXVariable(p_AnalogsDataset, analogsVarName);
        int xSize = (int) xVar.getSize();

        short[][] slice = new short[ySize][xSize];
        Converter conv = p_AnalogsGrid.getConverter();

        for (int y = 0; y < ySize; y++) {
            for (int x = 0; x < xSize; x++) {
                // For a descending Y axis the stored row is mirrored, so slice row y always means
                // the same place whichever way the file is ordered.
                if (analogsGrid.isDescendingY()) {
                    int row = analogsGrid.flipCellRow(y);
                    index.set(row, x);
                } else {
                    index.set(y, x);
                }

                Number val = (Number) data.getObject(index);

                if (Numbers.isFillValue(val, analogsFillValue)) {
                    slice[y][x] = Constants.SHORT_FILL_VALUE;
                } else {
                    // Math.round on a float returns an int, and the cast to short wraps any value
                    // outside the short range.
                    slice[y][x] = (short) (Math.round(conv.convert(val.floatValue())));
                }
            }
        }

        return slice;
    }

    /**
     * Counts the calendar months a span touches by moving the start back to the 1st of its month
     * and the end forward to the 1st of the following month: May 15 to Jul 24 becomes May 1 to Aug
     * 1, which is 3 months, and May 1 to Jul 24 is also 3. An end that falls on the 1st is still
     * moved forward, so May 1 to Jul 1 counts 3. runLogic uses this count as its number of monthly
     * passes.
     */
    private static int monthsBetweenRoundUp(DateTime p_Start, DateTime p_End) {
        Months m = Months.monthsBetween(
            p_Start.withDayOfMonth(1),
            p_End.plusMonths(1).withDayOfMonth(1)
        );

        int months = m.getMonths();
        log.info(
            String.format(
                "%s to %s = %s",
                Constants.DATE_FORMATTER.print(p_Start),
                Constants.DATE_FORMATTER.print(p_End),
                months
            )
        );

        return months;
    }

    // File objects backed by NetCDF variables
    private final SpaNcFile m_AnalogsFile;
    private final SpaNcFile m_InitialStageFile;
    private SpaNcFile m_OutputFile;

    // File objects backed by CSV files
    private final SpaCsvFile m_GageFile;
    private final SpaCsvFile m_RainFile;
    private final SpaCsvFile m_NoaaFile;
    private final SpaCsvFile m_OutputGageFile;

    private final List<DateTime> m_AnalogDates;

    private DateTime m_StartTime;

    private final IHydroPAModel m_Model;

    // The date to start writing the output file
    private DateTime m_OutputDate;
    private DateTime m_OutputDateEnd;

    /**
     * Creates the processor for the given model.
     *
     * @param p_Model The model object.
     */
    public HydroPAProcessor(IHydroPAModel p_Model) {
        super(Constants.PLUGIN_ID, Constants.SOURCE_SOFTWARE);

        m_Model = Objects.requireNonNull(p_Model);

        m_AnalogDates = Lists.newArrayList();

        m_AnalogsFile = m_Model.getFile(SpaNcFileType.ANALOGS_FILE);
        m_InitialStageFile = m_Model.getFile(SpaNcFileType.INITIAL_STAGE_FILE);

        m_GageFile = m_Model.getFile(SpaCsvFileType.GAGE_FILE);
        m_RainFile = m_Model.getFile(SpaCsvFileType.RAIN_FILE);
        m_NoaaFile = m_Model.getFile(SpaCsvFileType.NOAA_FILE);
        m_OutputFile = m_Model.getFile(SpaNcFileType.OUTPUT_FILE);
        m_OutputGageFile = m_Model.getFile(SpaCsvFileType.GAGE_OUT_FILE);
    }

    /**
     * Reads gage names and UTM positions from the gage CSV and stores them on the model. readData
     * and writeEdenCorrectedData take the gage list from there, so this must run during
     * initialize. An absent path reaches DataReaderUtil as an empty string.
     */
    private void buildGages() throws Exception {
        String gageFilePath = m_GageFile.getFilePath().orElse("");
        log.info(String.format("Gage file: %s", gageFilePath));

        List<Gage> gages = DataReaderUtil.readGages(gageFilePath);
        log.info(
            String.format(
                "Read %s gages: %s",
                gages.size(),
                gages.stream().map(Gage::getGageName).collect(Collectors.joining(", "))
            )
        );

        m_Model.setGages(gages);
    }

    /**
     * Builds a map of Months to a shift value. The shift may be either positive
     * or negative.
     *
     * @param p_FirstOutputDate The first output date; its month is the first month
     *                          read from the NOAA file.
     * @throws Exception If the NOAA file cannot be read or yields no shifts.
     */
    private void buildNOAAShiftMap(DateTime p_FirstOutputDate) throws Exception {
        String noaaFilePath = m_NoaaFile.getFilePath().orElse("");
        log.info(String.format("NOAA file: %s", noaaFilePath));

        // The month of the first output date decides which CSV row is used first; rows before the
        // one whose cluster index equals this month's index are skipped.
        Month currentMonth = Month.getByIndex(p_FirstOutputDate.getMonthOfYear());
        log.info(String.format("Build shift for %s", currentMonth.getLabelShort()));

        // Linked maps keep insertion order, so the logs list months in forecast order.
        Map<Month, Double> noaaFinalForecasts = Maps.newLinkedHashMap();
        Map<Month, Double> noaaShifts = Maps.newLinkedHashMap();

        try (CSVParser parser = new CSVParser(new FileReader(Objects.requireNonNull(noaaFilePath)), CSVFormat.DEFAULT)) {
            // The first record is taken as the header and dropped before the loop starts.
            Iterables.get(parser, 0); // Skip header
            boolean foundCluster = true;

            for (CSVRecord record : parser) {
                // Once the matching cluster row has been found, foundCluster is false and every
                // later row is used without reading its label.
                if (foundCluster) {
                    String clusterName = record.get(0);
                    ThreeMonthCluster cluster = ThreeMonthCluster.valueOf(clusterName);
                    int clusterIndex = cluster.getIndex();
                    int monthIndex = currentMonth.getIndex();

                    if (clusterIndex != monthIndex) {
                        continue;
                    } else {
                        foundCluster = false;
                    }
                }

                // Column 1 holds the final forecast precipitation and column 2 the normal; a
                // non-numeric cell throws NumberFormatException, which initialize reports as a
                // failed start.
                double finalPrecip = Double.parseDouble(record.get(1));
                double normalPrecip = Double.parseDouble(record.get(2));

                // Each used row is assigned to the next month in turn: with a May start, the
                // matching row becomes May, the row after it June, and so on.
                noaaFinalForecasts.put(currentMonth, finalPrecip);
                // A positive shift means the forecast is above normal; for example a final of 3.1
                // and a normal of 2.6 give a shift of 0.5.
                double shift = finalPrecip - normalPrecip;
                noaaShifts.put(currentMonth, shift);

                currentMonth = currentMonth.next();
            }
        }

        // An empty map means no row matched the starting month, and the run stops here.
        Preconditions.checkState(!noaaShifts.isEmpty(), "NOAA shift map is empty.");

        log.info("Finals: " + PrettyPrintUtil.prettyPrintMonthDouble(noaaFinalForecasts));
        log.info("Shifts: " + PrettyPrintUtil.prettyPrintMonthDouble(noaaShifts));

        m_Model.setNoaaForecastMap(noaaFinalForecasts);
        m_Model.setNoaaShiftMap(noaaShifts);
    }

    /**
     * Creates the NetCDF-3 output file with time, y and x coordinates, a projection for the EPSG
     * code given below and a short data variable whose fill and missing value are -32768; no grid
     * values are written here. The grid size and coordinate values are copied from the initial
     * stage file. The time axis has one step per day from the first date up to but not including
     * the last, so May 1 to Jul 24 gives 84 steps.
     */
    private void createOutputFile(DateTime p_FirstOutputDate, DateTime p_LastOutputDate) throws Exception {
        DateTime firstOutputDate = Preconditions.checkNotNull(p_FirstOutputDate);
        DateTime lastOutputDate = Preconditions.checkNotNull(p_LastOutputDate);

        int biweekCount = m_Model.getBiweekCount();
        // daysBetween excludes the end date, which matches m_OutputDateEnd being the first day not
        // written.
        int tSize = Days.daysBetween(firstOutputDate, lastOutputDate).getDays();

        try (
            NetcdfDataset initialStageDataset = NetcdfDatasets.openDataset(m_InitialStageFile.getFilePath().get());) {
            try (
                NetcdfWriter ncWriter =
                        NetcdfWriter.createNew(NetcdfWriter.Version.netcdf3, m_OutputFile.getFilePath().get());) {
                String initialStageVarName = m_InitialStageFile.getVariableName().get();
                Grid initialStageGrid = DataReaderUtil.readGrid(initialStageDataset, initialStageVarName);

                int xSize = initialStageGrid.getColumnCount();
                int ySize = initialStageGrid.getRowCount();

                log.info(
                    String.format(
                        "x=%s, y=%s, t=%s, biweeks=%s, months=%s, dates=%s to %s",
                        xSize,
                        ySize,
                        tSize,
                        biweekCount,
                        monthsBetweenRoundUp(firstOutputDate, lastOutputDate),
                        Constants.DATE_FORMATTER.print(firstOutputDate),
                        Constants.DATE_FORMATTER.print(lastOutputDate)
                    )
                );

                List<Variable> coordVars = Lists.newArrayList();

                Date firstOutputDateAsDate = firstOutputDate.toDate();
                Variable timeVar = NetcdfVarCreator.createTimeVariable(
                    ncWriter,
                    Constants.T_VAR_NAME,
                    firstOutputDateAsDate,
                    tSize,
                    Constants.DEFAULT_TIMESTEP,
                    true
                );
                coordVars.add(timeVar);

                Variable yVar = NetcdfVarCreator.createYVariable(
                    ncWriter,
                    Constants.Y_VAR_NAME,
                    Constants.COORD_UNITS,
                    ySize,
                    true
                );
                coordVars.add(yVar);

                Variable xVar = NetcdfVarCreator.createXVariable(
                    ncWriter,
                    Constants.X_VAR_NAME,
                    Constants.COORD_UNITS,
                    xSize,
                    true
                );
                coordVars.add(xVar);

                // The CRS is looked up by EPSG code and written as a projection variable in
                // meters, the same unit as the x and y axes.
                CerpCRS crs = CerpCRSFactory.getCerpCRS(String.format("EPSG:%s", Constants.DEFAULT_EPSG_CODE));
                Variable projVar = NetcdfVarCreator.createProjectionVariable(
                    crs,
                    ncWriter,
                    StandardUnitDB.instance().getByName(Constants.COORD_UNITS));

                String dataVarName = m_OutputFile.getVariableName().get();
                String varUnits = m_OutputFile.getVariableUnits().get();

                Variable dataVar = NetcdfVarCreator.createDataVariable(
                    ncWriter,
                    NetcdfVarCreator.NcDataType.SHORT,
                    dataVarName,
                    dataVarName,
                    varUnits,
                    coordVars,
                    Constants.SHORT_FILL_VALUE);

                // missing_value matches the fill value, so readers that check either attribute
                // treat unwritten cells as missing.
                ncWriter.addVariableAttribute(
                    dataVar,
                    new Attribute(
                        "missing_value",
                        Constants.SHORT_FILL_VALUE)
                );

                NetcdfVarCreator.assignCRSToDataVariable(ncWriter, crs, dataVar, projVar);

                // The min/max attributes start at the fill value; updateOutputMinMax replaces them
                // once all data has been written.
                NetcdfVarCreator.addMinMaxAttributes(
                    ncWriter,
                    dataVarName,
                    Constants.SHORT_FILL_VALUE
                );

                NetcdfVarCreator.addStandardGlobalAttributes(
                    ncWriter,
                    Constants.SOURCE_SOFTWARE,
                    Application.getProductVersion(),
                    Constants.INSTITUTION
                );

                // With fill enabled, any cell or day that writeEdenCorrectedData never writes
                // reads back as -32768.
                ncWriter.setFill(true);
                // Ends the NetCDF-3 define mode; variable values can only be written after this
                // call, so everything below comes after it.
                ncWriter.create();

                // Time values are step offsets 0 to tSize-1 from the first output date, measured
                // in the timestep unit given to the time variable.
                int[] time = new int[tSize];

                for (int i = 0; i < time.length; i++) {
                    time[i] = i;
                }

                NetcdfVarWriter.writeTimeVariable(ncWriter, Constants.T_VAR_NAME, time);

                Variable initialStageYVar = NetcdfVarReader.getYVariable(
                    initialStageDataset,
                    initialStageVarName);
                // The y and x coordinate values are copied from the initial stage file, so output
                // cells sit on the same positions as the stage grid.
                double[] y = (double[]) initialStageYVar.read().get1DJavaArray(double.class);
                NetcdfVarWriter.writeCoordVariable(ncWriter, Constants.Y_VAR_NAME, y);

                Variable initialStageXVar = NetcdfVarReader.getXVariable(
                    initialStageDataset,
                    initialStageVarName);
                double[] x = (double[]) initialStageXVar.read().get1DJavaArray(double.class);
                NetcdfVarWriter.writeCoordVariable(ncWriter, Constants.X_VAR_NAME, x);
            }
        }
    }

    /**
     * Builds the rainfall model from the rain CSV and the NOAA shift and forecast maps, which
     * buildNOAAShiftMap must already have stored on the model. The model starts at the year and
     * month of the first write date and covers the rounded-up month count from
     * monthsBetweenRoundUp, the same count runLogic loops over.
     */
    private RainfallModel createRainfallModel(DateTime p_CurrentWriteDate, DateTime p_EndWriteDate)
            throws IOException, LpSolveException {
        Objects.requireNonNull(p_CurrentWriteDate);
        Objects.requireNonNull(p_EndWriteDate);

        String rainfallFilePath = m_RainFile.getFilePath().orElse("");
        log.info(String.format("Rain file: %s", rainfallFilePath));

        Map<Month, Double> noaaShifts = m_Model.getNoaaShiftMap();
        Map<Month, Double> noaaForecasts = m_Model.getNoaaForecastMap();

        int year = p_CurrentWriteDate.getYear();
        Month month = Month.getByIndex(p_CurrentWriteDate.getMonthOfYear());
        int months = monthsBetweenRoundUp(p_CurrentWriteDate, p_EndWriteDate);

        log.info(String.format("%s %s, %s months", month.getLabelShort(), year, months));
        return new RainfallModel(
            rainfallFilePath,
            noaaShifts,
            noaaForecasts,
            year,
            month,
            months,
            m_Model
        );
    }

    /**
     * Finds the analog year that has the smallest HPA sum difference from the
     * RSM derived components.
     *
     * @param p_RsmForecast The total RSM forecast value for the current month.
     * @param p_RsmSumMap   The map of HPA sums from the RSM model.
     * @return The best fit year for forecasting.
     * @throws IllegalArgumentException If a matching year cannot be found.
     */
    private int findBestFitYear(double p_RsmForecast, Map<Integer, Double> p_RsmSumMap) {
        // The RMSE map was set by updateClosestYears for this month; only years present in it can
        // be chosen.
        Map<Integer, Double> rmseMap = m_Model.getRmseMap();
        log.info(String.format("RSME map: %s", PrettyPrintUtil.prettyPrintIntDouble(rmseMap)));

        Map<Integer, Double> centralMap = Maps.newLinkedHashMap();

        for (Map.Entry<Integer, Double> entry : p_RsmSumMap.entrySet()) {
            if (rmseMap.containsKey(entry.getKey())) {
                // Distance of each candidate's rainfall sum from the forecast: with a forecast of
                // 4.0, sums of 3.5 for 1990 and 4.2 for 2001 give 0.5 and about 0.2.
                double absVal = Math.abs(entry.getValue() - p_RsmForecast);
                centralMap.put(entry.getKey(), absVal);
            }
        }

        // The first key of the sorted map is the year returned.
        centralMap = MathUtil.sortByValue(centralMap);

        // Empty when no rainfall year is also an RMSE year; the message lists both year sets so
        // the mismatch can be seen.
        if (centralMap.isEmpty()) {
            throw new IllegalArgumentException(
                String.format(
                    "The candidate analog hydrology years (%s) do not overlap with candidate rainfall data years (%s)",
                    rmseMap
                        .keySet()
                        .stream()
                        .sorted()
                        .map(String::valueOf)
                        .collect(Collectors.joining(", ")),
                    p_RsmSumMap
                        .keySet()
                        .stream()
                        .sorted()
                        .map(String::valueOf)
                        .collect(Collectors.joining(", "))
                )
            );
        }

        log.info("Central: " + PrettyPrintUtil.prettyPrintIntDouble(centralMap));

        return centralMap.keySet().iterator().next();
    }

    /**
     * Ranks analog years with MathUtil.twoLayerRMSE, comparing the one-day gage map with each
     * year's entry in the annual gage map for the given month. Both maps are written by readData,
     * so readData must run for the current month first or the ranking uses the previous month's
     * samples.
     */
    private Map<Integer, Double> getClosestYears(Month p_Month) {
        Map<Gage, Cell> oneDayMap = m_Model.getOneDayGageCellMap();
        Map<Gage, Map<Integer, Cell>> annualMap = m_Model.getAnnualGageCellMap();

        return MathUtil.twoLayerRMSE(oneDayMap, annualMap, p_Month);
    }

    /**
     * Gets a complete EDEN slice from the initial stage data, relative to the
     * output date.
     *
     * @param p_InitialStageDataset Dataset which has the EDEN data.
     * @param p_InitialStageGrid    Data grid describing the EDEN data.
     * @param p_DaysBack The number of days to go back. Set to zero to get data for
     *                   the day before the output date.
     * @return The stage values of the slice.
     */
    private short[][] getEdenSlice(NetcdfDataset p_InitialStageDataset, Grid p_InitialStageGrid, int p_DaysBack)
            throws Exception {
        String varName = p_InitialStageGrid.getVariableName();
        Variable var = p_InitialStageDataset.findVariable(varName);
        Number fillValue = NetcdfVarReader.getFillValueDefault(var);

        Grid grid = Preconditions.checkNotNull(p_InitialStageGrid);

        // The time index is a day count from the first input date, which assumes the input dates
        // are daily with no gaps.
        LocalDate firstEdenDate = m_Model.getInputDates().get(0).toLocalDate();
        // p_DaysBack 0 reads the day before the output date and 1 reads two days before; with a
        // first input date of Jan 1 and an output date of Mar 1 in a non-leap year, 0 reads Feb 28
        // at index 58.
        LocalDate dateToRead = m_OutputDate.toLocalDate().minusDays(1 + p_DaysBack);
        int origin0 = Days.daysBetween(firstEdenDate, dateToRead).getDays();

        int[] origin = {origin0, 0, 0};
        int[] size = {1, -1, -1};

        Array data = null;
        try {
            data = NetcdfVarReader.readData(p_InitialStageDataset, varName, origin, size);
            data = data.reduce();
        } catch (Exception e) {
            throw new Exception(
                    String.format(
                        "Could not read data origin=%s size=%s file=%s start date=%s read date=%s",
                        Arrays.toString(origin),
                        Arrays.toString(size),
                        (new File(p_InitialStageDataset.getLocation())).getName(),
                        firstEdenDate,
                        dateToRead),
                    e);
        }

        Index index = data.getIndex();

        Variable yVar = NetcdfVarReader.getYVariable(p_InitialStageDataset, varName);
        int ySize = (int) yVar.getSize();

        Variable xVar = NetcdfVarReader.getXVariable(p_InitialStageDataset, varName);
        int xSize = (int) xVar.getSize();

        short[][] slice = new short[ySize][xSize];
        Converter conv = p_InitialStageGrid.getConverter();

        for (int y = 0; y < ySize; y++) {
            for (int x = 0; x < xSize; x++) {
                // Same row flip as getRsmSlice, so EDEN and RSM slices line up cell by cell.
                if (grid.isDescendingY()) {
                    int row = grid.flipCellRow(y);
                    index.set(row, x);
                } else {
                    index.set(y, x);
                }

                Number val = (Number) data.getObject(index);

                // Fill cells become -32768; writeEdenCorrectedData uses these marks in the
                // baseline slice to mask output cells.
                if (Numbers.isFillValue(val, fillValue)) {
                    slice[y][x] = Constants.SHORT_FILL_VALUE;
                } else {
                    slice[y][x] = (short) (Math.round(conv.convert(val.floatValue())));
                }
            }
        }

        return slice;
    }

    @Override
    protected IStatus initialize(IProgressMonitor p_Monitor) {
        // Start time for the runtime printed when runLogic finishes.
        m_StartTime = DateTime.now();

        String outputFilePath = m_OutputFile.getFilePath().orElse("");

        // With no output path set, output.nc is placed beside the initial stage file, so
        // /data/stage.nc gives /data/output.nc; this happens only when that file and its directory
        // exist. A bare file name is taken from the working directory.
        if (outputFilePath.isEmpty()) {
            File initialNc = new File(m_InitialStageFile.getFilePath().get()).getAbsoluteFile();

            if (initialNc.exists() && initialNc.getParentFile().exists()) {
                String parentDir = initialNc.getParent();
                outputFilePath = parentDir + "/output.nc";
                m_OutputFile = SpaNcFile.builder(m_OutputFile).withFilePath(outputFilePath).build();
                m_Model.setFile(SpaNcFileType.OUTPUT_FILE, m_OutputFile);
            }
        }

        log.info(String.format("Output file: %s", outputFilePath));

        try {
            log.info(String.format("Open %s", m_InitialStageFile));
            log.info(String.format("Open %s", m_AnalogsFile));

            try (
                NetcdfDataset initialStageDataset =
                        NetcdfDatasets.openDataset(m_InitialStageFile.getFilePath().get());
                NetcdfDataset analogsDataset =
                        NetcdfDatasets.openDataset(m_AnalogsFile.getFilePath().get())) {
                String initialStageVarName = m_InitialStageFile.getVariableName().get();
                List<DateTime> initialStageDates = DataReaderUtil.readDates(
                    initialStageDataset,
                    initialStageVarName,
                    null);

                // The start date is the configured one or, if none is set, the day after the last
                // date in the initial stage file.
                Optional<DateTime> outputDateStartOpt = m_Model.getOutputDateStart();

                if (outputDateStartOpt.isPresent()) {
                    m_OutputDate = outputDateStartOpt.get();
                } else {
                    DateTime lastInputDate = DataReaderUtil.getLastInputDate(
                        initialStageDataset,
                        initialStageVarName);

                    m_OutputDate = lastInputDate.plusDays(1);
                }

                List<String> dateStrings = initialStageDates
                        .stream()
                        .map(Constants.DATE_FORMATTER::print)
                        .collect(Collectors.toList());

                // The first date to read will be one day prior to the output date.
                DateTime outputDatePrimer = m_OutputDate.minusDays(1);
                // Dates are matched as formatted strings, so the time of day is ignored; the day
                // before the start must exist in the initial stage file because getEdenSlice reads
                // it as the baseline.
                int index = dateStrings.indexOf(Constants.DATE_FORMATTER.print(outputDatePrimer));
                Preconditions.checkState(
                    index >= 0,
                    "Unable to find date in initial stage file: %s",
                    outputDatePrimer);

                // Now the output date is the date after the date where we must start reading
                // EDEN data
                m_OutputDate = initialStageDates.get(index).plusDays(1);

                // The end date is exclusive: a May 1 2024 start with 6 biweeks gives Jul 24 2024,
                // the first day not written.
                m_OutputDateEnd = m_OutputDate.plusDays(m_Model.getBiweekCount() * BIWEEK_DAYS);

                log.info(String.format("Starting write date: %s", Constants.DATE_FORMATTER.print(m_OutputDate)));

                // Stored so getEdenSlice can use the first of these dates as time index 0.
                m_Model.setInputDates(initialStageDates);

                String analogsVarName = m_AnalogsFile.getVariableName().get();
                // The RSM start and end years are the base for every analog index (Jan 1 of the
                // start year is index 0) and the bounds of the year loop in mapAnnualGageData.
                int[] startEndYears = DataReaderUtil.getStartEndYears(analogsDataset, analogsVarName);
                m_Model.setRsmYears(startEndYears);

                log.info("Read dates from analogs file...");

                // The last analog date is the limit updateAnalogYear checks, since a chosen analog
                // month must end on or before it.
                List<DateTime> analogsDates = DataReaderUtil.readDates(analogsDataset, analogsVarName, null);

                log.info(
                    String.format(
                        "%s dates read: %s to %s",
                        analogsDates.size(),
                        Constants.DATE_FORMATTER.print(Iterables.get(analogsDates, 0)),
                        Constants.DATE_FORMATTER.print(Iterables.getLast(analogsDates))
                    )
                );

                m_AnalogDates.addAll(analogsDates);
            }

            // Order matters: the gages are used by readData, and the NOAA shifts must be stored
            // before the rainfall model is built because createRainfallModel reads them.
            buildGages();
            buildNOAAShiftMap(m_OutputDate);

            log.info("Build RSM rainfall model");
            m_RainfallModel = createRainfallModel(m_OutputDate, m_OutputDateEnd);

            log.info("Validate models");
            // encloseAll gives the smallest closed range holding every analog date; Guava throws
            // if the collection is empty.
            Range<LocalDate> analogDateRange = Range.encloseAll(
                m_AnalogDates.stream().map(DateTime::toLocalDate).collect(Collectors.toSet())
            );
            log.info(
                String.format(
                    "Analog date range: %s",
                    analogDateRange
                )
            );

            Range<LocalDate> rfDateRange = Range.encloseAll(m_RainfallModel.getRainMap().keySet());
            log.info(
                String.format("Rainfall date range: %s",
                    rfDateRange
                )
            );

            // Guava's intersection throws when the ranges do not touch at all, and gives an empty
            // range when they share only an endpoint, which the check below rejects.
            Range<LocalDate> intersection = analogDateRange.intersection(rfDateRange);
            log.info(
                String.format(
                    "Intersection of date ranges: %s",
                    intersection
                )
            );

            Preconditions.checkState(
                !intersection.isEmpty(),
                "Analog date range does not overlap with rainfal date range."
            );

            m_Model.validateModel();

            log.info("Create output file");
            // The output file is created only after every input check has passed.
            createOutputFile(m_OutputDate, m_OutputDateEnd);

        } catch (FileNotFoundException e) {
            // A missing file is reported with its own message; both failures return an error
            // status instead of throwing.
            String message = "Could not open file.";
            log.error(message, e);
            return new Status(Status.ERROR, Constants.PLUGIN_ID, message, e);
        } catch (Exception e) {
            String message = "Cannot initialize processor.";
            log.error(message, e);
            return new Status(Status.ERROR, Constants.PLUGIN_ID, message, e);
        }

        String message = "Processor initialized.";
        log.info(message);
        return new Status(Status.OK, Constants.PLUGIN_ID, message);
    }

    /**
     * For each gage and each RSM year, reads p_NumDates consecutive analog values at the gage's
     * cell, starting p_NumDates days before the write date's month and day in that year, and
     * converts them to shorts. The result maps gage to (year to Cell); a year whose window falls
     * before the data or too near its end is left out, so years can differ between gages only if
     * their cells differ.
     */
    private Map<Gage, Map<Integer, Cell>> mapAnnualGageData(
        List<Gage> p_Gages,
        NetcdfDataset p_AnalogsDataset,
        Grid p_AnalogsGrid,
        DateTime p_CurrentWriteDate,
        int p_NumDates
    ) throws Exception {
        // Two dimensional map: Year to specific RSM data for each year
        int startYear = m_Model.getRsmStartYear();
        int endYear = m_Model.getRsmEndYear();

        // Jan 1 of the RSM start year is analog time index 0.
        LocalDate startRsmDate = new LocalDate(startYear, 1, 1);

        String analogsVarName = p_AnalogsGrid.getVariableName();
        List<DateTime> analogsDates = DataReaderUtil.readDates(p_AnalogsDataset, analogsVarName, null);
        String datasetName = (new File(p_AnalogsDataset.getLocation())).getName();

        log.info(
            String.format(
                "%s: Mapping %s to %s for %s gages.",
                datasetName,
                startYear,
                endYear,
                p_Gages.size()
            )
        );

        // Map of gage to (year to cell)
        Map<Gage, Map<Integer, Cell>> gageTimeMap = Maps.newLinkedHashMap();
        // writeIt logs the first index once per call; writeThisTime logs each gage's cell once.
        boolean writeIt = true;

        for (Gage g : p_Gages) {
            Point cellLoc = p_AnalogsGrid.getCellByCoordinates(g.getUTMx(), g.getUTMy());
            Map<Integer, Cell> timeMap = Maps.newLinkedHashMap();
            boolean writeThisTime = true;

            // Find a cell for every year in the analogs file
            for (int year = startYear; year <= endYear; year++) {
                // Select a date using p_CurrentWriteDate and the current year
                int month = p_CurrentWriteDate.getMonthOfYear();
                int day = p_CurrentWriteDate.getDayOfMonth();
                LocalDate yearDate = null;

                // Throws exception if February 29 chosen on non-leap year
                try {
                    // With a May 1 write date, 4 dates and 1965 as the start year, this gives Apr
                    // 27 1965 and a tIndex of 116.
                    yearDate = new LocalDate(year, month, day).minusDays(p_NumDates);
                } catch (IllegalFieldValueException e) {
                    log.warn(
                        String.format(
                            "%s, Making adjustment to this date since it is not a valid date: %4d-%02d-%02d (%s)",
                            datasetName,
                            year,
                            month,
                            day,
                            e.getMessage()
                        )
                    );

                    // Only Feb 29 in a non-leap year fails, so it becomes Feb 28 before going back
                    // p_NumDates days.
                    day -= 1; // take away 1 day
                    yearDate = new LocalDate(year, month, day).minusDays(p_NumDates);
                }

                // Determine the index (origin) for the year
                int tIndex = Days.daysBetween(startRsmDate, yearDate).getDays();

                // A window starting before Jan 1 of the start year is negative: a Jan 2 write date
                // with 4 dates in the first year gives Dec 29 of the year before, index -4.
                if (tIndex < 0) {
                    // Skip years that are not needed
                    continue;
                }

                // Keeps the window end strictly below the last index: with 1000 analog dates and 4
                // dates per read, tIndex 995 gives 999, which is not below 999, so that year is
                // skipped.
                if (tIndex + p_NumDates >= analogsDates.size() - 1) {
                    log.warn(
                        String.format(
                            "%s, Read would exceed available data. Skipping: gage=%s, year=%s, wanted index (date)=%s (%s), size=%s, last index (date)=%s (%s)",
                            datasetName,
                            g.getGageName(),
                            year,
                            tIndex,
                            p_CurrentWriteDate.toLocalDate(),
                            p_NumDates,
                            analogsDates.size() - 1,
                            Iterables.getLast(analogsDates).toLocalDate()
                        )
                    );

                    // Skip the year because there is not enough data
                    // to handle it
                    continue;
                }

                if (writeIt) {
                    log.info(String.format("%s: tIndex %s = %s", datasetName, tIndex, yearDate));
                    writeIt = false;
                }

                if (writeThisTime) {
                    log.info(
                        String.format(
                            "%s: Read gage %s at (x=%s, y=%s)",
                            datasetName,
                            g.getGageName(),
                            cellLoc.x,
                            cellLoc.y
                        )
                    );

                    writeThisTime = false;
                }

                Array stageArray = null;
                // Point x is the column and y the row, so the origin is (time, row, column),
                // reading one cell over p_NumDates steps.
                int[] origin = {tIndex, cellLoc.y, cellLoc.x};
                int[] size = {p_NumDates, 1, 1};

                try {
                    stageArray = NetcdfVarReader.readData(p_AnalogsDataset, analogsVarName, origin, size);
                } catch (Exception e) {
                    throw new Exception(
                        String.format(
                            "Could not read data origin=%s size=%s file=%s year=%s",
                            Arrays.toString(origin),
                            Arrays.toString(size),
                            datasetName,
                            year),
                        e);
                }

                Converter conv = p_AnalogsGrid.getConverter();
                // Values are converted to the grid's units and rounded the same way as the slice
                // readers, so gage samples and slices share one scale.
                float[] stageFloats = (float[]) stageArray.get1DJavaArray(float.class);
                short[] stageData = new short[stageFloats.length];

                for (int i = 0; i < stageFloats.length; i++) {
                    stageData[i] = (short) (Math.round(conv.convert(stageFloats[i])));
                }

                Cell cell = new Cell(cellLoc.x, cellLoc.y, stageData);
                timeMap.put(year, cell);
            }

            gageTimeMap.put(g, timeMap);
        }

        return gageTimeMap;
    }

    /**
     * Reads p_NumDates values at each gage's cell from the source dataset, starting at
     * p_DateIndex, converted and rounded to short, and maps each gage to a Cell in gage-list
     * order. The log below looks up the first and last date in the grid's date list, so a window
     * past the end throws IndexOutOfBoundsException before any read.
     */
    private Map<Gage, Cell> mapGageData(
        List<Gage> p_Gages,
        NetcdfDataset p_SourceDataset,
        Grid p_SourceGrid,
        int p_DateIndex,
        int p_NumDates
    ) throws IllegalArgumentException, Exception {
        Map<Gage, Cell> gageMap = Maps.newLinkedHashMap();

        List<DateTime> sourceDates = p_SourceGrid.getDateTimes();

        String datasetName = (new File(p_SourceDataset.getLocation())).getName();

        log.info(
            String.format(
                "%s: Reading %s to %s",
                datasetName,
                sourceDates.get(p_DateIndex),
                sourceDates.get(p_DateIndex + p_NumDates - 1)
            )
        );

        Converter conv = p_SourceGrid.getConverter();

        for (Gage g : p_Gages) {
            // The gage's UTM position is mapped to a grid cell; the Cell keeps that column and row
            // with the samples.
            Point cellLoc = p_SourceGrid.getCellByCoordinates(g.getUTMx(), g.getUTMy());

            log.info(
                String.format(
                    "%s: Read gage %s at (x=%s, y=%s)",
                    datasetName,
                    g.getGageName(),
                    cellLoc.x,
                    cellLoc.y
                )
            );

            Array stageArray = null;
            int[] origin = {p_DateIndex, cellLoc.y, cellLoc.x};
            int[] size = {p_NumDates, 1, 1};

            try {
                stageArray = NetcdfVarReader.readData(
                    p_SourceDataset,
                    p_SourceGrid.getVariableName(),
                    origin,
                    size
                );
            } catch (Exception e) {
                throw new Exception(
                    String.format(
                        "Could not read data origin=%s size=%s file=%s gage=%s",
                        Arrays.toString(origin),
                        Arrays.toString(size),
                        datasetName,
                        g.getGageName()),
                    e);
            }

            float[] stageFloats = (float[]) stageArray.get1DJavaArray(float.class);
            short[] stageData = new short[stageFloats.length];

            for (int i = 0; i < stageFloats.length; i++) {
                stageData[i] = (short) (Math.round(conv.convert(stageFloats[i])));
            }

            Cell cell = new Cell(cellLoc.x, cellLoc.y, stageData);
            gageMap.put(g, cell);
        }

        return gageMap;
    }

    /**
     * Refreshes both gage maps on the model for one month: the one-day map from a window of the
     * source dataset (initial stage in the first month, analogs later) and the annual map from the
     * analogs for every year. getClosestYears reads both maps, so this must run before
     * updateClosestYears each month. Any failure is logged and rethrown with a general message,
     * keeping the original as its cause.
     */
    private void readData(
        NetcdfDataset p_SourceDataset,
        Grid p_SourceGrid,
        NetcdfDataset p_AnalogsDataset,
        Grid p_AnalogsGrid,
        DateTime p_CurrentWriteDate,
        int p_FirstDateIndex,
        int p_NumDates
    ) throws Exception {
        List<Gage> gages = m_Model.getGages();

        try {
            log.info(
                String.format(
                    "Mapping gage data: dataset=%s, variable=%s, date index=%s, num dates=%s",
                    (new File(p_SourceDataset.getLocation())).getName(),
                    p_SourceGrid.getVariableName(),
                    p_FirstDateIndex,
                    p_NumDates)
            );

            Map<Gage, Cell> gageCellMap = mapGageData(
                gages,
                p_SourceDataset,
                p_SourceGrid,
                p_FirstDateIndex,
                p_NumDates
            );
            m_Model.setOneDayGageCellMap(gageCellMap);

            log.info(
                String.format(
                    "Mapping annual gage data: dataset=%s, variable=%s, num dates=%s",
                    (new File(p_AnalogsDataset.getLocation())).getName(),
                    p_AnalogsGrid.getVariableName(),
                    p_NumDates)
            );

            Map<Gage, Map<Integer, Cell>> annualGageCellMap = mapAnnualGageData(
                gages,
                p_AnalogsDataset,
                p_AnalogsGrid,
                p_CurrentWriteDate,
                p_NumDates
            );

            m_Model.setAnnualGageCellMap(annualGageCellMap);
        } catch (Exception e) {
            String message = "Unable to map gage data";
            log.error(message, e);
            throw new Exception(message, e);
        }
    }

    @Override
    protected IStatus runLogic(IProgressMonitor p_Monitor) {
        log.info(String.format("Open %s", m_InitialStageFile));
        log.info(String.format("Open %s", m_AnalogsFile));
        log.info(String.format("Write %s", m_OutputFile));

        // The output file is opened as an existing file because initialize created it; all three
        // are closed when the block ends, including on an error status return.
        try (
            NetcdfDataset initialStageDataset =
                    NetcdfDatasets.openDataset(m_InitialStageFile.getFilePath().get());
            NetcdfDataset analogsDataset =
                    NetcdfDatasets.openDataset(m_AnalogsFile.getFilePath().get());
            NetcdfWriter ncWriter = NetcdfWriter.openExisting(m_OutputFile.getFilePath().get());) {
            String initialStageVarName = m_InitialStageFile.getVariableName().get();
            String analogsVarName = m_AnalogsFile.getVariableName().get();

            Grid initialStageGrid = DataReaderUtil.readGrid(initialStageDataset, initialStageVarName);
            Grid analogsGrid = DataReaderUtil.readGrid(analogsDataset, analogsVarName);

            beginTask(p_Monitor, "Setting up process...", IProgressMonitor.UNKNOWN);
            // One pass per calendar month touched by the output span, and one best fit year for
            // each.
            int monthCount = monthsBetweenRoundUp(m_OutputDate, m_OutputDateEnd);
            beginTask(
                p_Monitor,
                String.format(
                    "Calculating best fit years for %s months (%s to %s)...",
                    monthCount,
                    Constants.DATE_FORMATTER.print(m_OutputDate),
                    Constants.DATE_FORMATTER.print(m_OutputDateEnd)),
                monthCount);

            DateTime currentWriteDate = m_OutputDate;

            // Loop over each output month
            for (int i = 0; i < monthCount; i++) {
                // Only the first month reads observed stage; later months take their gage samples
                // from the analog year chosen for the month before.
                boolean useInitialStage = i == 0;

                String varName = useInitialStage ? initialStageVarName : analogsVarName;

                int firstDateIndex;

                if (!useInitialStage) {
                    // Analog indexes count days from Jan 1 of the RSM start year.
                    LocalDate startRsmDate = new LocalDate(m_Model.getRsmStartYear(), 1, 1);

                    Map<DateTime, Integer> bestFitMap = m_Model.getBestFitYearMap();

                    DateTime prevMonthDate = currentWriteDate.minusMonths(1);
                    // Keys are reduced to year-month text so the previous month is found whatever
                    // day or time its key holds; the TreeMap also sorts the logged map.
                    Map<String, Integer> bestFitDates = Maps.newTreeMap();

                    for (Map.Entry<DateTime, Integer> entry : bestFitMap.entrySet()) {
                        String dateString = String.format(
                            "%s-%02d",
                            entry.getKey().getYear(),
                            entry.getKey().getMonthOfYear());
                        bestFitDates.put(dateString, entry.getValue());
                    }

                    String prevMonthDateString = String.format(
                        "%s-%02d",
                        prevMonthDate.getYear(),
                        prevMonthDate.getMonthOfYear());
                    log.info(String.format("Search for %s in map: %s", prevMonthDateString, bestFitDates));

                    // A month missing from the map yields null, and unboxing it throws, which ends
                    // the run with the general error status.
                    int bestFitYear = bestFitDates.get(prevMonthDateString);
                    log.info(String.format("Year match: %s", bestFitYear));

                    // The window starts 4 days before the write date, placed in the previous
                    // month's best fit year: a Jun 1 2024 write date with a 1998 best fit year
                    // reads from May 28 1998.
                    DateTime matchWithEnd = currentWriteDate.minusDays(Constants.NUM_DATES);
                    LocalDate startFarEnd = null;

                    // Handle leap year
                    try {
                        startFarEnd = new LocalDate(
                            bestFitYear,
                            matchWithEnd.getMonthOfYear(),
                            matchWithEnd.getDayOfMonth());
                    } catch (IllegalFieldValueException ifvex) {
                        // The first attempt fails only for Feb 29 in a non-leap year, and the day
                        // before gives Feb 28.
                        log.warn(String.format("IllegalFieldValueException, trying alternative: %s", ifvex.getMessage()));
                        startFarEnd = new LocalDate(
                            bestFitYear,
                            matchWithEnd.getMonthOfYear(),
                            matchWithEnd.minusDays(1).getDayOfMonth());
                    }

                    // Days from Jan 1 of the RSM start year to the window start, used as the
                    // analog time index.
                    firstDateIndex = Days.daysBetween(startRsmDate, startFarEnd).getDays();
                } else {
                    // Find where to start reading the initial stage data
                    try {
                        // For the first month DataReaderUtil chooses the start index from the
                        // initial stage file, using the same 4-day window passed to readData.
                        firstDateIndex = DataReaderUtil.getFirstDateIndexToUse(
                            initialStageDataset,
                            varName,
                            Constants.NUM_DATES);
                    } catch (Exception ex) {
                        String message = "Not enough data to read.";
                        log.error(message, ex);
                        return new Status(Status.ERROR, Activator.PLUGIN_ID, message, ex);
                    }
                }

                // Map gage data from the source dataset (initial stage for the
                // first month, analogs afterwards) and from the analogs dataset
                readData(
                    useInitialStage ? initialStageDataset : analogsDataset,
                    useInitialStage ? initialStageGrid : analogsGrid,
                    analogsDataset,
                    analogsGrid,
                    currentWriteDate,
                    firstDateIndex,
                    Constants.NUM_DATES);

                // Calculate RMSE ranks
                try {
                    // Must come before updateAnalogYear, because findBestFitYear only accepts
                    // years found in the RMSE map this call stores.
                    updateClosestYears(currentWriteDate);
                } catch (Throwable t) {
                    return new Status(Status.ERROR, Activator.PLUGIN_ID, "Unable to update closest years.", t);
                }

                // This uses RainfallModel data to find a final/analog year pair
                try {
                    // Records this month's analog year and rain class on the model; the next pass
                    // looks that year up as its previous month.
                    updateAnalogYear(currentWriteDate);
                } catch (Throwable t) {
                    return new Status(Status.ERROR, Activator.PLUGIN_ID, "Unable to update analog year.", t);
                }

                // Joda's plusMonths keeps the day where it can and clamps it when it cannot, so
                // Jan 31 becomes the last day of February.
                currentWriteDate = currentWriteDate.plusMonths(1);
                p_Monitor.worked(1);
            }

            // The regexes shorten ISO date-times for the log: 2024-05-01T00:00:00.000Z becomes
            // 2024/05/01.
            log.info(
                new StringBuilder()
                    .append("Best fit year map: ")
                    .append(Constants.NEW_LINE)
                    .append("  ")
                    .append(
                        Constants.JOINER
                            .join(m_Model.getBestFitYearMap())
                            .replaceAll("(\\d)-(\\d)", "$1/$2")
                            .replaceAll("(\\d)T.*?(\\d)Z", "$1"))
                    .toString());

            beginTask(p_Monitor, "Writing output to file...", IProgressMonitor.UNKNOWN);
            // Grid data is written first because the gage CSV and the min/max update both read the
            // finished output file.
            writeEdenCorrectedData(ncWriter, initialStageDataset, analogsDataset, initialStageGrid, analogsGrid);

            writeClassData();
            writeAnalogYearInfo();
            writeGageData();

            beginTask(p_Monitor, "Cleaning up...", IProgressMonitor.UNKNOWN);

            beginTask(p_Monitor, "Updating min/max attributes...", IProgressMonitor.UNKNOWN);
            // Scans every written time step, so it runs after all data is in place.
            updateOutputMinMax();

            log.info(String.format("Unresolved model count: %s", m_Model.getUnsolvedModelCount()));
        } catch (FileNotFoundException e) {
            String message = "Cannot open input file.";
            log.error(message, e);
            // This status carries only a message; the exception goes to the log.
            return new Status(Status.ERROR, Constants.PLUGIN_ID, message);
        } catch (Exception e) {
            String message = "An error occured while running the SPA tool.";
            log.error(message, e);
            return new Status(Status.ERROR, Constants.PLUGIN_ID, message, e);
        }

        DateTime now = DateTime.now();
        log.info(
            new StringBuilder()
                .append("The model has completed successfully. Runtime: ")
                .append(Minutes.minutesBetween(m_StartTime, now).getMinutes())
                .append(" min")
                .toString());

        return Status.OK_STATUS;
    }

    /**
     * Updates the match between the current period/month and the analog we have
     * selected. Must be called with the output/final month.
     *
     * @param p_CurrentWriteDate The date of the first day in the current monthly
     *                           period.
     */
    void updateAnalogYear(DateTime p_CurrentWriteDate) {
        Month month = Month.getByIndex(p_CurrentWriteDate.getMonthOfYear());

        log.info(
            String.format(
                "Month: %s (%s)",
                Constants.DATE_FORMATTER.print(p_CurrentWriteDate),
                month.getLabelShort()
            )
        );

        // Unboxing throws if the NOAA file gave no row for this month, which runLogic reports as a
        // failed analog-year update.
        double noaaShift = m_Model.getNoaaShiftMap().get(month);
        double centralValue = m_RainfallModel.getFinalForecast(month);

        log.info(
            String.format(
                "NOAA Shift: %s; RSM Forecast: %s",
                noaaShift,
                Constants.DF4.format(centralValue)
            )
        );

        // Rainfall sums per candidate year for this month; rejected years are removed from this
        // map below.
        Map<Integer, Double> sumMap = m_RainfallModel.getSums(month);
        int analogYear = 0;

        // Each pass takes the closest remaining year and keeps it only if the analog data covers
        // the whole month from the same month and day in that year.
        while (!sumMap.isEmpty()) {
            analogYear = findBestFitYear(centralValue, sumMap);

            int monthOfYear = p_CurrentWriteDate.getMonthOfYear();
            int day = p_CurrentWriteDate.getDayOfMonth();
            LocalDate lowerStartDate = null;

            try {
                // The analog window opens on the write date's month and day in the analog year.
                lowerStartDate = new LocalDate(analogYear, monthOfYear, day);
            } catch (IllegalFieldValueException e) {
                Preconditions.checkNotNull(e);
                // Only Feb 29 in a non-leap year fails; Feb 28 is used instead.
                day -= 1; // take away 1 day
                lowerStartDate = new LocalDate(analogYear, monthOfYear, day);
            }

            LocalDate lowerEndDate = lowerStartDate.plusMonths(1);

            log.info(
                String.format(
                    "Date to start writing: %s, best fit year: %s. Analog: %s - %s",
                    Constants.DATE_FORMATTER.print(p_CurrentWriteDate),
                    analogYear,
                    lowerStartDate,
                    lowerEndDate
                )
            );

            // For example, with analog data ending Dec 31 2016 and a Dec 15 write date, analog
            // year 2016 ends Jan 15 2017, which is after the data, so it is rejected.
            if (!lowerEndDate.isAfter(Iterables.getLast(m_AnalogDates).toLocalDate())) {
                // If enough data is available (IE the last date is not after the last analog date)
                // then break out of logic that gets the next best fit analog date. If not enough
                // data is available, then the while logic repeats until it finds data for the
                // time period it needs. The loop exits also if the sumMap is empty.
                break;
            } else {
                String message = "Chosen analog year-month does not have enough data. Choosing another year.";
                log.warn(message);
                // Removing the year lets findBestFitYear pick the next closest; if none of the
                // remaining years are RMSE years it throws instead of returning.
                sumMap.remove(analogYear);
                analogYear = 0;
            }
        }

        // Fail if no best fit year was selected
        Preconditions.checkState(
            analogYear != 0,
            "Unable to find a best fit year."
        );

        // Keyed by the write date; runLogic finds the entry by year and month, and
        // writeEdenCorrectedData writes one month for each entry.
        m_Model.addToBestFitYearMap(p_CurrentWriteDate, analogYear);

        // The rain class depends only on the month and the NOAA shift, not on the analog year
        // chosen.
        RainClass rainClass = m_Model.getRcat().getRainfallClass(month, noaaShift);
        m_Model.addToRcatMap(p_CurrentWriteDate, rainClass);

        log.info(
            String.format(
                "RCAT selection year: %s, class: %s, for date: %s",
                analogYear,
                rainClass,
                Constants.DATE_FORMATTER.print(p_CurrentWriteDate)
            )
        );
    }

    /**
     * Ranks analog years for the write date's month and stores the result on the model as the
     * candidate set for findBestFitYear. Any failure, including errors that are not exceptions, is
     * logged and rethrown so runLogic can return an error status.
     */
    private void updateClosestYears(DateTime p_CurrentWriteDate) {
        try {
            Month month = Month.getByIndex(p_CurrentWriteDate.getMonthOfYear());
            Map<Integer, Double> closestYears = getClosestYears(month);
            m_Model.setRmseMap(closestYears);
            log.info(String.format("Closest years: %s", PrettyPrintUtil.prettyPrintIntDouble(closestYears)));
        } catch (Throwable t) {
            log.info("Unable to update closest years.", t);
            throw t;
        }
    }

    /**
     * Update the min and max attributes for the output variable in the final
     * output NetCDF file.
     */
    public void updateOutputMinMax() {
        StringBuilder minMaxInfo = new StringBuilder()
                .append("Summary:")
                .append(System.lineSeparator());

        // CDL logging is off only during the update; the finally block turns it back on whether or
        // not the update succeeds.
        NetcdfVarWriter.setLogCDL(false);

        String outFilePath = m_OutputFile.getFilePath().get();

        try (NetcdfDataset out = NetcdfDatasets.openDataset(outFilePath);) {
            String varName = m_OutputFile.getVariableName().get();
            Variable var = out.findVariable(varName);
            // Reads every time step of the finished output, skipping -32768.
            MAMath.MinMax minMax = getMinMaxSkipFillValue(out, var);

            // Writes by path, separately from the dataset opened above.
            NetcdfVarWriter.writeMinMax(
                outFilePath,
                varName,
                minMax,
                NetcdfVarCreator.NcDataType.SHORT);

            minMaxInfo.append(String.format("%s.minMax = (%s, %s)%n", varName, minMax.min, minMax.max));
            log.info(minMaxInfo);
        } catch (IOException e) {
            String message = "Could not update min/max attributes for output file.";
            log.error(message, e);
        } finally {
            NetcdfVarWriter.setLogCDL(true);
        }
    }

    /**
     * Writes one line per best fit entry to a text file beside the output, so /data/out.nc gives
     * /data/out_analogyears.txt and a line such as "May 2024 => 1998". Month names come from the
     * default locale, and any failure is printed and swallowed.
     */
    private void writeAnalogYearInfo() {
        String outFilePath = m_OutputFile.getFilePath().get();
        String analogTxtPath = FilenameUtils.removeExtension(outFilePath);
        analogTxtPath += "_analogyears" + Constants.TXT_EXTENSION;

        File logFile = new File(analogTxtPath);

        try (BufferedWriter writer = new BufferedWriter(new FileWriter(logFile));) {
            for (Map.Entry<DateTime, Integer> entry : m_Model.getBestFitYearMap().entrySet()) {
                String month = entry.getKey().monthOfYear().getAsText();
                String year = entry.getKey().yearOfEra().getAsString();
                String analog = entry.getValue().toString();

                String line = String.format("%s %s => %s%n", month, year, analog);
                writer.write(line);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the rain class per month to a CSV beside the output (/data/out.nc gives
     * /data/out.csv), with every field quoted, \n record endings and a Month, Class, Year header.
     */
    private void writeClassData() {
        String outFilePath = m_OutputFile.getFilePath().get();
        String csvPath = FilenameUtils.removeExtension(outFilePath);
        csvPath += Constants.CSV_EXTENSION;
        CSVFormat format = CSVFormat.DEFAULT
                .withQuoteMode(QuoteMode.ALL)
                .withRecordSeparator('\n')
                .withHeader("Month", "Class", "Year");

        try (CSVPrinter printer = new CSVPrinter(new FileWriter(csvPath), format);) {
            // The entries are copied into a list so one extra row can be appended without changing
            // the model's map.
            List<Map.Entry<DateTime, RainClass>> entryList =
                    Lists.newArrayList(m_Model.getRcatMap().entrySet());

            // Add an extra entry, classed as normal, for the month after the last one
            Map.Entry<DateTime, RainClass> last = Iterables.getLast(entryList);
            // The added row classes the month after the last one as NORMAL, so a last entry in Jul
            // 2024 adds Aug 2024. An empty class map makes getLast throw, and that is not caught
            // here because only IOException is handled.
            entryList.add(
                new AbstractMap.SimpleImmutableEntry<>(
                    last.getKey().plusMonths(1),
                    RainClass.NORMAL)
            );

            for (Map.Entry<DateTime, RainClass> entry : entryList) {
                DateTime month = entry.getKey();
                RainClass rc = entry.getValue();
                // Fields are written as month name, class and year, in the header's order.
                List<String> record = Arrays.asList(
                    month.monthOfYear().getAsText(), rc.toString(), month.year().getAsString());
                printer.printRecord(record);
            }
        } catch (IOException e) {
            String message = "Could not write rainfall class CSV.";
            log.error(message, e);
        }
    }

    /**
     * Writes the final data to the output file.
     *
     * @param p_NcWriter         The {@link NetcdfWriter} to be used for updating the
     *                           final output. The output file, with EDEN data
     *                           inserted, must be open.
     * @param p_InitialStageDataset Initial Stage/EDEN, pre-EDEN to N-1 date data.
     * @param p_AnalogsDataset   RSM file open
     * @param p_InitialStageGrid    The grid describing {@code p_InitialStageDataset}.
     * @param p_AnalogsGrid      The grid describing {@code p_AnalogsDataset}.
     * @throws Exception If an EDEN slice or the offset RSM slice cannot be read.
     */
    private void writeEdenCorrectedData(
        NetcdfWriter p_NcWriter,
        NetcdfDataset p_InitialStageDataset,
        NetcdfDataset p_AnalogsDataset,
        Grid p_InitialStageGrid,
        Grid p_AnalogsGrid
    ) throws Exception {
        // The NP205 message is logged only for the first crossing in the whole run, not once per
        // month.
        boolean np205WriteFlag = true;
        short np205Threshold = 2050;

        // Output time index; it keeps counting across months, so each month's first write follows
        // the last write of the month before.
        int outWriteCount = 0;
        LocalDate firstRsmDate = new LocalDate(m_Model.getRsmStartYear(), 1, 1);
        log.info("First RSM Date: " + firstRsmDate);

        int ySize = (int) NetcdfVarReader.getYVariable(p_InitialStageDataset, p_InitialStageGrid.getVariableName()).getSize();
        int xSize = (int) NetcdfVarReader.getXVariable(p_InitialStageDataset, p_InitialStageGrid.getVariableName()).getSize();
        // Holds the last layer written for the previous month and becomes the comparison base for
        // the next month.
        short[][] lastRsmAnalogData = new short[ySize][xSize];

        // Stays (-1, -1) when no gage is named NP205, and then never matches a real cell.
        Point targetPt = new Point(-1, -1);

        for (Gage g : m_Model.getGages()) {
            if (g.getGageName().equalsIgnoreCase("NP205")) {
                targetPt = p_InitialStageGrid.getCellByCoordinates(g.getUTMx(), g.getUTMy());
            }
        }

        Map<DateTime, Integer> bestFitYearMap = m_Model.getBestFitYearMap();
        List<Map.Entry<DateTime, Integer>> entryList = Lists.newArrayList(bestFitYearMap.entrySet());

        // Months are written in the order the map gives its entries, and the running output index
        // assumes that order is chronological.
        for (Map.Entry<DateTime, Integer> entry : entryList) {
            LocalDate currentWriteDateStart = entry.getKey().toLocalDate();
            int bestFitYear = entry.getValue();

            log.info(String.format("Write date start: %s -> analog year: %s", currentWriteDateStart, bestFitYear));

            int month = currentWriteDateStart.getMonthOfYear();
            int day = currentWriteDateStart.getDayOfMonth();
            LocalDate bestFitAnalogStart = null;

            try {
                // Same month and day in the analog year, with Feb 29 turned into Feb 28 for a
                // non-leap year.
                bestFitAnalogStart = new LocalDate(bestFitYear, month, day);
            } catch (IllegalFieldValueException e) {
                Preconditions.checkNotNull(e);
                day -= 1; // take away 1 day
                bestFitAnalogStart = new LocalDate(bestFitYear, month, day);
            }

            log.info(
                String.format(
                    "For date: %s, RSM analog date is: %s",
                    currentWriteDateStart,
                    bestFitAnalogStart)
            );

            // Absolute index in the RSM data
            int rsmReadIndex = Days.daysBetween(firstRsmDate, bestFitAnalogStart).getDays();

            // The day count from Jan 1 of the RSM start year is the analog time index of the first
            // day of this month's window.
            log.info(
                String.format(
                    "Days between %s and %s: %s",
                    firstRsmDate,
                    bestFitAnalogStart,
                    rsmReadIndex)
            );

            // Per-cell offset added to every analog day of this month so the analog series starts
            // from the comparison stage.
            short[][] diffs = new short[ySize][xSize];
            // Always the day before the output date, in every month; its fill cells stay fill in
            // all written layers.
            short[][] edenBaseline = getEdenSlice(p_InitialStageDataset, p_InitialStageGrid, 0);
            short[][] edenInitComp;

            // The first month lines up with observed stage; later months line up with the last
            // written layer, so months join without a jump.
            if (outWriteCount == 0) {
                edenInitComp = edenBaseline;
            } else {
                // Make this equal to the last analog data layer
                edenInitComp = lastRsmAnalogData;
            }

            // There is no analog day before the first RSM date, so the day before is estimated
            // from the EDEN trend between the two days before the output date.
            if (bestFitAnalogStart.equals(firstRsmDate)) {
                // Special case: RSM "day 0" is the first date in the RSM
                // input data.
                short[][] edenInitLead = getEdenSlice(p_InitialStageDataset, p_InitialStageGrid, 1);
                short[][] slice = getRsmSlice(p_AnalogsDataset, p_AnalogsGrid, 0);

                for (int y = 0; y < ySize; y++) {
                    for (int x = 0; x < xSize; x++) {
                        if (edenBaseline[y][x] == Constants.SHORT_FILL_VALUE) {
                            diffs[y][x] = Constants.SHORT_FILL_VALUE;
                        } else {
                            // With a comparison value of 250, a lead value of 245 and an RSM day-0
                            // value of 230: leadDiff is -5, f is 225 and the offset is 25.
                            short leadDiff = (short) (edenInitLead[y][x] - edenInitComp[y][x]);

                            short f = (short) (slice[y][x] + leadDiff);
                            short proxyDiff0 = (short) (edenInitComp[y][x] - f);

                            diffs[y][x] = proxyDiff0;
                        }
                    }
                }
            } else {
                // Reads the analog day just before the window; the offset is comparison minus that
                // value, so 250 against 230 gives 20.
                short[][] slice = getRsmSlice(p_AnalogsDataset, p_AnalogsGrid, rsmReadIndex - 1);

                for (int y = 0; y < ySize; y++) {
                    for (int x = 0; x < xSize; x++) {
                        if (edenBaseline[y][x] == Constants.SHORT_FILL_VALUE) {
                            diffs[y][x] = Constants.SHORT_FILL_VALUE;
                        } else {
                            // Short casts wrap on overflow, so the offset is only valid while the
                            // difference fits in a short.
                            diffs[y][x] = (short)(edenInitComp[y][x] - slice[y][x]);
                        }
                    }
                }
            }

            // Write EDEN RSM model for the current best fit year
            final LocalDate nextStart =
                    Ordering
                            .natural()
                            .min(currentWriteDateStart.plusMonths(1), m_OutputDateEnd.toLocalDate());

            // Days to write this month, capped at the end of the output span: Jun 1 to Jul 1 gives
            // 30, and Jul 1 to an end of Jul 24 gives 23.
            int numDatesToWrite = Days.daysBetween(currentWriteDateStart, nextStart).getDays();

            // Same day count as rsmReadIndex; the window covers analog indexes [first, first +
            // days).
            int firstReadIndex = Days.daysBetween(firstRsmDate, bestFitAnalogStart).getDays();
            int stopReadBeforeIndex = firstReadIndex + numDatesToWrite;

            log.info(
                String.format(
                    "Read [%s, %s) (%s dates) for %s - %s",
                    firstReadIndex,
                    stopReadBeforeIndex,
                    numDatesToWrite,
                    currentWriteDateStart,
                    nextStart) );

            for (int t = firstReadIndex; t < stopReadBeforeIndex; t++) {

                log.info("Write " + outWriteCount);

                // Only the time position is chosen here; the writer is given the whole grid layer
                // for that step.
                int[] origin = { outWriteCount, -1, -1 };

                try {
                    // Read the analog slice, shift it by the differences and write it
                    short[][] slice = getRsmSlice(p_AnalogsDataset, p_AnalogsGrid, t);
                    short[][] rawNumArray = new short[ySize][xSize];

                    for (int y = 0; y < ySize; y++) {
                        for (int x = 0; x < xSize; x++) {
                            if (edenBaseline[y][x] == Constants.SHORT_FILL_VALUE) {
                                rawNumArray[y][x] = Constants.SHORT_FILL_VALUE;
                            } else {
                                // Output = analog day + offset, so an analog value of 240 with an
                                // offset of 20 writes 260.
                                short data = (short) (slice[y][x] + diffs[y][x]);
                                rawNumArray[y][x] = data;

                                Point checkPt = new Point(x, y);
                                // Compares against the NP205 gage's cell only, and only until the
                                // first crossing has been logged.
                                if (targetPt.equals(checkPt) && data > np205Threshold && np205WriteFlag) {
                                    LocalDate firstWriteDate = m_OutputDate.toLocalDate();
                                    // The Model label is the output start date with its day
                                    // removed, so 2024-05-01 shows as 2024-05; the logged date is
                                    // the start date plus the output index.
                                    log.info("NP205 rose above threshold. "
                                        + "Model: " + firstWriteDate.toString().substring(0, firstWriteDate.toString().lastIndexOf("-")) + ". "
                                        + "Date: " + firstWriteDate.plusDays(outWriteCount) + ". "
                                        + "Analog: " + bestFitYear + ". "
                                        + "Stage: " + data);
                                    np205WriteFlag = false;
                                }
                            }
                        }
                    }

                    // Writes the shifted layer at time index outWriteCount.
                    NetcdfVarWriter.writeDataVariable(
                        p_NcWriter,
                        m_OutputFile.getVariableName().get(),
                        rawNumArray,
                        origin,
                        false);

                    // The last day of the window is kept as the comparison base for the next
                    // month.
                    if (t + 1 == stopReadBeforeIndex) {
                        lastRsmAnalogData = rawNumArray;
                    }
                } catch (Exception e) {
                    // A failed day is logged and skipped; the loop carries on with the next analog
                    // day.
                    log.error(e.getMessage(), e);
                }

                // Advanced for a failed day too, so that day's step keeps its fill and the later
                // days stay on their own dates.
                outWriteCount++;
            }
        }
    }

    /**
     * Writes the depth values at the output gages to a CSV file.
     */
    private void writeGageData() {
        // The gage CSV sits beside the output file, so /data/out.nc gives /data/out_gages.csv.
        String outFilePath = m_OutputFile.getFilePath().get();
        String outCsvFileStr = FilenameUtils.removeExtension(outFilePath);
        outCsvFileStr += "_gages" + Constants.CSV_EXTENSION;

        try {
            String varName = m_OutputFile.getVariableName().get();
            // ChartUtil.findDepth gets the finished output file, the output gage list, the CSV
            // path, the variable name and the type name "short"; it must run after the grid data
            // has been written.
            ChartUtil.findDepth(outFilePath, m_OutputGageFile.getFilePath().get(), outCsvFileStr, varName, "short");
        } catch (Exception e) {
            // Failures are only logged, so a missing gage CSV does not change the run's status.
            String message = "Could not write gage data to CSV file";
            log.error(message, e);
        }
    }

}
