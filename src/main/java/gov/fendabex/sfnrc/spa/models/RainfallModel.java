/*
 * Builds a monthly rainfall forecast from a daily rainfall CSV and NOAA three-month outlooks, with
 * all the work done in the constructor and the intermediate maps kept for the getters. Daily
 * values become per-year monthly totals, then per-month normals, then each month's share of every
 * three-month window that contains it; the NOAA shift for each window is spread over its months by
 * those shares. The shifted estimates give per-month lower and upper bounds, the NOAA window
 * totals are clamped to the summed bounds, and an lp_solve problem looks for monthly values whose
 * consecutive three-month sums equal the clamped totals. If no solution is found, the bounds are
 * widened step by step and the solve is retried until it succeeds or the widening reaches its
 * limit, and in that case the owning model's unsolved count is raised. Nothing changes after
 * construction except through the live inner maps that some getters hand out.
 */
package gov.fendabex.sfnrc.spa.models;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Preconditions.checkState;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;

import gov.fendabex.sfnrc.spa.constants.Constants;
import gov.fendabex.sfnrc.spa.constants.Month;
import gov.fendabex.sfnrc.spa.constants.ThreeMonthCluster;
import gov.fendabex.sfnrc.spa.util.PrettyPrintUtil;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.IntSummaryStatistics;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lpsolve.LpSolve;
import lpsolve.LpSolveException;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;
import org.apache.log4j.Logger;
import org.joda.time.LocalDate;

/**
 * Class to construct the rainfall model.
 *
 */
public class RainfallModel
{
    /**
     * Shared by every instance; every intermediate map is logged through it so a run can be traced
     * from the log alone.
     */
    private static final Logger log = Logger.getLogger(RainfallModel.class);

    //Local/private members
    /** String path to the rainfall CSV file. */
    private final String m_CsvFilePath;
    /** Map to hold the final forecast (keys are months). */
    private final Map<Month, Double> m_FinalForecastMap;
    /** Map to hold the NOAA expanded forecast (keys are months). */
    private final Map<Month, Map<Month, Double>> m_NoaaExpandedForecastMap;
    /** Map to hold the normals (keys are months). */
    private final Map<Month, Double> m_NormalMap;
    /** Map to hold the normal percentages (i.e. month weights) (keys are months). */
    private final Map<Month, Map<Month, Double>> m_NormalPctMap;
    /** Map to hold the monthly percentage change of the three-month normal due to the NOAA shift. */
    private final Map<Month, Double> m_PctChangeMap;
    /** Map to hold the rainfall (keys are dates). */
    private final Map<LocalDate, Double> m_RainMap;
    /** Map to hold the RSM expanded forecast (keys are months). */
    private final Map<Month, Map<Month, Double>> m_RsmExpandedForecastMap;
    /** Map to hold the sum map (keys are months), where the values are maps keyed by year. */
    private final Map<Month, Map<Integer, Double>> m_SumMap;
    /** Map to hold the number of years (keys are months). */
    private final Map<Month, Integer> m_YearCountMap;


    /**
     * Constructor.
     *
     * @param p_CsvFilePath The absolute path to the CSV file containing the rainfall information.
     * @param p_NoaaShiftMap The map of the difference between the NOAA and normals.
     * @param p_NoaaForecastMap The map of the NOAA forecast values.
     * @param p_OutputYear The rainfall year of interest.
     * @param p_StartMonth The initial month of the forecast.
     * @param p_NumMonths How many months of data (forecast) to use.
     * @param p_Model The model being used.
     * @throws IOException If the CSV file cannot be read.
     * @throws LpSolveException If the LP solver fails.
     */
    public RainfallModel(final String p_CsvFilePath, final Map<Month, Double> p_NoaaShiftMap,
            final Map<Month, Double> p_NoaaForecastMap, final int p_OutputYear, final Month p_StartMonth,
            final int p_NumMonths, final IHydroPAModel p_Model) throws IOException, LpSolveException
    {
        super();

        // Only null is rejected here; a path to a missing or unreadable file fails later, when the
        // parser opens it.
        m_CsvFilePath = checkNotNull(p_CsvFilePath, "Cluster CSV file does not exist.");
        checkNotNull(p_NoaaShiftMap);
        checkNotNull(p_NoaaForecastMap);
        checkNotNull(p_StartMonth);
        checkNotNull(p_Model);

        // Month.values() is sorted by getIndex, so every LinkedHashMap built below iterates in
        // index order, and the "values in insertion order" rule used by the min/max step depends
        // on that.
        final List<Month> months = Stream.of(Month.values()).sorted(Comparator.comparing(Month::getIndex))
                .collect(Collectors.toList());

        // Every Month constant must have both a shift and a forecast, because later steps look up
        // neighbouring months and wrapped start months without further checks.
        for (Month month : months)
        {
            checkArgument(p_NoaaShiftMap.containsKey(month),
                    "Expected NOAA shift map to contain month %s, but it only has these: %s",
                    month, p_NoaaShiftMap.keySet().stream().map(String::valueOf).collect(Collectors.joining(", ")));
            checkArgument(p_NoaaForecastMap.containsKey(month),
                    "Expected NOAA forecast map to contain month %s, but it only has these: %s",
                    month, p_NoaaForecastMap.keySet().stream().map(String::valueOf).collect(Collectors.joining(", ")));
        }

        final File csvData = new File(m_CsvFilePath);
        // withHeader() with no arguments takes the first record as the header, so that line is
        // never parsed as data; the columns below are still read by position, not by name.
        final CSVFormat format = CSVFormat.DEFAULT.withHeader();
        //Read the rainfall CSV file; the parser is closed automatically.
        try (final CSVParser parser = CSVParser.parse(csvData, Charset.defaultCharset(), format);)
        {

            log.info("Opened file: " + m_CsvFilePath);
            //We only need the dates and the rainfall values.
            m_RainMap = Maps.newLinkedHashMap();

            //Create our objects from the rows.
            for (final CSVRecord csvRecord : parser)
            {
                // A date or number that does not parse throws out of the constructor, because the
                // parse calls are not caught. If a date appears twice, the later row replaces the
                // earlier value.
                final LocalDate day = Constants.DATE_FORMATTER_MULTI.parseLocalDate(csvRecord.get(0));
                final double rainfall = Double.parseDouble(csvRecord.get(1));

                m_RainMap.put(day, rainfall);
            }
        }

        //Extract the start/end years.
        final IntSummaryStatistics yearSummaryStatistics = m_RainMap.keySet().stream().mapToInt(LocalDate::getYear)
                .summaryStatistics();
        // With no data rows, getMin is Integer.MAX_VALUE and getMax is Integer.MIN_VALUE, so the
        // year loop below runs zero times and no sums or normals are produced.
        final int startYear = yearSummaryStatistics.getMin();
        final int endYear = yearSummaryStatistics.getMax();

        log.info("Rainfall data read for years " + startYear + "-" + endYear);

        //Create and populate monthly sum map.
        m_SumMap = Maps.newLinkedHashMap();
        // Each month holds a count of its own, because a month is counted for a year only when
        // that year's data covers it, so months can have different numbers of years.
        m_YearCountMap = Maps.newLinkedHashMap();

        //Initialize the maps...
        for (Month month : months)
        {
            // Every month gets an empty year map up front, so getSums and getShifts work even for
            // a month that never has a complete year.
            m_SumMap.put(month, new LinkedHashMap<>());
            m_YearCountMap.put(month, 0);
        }

        log.info("Calculating annual monthly sums...");
        for (int year = startYear; year <= endYear; year++)
        {
            for (Month month : months)
            {
                // getIndex is passed to Joda as month-of-year, so it must fall in 1..12.
                final LocalDate firstDate = new LocalDate(year, month.getIndex(), 1);
                // The last day comes from moving to the next month's first day and going back one
                // day; for February 2000 that is 2000-03-01 minus one day, giving 2000-02-29, so
                // leap years come out right.
                final LocalDate lastDate = firstDate.plusMonths(1).minusDays(1);

                //Check for data to exist...
                if (m_RainMap.get(lastDate) != null)
                {
                    double sum = 0.0;

                    //Do the math.
                    for (LocalDate curr = firstDate; ! curr.isAfter(lastDate); curr = curr.plusDays(1))
                    {
                        sum = sum + m_RainMap.get(curr);
                    }

                    //Store the result in a persistent fashion.
                    m_SumMap.get(month).put(year, sum);

                    //Increment the counter.
                    m_YearCountMap.put(month, m_YearCountMap.get(month) + 1);
                }
            }
        }

        // Each normal is the mean of a month's yearly totals; totals 4.0 and 6.0 over two years
        // give 5.0.
        log.info("Calculating monthly normals...");
        m_NormalMap = Maps.newLinkedHashMap();

        for (Month month : months)
        {
            final Map<Integer, Double> yearSumMap = m_SumMap.get(month);
            double sum = 0.0;

            for (double val : yearSumMap.values())
            {
                sum = sum + val;
            }

            final int count = m_YearCountMap.get(month);

            //Avoid dividing by zero.
            if (count > 0)
            {
                final double normal = sum / count;
                m_NormalMap.put(month, normal);
            }
        }

        log.info("RSM Normal Map: " + PrettyPrintUtil.prettyPrintMonthDouble(m_NormalMap));

        // Each month's three weights are its share of the normal total of each three-month window
        // that contains it, and each weight is keyed by that window's first month. With normals 1,
        // 2, 3, 4, 5 around a month whose own normal is 3, the weights are 3/6 = 0.5, 3/9 ≈ 0.333
        // and 3/12 = 0.25.
        m_NormalPctMap = Maps.newLinkedHashMap();

        for (Month month : months)
        {
            final Map<Month, Double> monthMap = Maps.newLinkedHashMap();
            final Month lastMonth = month.previous();
            final Month twoMonthsAgo = lastMonth.previous();
            final double rainp2 = m_NormalMap.get(twoMonthsAgo);
            final double rainp1 = m_NormalMap.get(lastMonth);
            final double rain0 = m_NormalMap.get(month);
            final double rainn1 = m_NormalMap.get(month.next());
            final double rainn2 = m_NormalMap.get(month.next().next());
            double rain = rain0 / (rainp2 + rainp1 + rain0);

            monthMap.put(twoMonthsAgo, rain);
            rain = rain0 / (rainp1 + rain0 + rainn1);

            monthMap.put(lastMonth, rain);
            rain = rain0 / (rain0 + rainn1 + rainn2);

            monthMap.put(month, rain);
            m_NormalPctMap.put(month, monthMap);
        }

        log.info("RSM Normal Pct Map: " + PrettyPrintUtil.prettyPrintMapMonthDouble(m_NormalPctMap));

        // pctCh simplifies to noaa / (window normal + noaa) for the window that starts at the
        // month; a window normal of 9 with a shift of 1 gives 1 - 9/10 = 0.1.
        m_PctChangeMap = Maps.newLinkedHashMap();

        for (Month month : months)
        {
            final double rain0 = m_NormalMap.get(month);
            final double rainn1 = m_NormalMap.get(month.next());
            final double rainn2 = m_NormalMap.get(month.next().next());
            final double noaa = p_NoaaShiftMap.get(month);
            final double pctCh = 1d - (rain0 + rainn1 + rainn2) / (rain0 + rainn1 + rainn2 + noaa);

            m_PctChangeMap.put(month, pctCh);
        }

        log.info("RSM Pct Change Map: " + PrettyPrintUtil.prettyPrintMonthDouble(m_PctChangeMap));

        // Each month keeps the NOAA shifts of the three windows that contain it, keyed by window
        // start month with the same keys as its weights, so the next step can pair them one to
        // one.
        m_NoaaExpandedForecastMap = Maps.newLinkedHashMap();

        for (Month month : months)
        {
            final Map<Month, Double> monthMap = Maps.newLinkedHashMap();

            //NOAA shift for previous previous month.
            monthMap.put(month.previous().previous(), p_NoaaShiftMap.get(month.previous().previous()));
            //NOAA shift for previous month.
            monthMap.put(month.previous(), p_NoaaShiftMap.get(month.previous()));
            //NOAA shift for the current month.
            monthMap.put(month, p_NoaaShiftMap.get(month));
            m_NoaaExpandedForecastMap.put(month, monthMap);
        }
        log.info("NOAA Expanded Map: " + PrettyPrintUtil.prettyPrintMapMonthDouble(m_NoaaExpandedForecastMap));

        m_RsmExpandedForecastMap = Maps.newLinkedHashMap();

        // Each value is the shifted window total multiplied by this month's weight in that window.
        // With window normals 2 + 4 + 2 = 8, weight 4/8 = 0.5 and a shift of 2, the value is (8 +
        // 2) × 0.5 = 5.0.
        for (Month month : months)
        {
            final Map<Month, Double> monthMap = Maps.newLinkedHashMap();
            final Month lastMonth = month.previous();
            final Month twoMonthsAgo = lastMonth.previous();
            final double rainp2 = m_NormalMap.get(twoMonthsAgo);
            final double rainp1 = m_NormalMap.get(lastMonth);
            final double rain0 = m_NormalMap.get(month);
            final double rainn1 = m_NormalMap.get(month.next());
            final double rainn2 = m_NormalMap.get(month.next().next());
            double value = (rainp2 + rainp1 + rain0 + m_NoaaExpandedForecastMap.get(month).get(twoMonthsAgo)) *
                    m_NormalPctMap.get(month).get(twoMonthsAgo);

            // A negative value means a negative shift was larger than the window's normal total;
            // that stops construction with an IllegalStateException.
            checkState(value >= 0,
                    "The value for month %s should not be less than 0, but it was: %s", twoMonthsAgo, value);
            monthMap.put(twoMonthsAgo, value);

            value = (rainp1 + rain0 + rainn1 + m_NoaaExpandedForecastMap.get(month).get(lastMonth)) *
                    m_NormalPctMap.get(month).get(lastMonth);

            checkState(value >= 0, "The value for month %s should not be less than 0, but it was: %s", lastMonth, value);
            monthMap.put(lastMonth, value);

            value = (rain0 + rainn1 + rainn2 + m_NoaaExpandedForecastMap.get(month).get(month)) *
                    m_NormalPctMap.get(month).get(month);

            checkState(value >= 0, "The value for month %s should not be less than 0, but it was: %s", month, value);
            monthMap.put(month, value);
            m_RsmExpandedForecastMap.put(month, monthMap);
        }
        log.info("RSM Expanded Map: " + PrettyPrintUtil.prettyPrintMapMonthDouble(m_RsmExpandedForecastMap));

        final Map<Integer, Double> minMap = Maps.newLinkedHashMap();
        final Map<Integer, Double> maxMap = Maps.newLinkedHashMap();

        // The loop makes p_NumMonths + 3 entries, keyed 0..p_NumMonths + 2, because the
        // reconciliation below reads i, i + 1 and i + 2 for i up to p_NumMonths.
        for (int i = 0; i < (p_NumMonths + 3); i++)
        {
            final Month month = p_StartMonth.plusMonths(i);

            //Values are in insertion order: two months ago, last month, this month.
            final Collection<Double> values = m_RsmExpandedForecastMap.get(month).values();
            double min = 0;
            double max = 0;
            // The array has length zero, so each toArray call allocates a new array sized to the
            // three values.
            Double[] arr = new Double[0];

            // The first forecast month is bounded at 10% and 90% of the NOAA forecast for the
            // window starting there; a forecast of 10.0 gives bounds 1.0 and 9.0.
            if (i == 0)
            {
                min = 0.1 * p_NoaaForecastMap.get(p_StartMonth);
                max = 0.9 * p_NoaaForecastMap.get(p_StartMonth);
            }
            else if (i == 1)
            {
                // Index 0 is the window that starts a month before the forecast start, so only
                // indexes 1 and 2 feed the minimum and the maximum here. When p_NumMonths is 1,
                // this branch is taken before the i == p_NumMonths branch.
                min = Math.min(values.toArray(arr)[1], values.toArray(arr)[2]);
                max = Math.max(values.toArray(arr)[1], values.toArray(arr)[2]);
            }
            else if (i == p_NumMonths)
            {
                // Index 2 is the window starting at p_StartMonth + p_NumMonths, which has no
                // constraint row, so only the two earlier windows are used.
                min = Math.min(values.toArray(arr)[0], values.toArray(arr)[1]);
                max = Math.max(values.toArray(arr)[0], values.toArray(arr)[1]);
            }
            else if (i == (p_NumMonths + 1))
            {
                // i - 2 is p_NumMonths - 1, the last window that has a constraint row, so the
                // next-to-last column is bounded from that window's NOAA forecast, in the same way
                // as the first column.
                min = 0.1 * p_NoaaForecastMap.get(p_StartMonth.plusMonths(i - 2));
                max = 0.9 * p_NoaaForecastMap.get(p_StartMonth.plusMonths(i - 2));
            }
            else
            {
                // Every other month, including the one at index p_NumMonths + 2, is bounded by the
                // smallest and largest of all three of its window estimates.
                min = Collections.min(values);
                max = Collections.max(values);
            }

            checkState((min >= 0) && (max >= 0),
                    "The min and max value for month %s should not be less than 0, but was: %s and %s", month, min, max);
            minMap.put(i,  min);
            maxMap.put(i,  max);
        }

        log.info("Min map: " + PrettyPrintUtil.prettyPrintIntDouble(minMap, p_StartMonth));
        log.info("Max map: " + PrettyPrintUtil.prettyPrintIntDouble(maxMap, p_StartMonth));

        //Reconciled forecast required in a map.
        final Map<Integer, Double> reconciledForecastMap = Maps.newLinkedHashMap();

        // Each NOAA window forecast is clamped into the range its three months' bounds can reach.
        // A forecast of 10.0 with minimums 2 + 3 + 2 = 7 and maximums 3 + 4 + 2 = 9 becomes 9.0.
        for (int i = 0; i < (p_NumMonths + 1); i++)
        {
            final Month m = p_StartMonth.plusMonths(i);
            double forecastValue = p_NoaaForecastMap.get(m);
            double forecastMin = minMap.get(i) + minMap.get(i + 1) + minMap.get(i + 2);
            double forecastMax = maxMap.get(i) + maxMap.get(i + 1) + maxMap.get(i + 2);
            forecastValue = Math.max(forecastValue, forecastMin);
            forecastValue = Math.min(forecastValue, forecastMax);
            reconciledForecastMap.put(i, forecastValue);
        }

        log.info("Reconciled forecast map: " + PrettyPrintUtil.prettyPrintIntDouble(reconciledForecastMap, p_StartMonth));

        // The p_NumMonths windows of three consecutive months span p_NumMonths + 2 months, and
        // each month is one LP column.
        final int numCols = p_NumMonths + 2;
        //Create a problem with numCols variables and 0 constraints
        log.info(String.format("Setup matrix with %s columns", numCols));

        // The problem starts with no rows; each addConstraintex call below appends one row,
        // numbered from 1.
        final LpSolve lp = LpSolve.makeLp(0, numCols);
        //Set the solver verbosity.
        lp.setVerbose(LpSolve.IMPORTANT);

        //Set the indexes, obviously 1-based.
        final int[] cols = new int[numCols];

        for (int i = 0; i < numCols; i++)
        {
            cols[i] = i + 1;
        }

        // For p_NumMonths of at least 2, each weight is the number of constraint rows that contain
        // its column; with p_NumMonths = 3 the row is [1, 2, 3, 2, 1].
        double[] row = new double[numCols];

        row[0] = 1d;
        row[1] = 2d;

        for (int i = 2; i < (numCols - 2); i++)
        {
            row[i] = 3;
        }

        row[numCols - 2] = 2;
        row[numCols - 1] = 1;

        //Set the objective function.
        lp.setObjFnex(numCols, row, cols);

        //Now add the constraints.
        row[0] = 1d;
        // The objective is already set, so the same array is reused for constraint rows; the first
        // row selects columns 1 to 3, and positions 3 onward are cleared of objective weights.
        row[1] = 1d;
        row[2] = 1d;

        for (int i = 3; i < numCols; i++)
        {
            row[i] = 0;
        }

        // Row i sets the sum of columns i + 1..i + 3 equal to reconciled window i. Rotating
        // [1,1,1,0,0] gives [0,1,1,1,0]; because there are exactly two more columns than rows, the
        // last row ends at the last column, so a 1 never wraps to the front.
        for (int i = 0; i < p_NumMonths; i++)
        {
            lp.addConstraintex(numCols, row, cols, LpSolve.EQ, reconciledForecastMap.get(i));
            //Shift the values for the next row: last goes to first then move the rest over one.
            final double last = row[row.length - 1];
            System.arraycopy(row, 0, row, 1, row.length - 1);
            row[0] = last;
        }

        //Set names for each column
        for (int i = 0; i < numCols; i++)
        {
            // Labels come from p_StartMonth.plusMonths(i), so column 1 is the start month.
            String colName = p_StartMonth.plusMonths(i).getLabelShort();

            //Add a 2 on the end of months that are in the projected/extended year.
            if (i > 11)
            {
                // From the thirteenth column on, the label keeps its first two characters and gets
                // a trailing 2, so repeated months get distinct column names; the short label must
                // have at least two characters.
                colName = colName.substring(0, 2) + "2";
            }

            final int colNum = i + 1;
            log.info(String.format("Column %s is named %s", colNum, colName));
            lp.setColName(colNum, colName);
        }

        //Set names for each row
        for (int i = 0; i < p_NumMonths; i++)
        {
            // Each row is named after the three-month cluster that matches the month index where
            // its window starts.
            String rowName = "Fcst_" + ThreeMonthCluster.getByIndex(p_StartMonth.plusMonths(i).getIndex()).name();
            final int rowNum = i + 1;

            log.info(String.format("Row %s is named %s", rowNum, rowName));
            lp.setRowName(rowNum, rowName);
        }

        //Set the problem name
        lp.setLpName(p_StartMonth.getLabel() + " " + p_OutputYear);

        // The retry state: modifier is the current widening fraction, raised by modAmt each sweep
        // up to modMax; columns at 0-based index currIndex up to endIndex get the full modifier,
        // columns from startIndex up to currIndex get one step less, and column 2 (1-based) gets
        // widened only once modifier passes modThreshold.
        int lpResult = -99;
        double modifier = 0.0d;
        final double modAmt = 0.01d;
        final double modThreshold = 0.15d;
        final double modMax = 1d;
        final int startIndex = 2;
        int endIndex = numCols - 1;
        int currIndex = 3;
        int iterCnt = -1;
        boolean quit = false;

        // The first pass solves with the unchanged bounds, because currIndex goes from 3 to 2 and
        // modifier is still 0. Each later sweep raises modifier by 0.01, resets currIndex to
        // endIndex, and moves it down by one per pass, so with numCols = 6 the passes widen the
        // 0-based column ranges 4..4, 3..4 and 2..4 at the new modifier.
        do
        {
            iterCnt++;

            log.info(String.format("Iteration %s, start index=%s, current index=%s, end index=%s, "
                    + "modifier=%s, mod_delta=%s, mod_threshold=%s, mod_delta_max=%s",
                    iterCnt, startIndex, currIndex, endIndex, modifier, modAmt, modThreshold, modMax));

            //Now do the decrementing.
            if (currIndex == startIndex)
            {
                // Starting a new sweep: the range covered by the full modifier shrinks back to the
                // end, and the columns below it keep the previous step's widening through the
                // modifier - modAmt loop.
                currIndex = endIndex;
                modifier += modAmt;
            }

            currIndex--;

            // Quitting is only a flag, so the pass that sets it still widens and solves; the loop
            // ends after about 100 sweeps, once modifier reaches 1 and a sweep reaches its last
            // pass.
            if (modifier >= modMax)
            {
                if (currIndex == startIndex)
                {
                    quit = true;
                    log.info("Quit now.");
                }
            }

            log.info("Set actual bounds in all slots");

            // Bounds are reset from minMap and maxMap on every pass, so the widening below always
            // scales the original bounds and never compounds across passes.
            for (int i = 0; i < numCols; i++)
            {
                final int colNum = i + 1;
                final double lowerBound = minMap.get(i);
                final double upperBound = maxMap.get(i);

                log.info(String.format("Column %s has bounds %.4f to %.4f", colNum, lowerBound, upperBound));
                lp.setBounds(colNum, lowerBound, upperBound);
            }

            log.info(String.format("Adjust bounds for 2nd month if necessary "
                    + "using startIndex as month index because for i=1, i+1 = startIndex"));

            // Only after modifier passes 0.15 does the second column (1-based 2) widen, and only
            // by the excess; a modifier of 0.20 widens it by 5%.
            if (modifier > modThreshold)
            {
                final double lowerBoundInitial = lp.getLowbo(startIndex);
                final double lowerBound = lowerBoundInitial * (1d - (modifier - modThreshold));
                final double upperBoundInitial = lp.getUpbo(startIndex);
                final double upperBound = upperBoundInitial * (1d + (modifier - modThreshold));

                log.info(String.format("%.4f > %.4f, so at index %s change bounds (%.4f, %.4f) to (%.4f, %.4f)",
                        modifier, modThreshold, startIndex, lowerBoundInitial, upperBoundInitial, lowerBound, upperBound));
                lp.setBounds(startIndex, lowerBound, upperBound);
            }

            log.info(String.format("Adjust bounds between start and current by (%.4f-.01) pct", modifier));

            // Columns from startIndex up to currIndex get the previous sweep's widening, modifier
            // - modAmt; on the first pass of each sweep this range is widened by exactly what the
            // last sweep reached.
            for (int i = startIndex; i < currIndex; i++)
            {
                //lp_solve columns are 1-based.
                final int index = i + 1;
                final double lowerBoundInitial = lp.getLowbo(index);
                final double lowerBound = lowerBoundInitial * (1d - (modifier - modAmt));
                final double upperBoundInitial = lp.getUpbo(index);
                final double upperBound = upperBoundInitial * (1d + (modifier - modAmt));

                log.info(String.format("At index %s change bounds (%.4f, %.4f) to (%.4f, %.4f)",
                        index, lowerBoundInitial, upperBoundInitial, lowerBound, upperBound));
                lp.setBounds(index, lowerBound, upperBound);
            }

            log.info(String.format("Adjust bounds between current and end by %.4f pct", modifier));

            // Lower bounds shrink and upper bounds grow by the same fraction; with modifier 0.05,
            // bounds (2.0, 4.0) become (1.9, 4.2). The first column and the last column are never
            // widened by either loop.
            for (int i = currIndex; i < endIndex; i++)
            {
                final int index = i + 1;
                final double lowerBoundInitial = lp.getLowbo(index);
                final double lowerBound = lowerBoundInitial * (1.0d - modifier);
                final double upperBoundInitial = lp.getUpbo(index);
                final double upperBound = upperBoundInitial * (1.0d + modifier);

                log.info(String.format("At index %s change bounds (%.4f, %.4f) to (%.4f, %.4f)",
                        index, lowerBoundInitial, upperBoundInitial, lowerBound, upperBound));
                lp.setBounds(index, lowerBound, upperBound);
            }

            log.info("Ensure lower bound never goes negative (shouldn't happen anymore)");

            // As modifier nears 1, the factor 1 - modifier reaches zero, and with floating-point
            // sums of 0.01 it can pass slightly below zero, so lower bounds are clamped to 0.
            for (int i = 0; i < numCols; i++)
            {
                final int lowerBoundIndex = i + 1;

                if (lp.getLowbo(lowerBoundIndex) < 0.0d)
                {
                    log.info(String.format("Set for %s", lowerBoundIndex));
                    lp.setLowbo(lowerBoundIndex, 0.0d);
                }
            }

            log.info("Attempt solve...");
            // Any result other than OPTIMAL goes on to another pass, unless quit is set.
            lpResult = lp.solve();
        }
        while ((lpResult != LpSolve.OPTIMAL) && (! quit));

        log.info("LP Solver: bounds modifier = " + Constants.DF2.format(modifier) + ", current index = " + currIndex +
                ", result = " + lpResult);
        //Write the problem to the console.
        lp.printLp();
        log.info("LP Iteration Count: " + iterCnt);

        //Log the final bounds modification percentages.
        final long[] boundsMods = new long[numCols];

        // The percentages mirror the widening from the last pass; with modifier 0.20, currIndex 4
        // and numCols 7 the result is [0, 5, 19, 19, 20, 20, 0].
        for (int i = 0; i < numCols; i++)
        {
            if ((i >= currIndex) && (i < endIndex))
            {
                boundsMods[i] = Math.round(modifier * 100.0d);
            }
            else if ((i > startIndex - 1) && (i < currIndex))
            {
                boundsMods[i] = Math.round((modifier - modAmt) * 100.0d);
            }
            else if ((i == startIndex - 1) && (modifier > modThreshold))
            {
                boundsMods[i] = Math.round((modifier - modThreshold) * 100.0d);
            }
            else
            {
                boundsMods[i] = 0;
            }
        }

        log.info("LP Final Bounds Mod Pct: " + Arrays.toString(boundsMods));

        //Record if result wasn't found.
        if (lpResult != LpSolve.OPTIMAL)
        {
            // Any other result here means the loop stopped because quit was set, so the values
            // read next come from a solve that did not succeed.
            p_Model.incrementUnsolvedModelCount();
        }

        //Get the solved values for each forecast month.
        final double[] finalVars = new double[numCols];
        // The values come from the last solve attempt, whatever its result, so an unsolved model
        // still fills the final forecast.
        lp.getVariables(finalVars);
        m_FinalForecastMap = Maps.newLinkedHashMap();

        // Only the first p_NumMonths + 1 columns are kept, keyed by month; if plusMonths gives the
        // same Month for two values of i, the later column's value replaces the earlier one.
        for (int i = 0; i < (p_NumMonths + 1); i++)
        {
            final Month m = p_StartMonth.plusMonths(i);

            m_FinalForecastMap.put(m, finalVars[i]);
        }

        log.info("LP Final Forecast Map: " + PrettyPrintUtil.prettyPrintMonthDouble(m_FinalForecastMap));

        //Free space for the solver.
        lp.deleteLp();
    }

    /**
     * Getter for the final forecast for the specified month.
     *
     * @param p_Month The month to use for data retrieval.
     * @return The double value.
     */
    public double getFinalForecast(final Month p_Month)
    {
        checkNotNull(p_Month);
        // Only months from p_StartMonth through p_NumMonths months later have a final forecast;
        // any other month throws IllegalArgumentException.
        checkArgument(m_FinalForecastMap.containsKey(p_Month));

        return m_FinalForecastMap.get(p_Month);
    }

    /**
     * Getter for the normal (mean) for the specified month.
     *
     * @param p_Month The month to use for data retrieval.
     * @return The double value.
     */
    public double getNormal(final Month p_Month)
    {
        checkNotNull(p_Month);
        // A month with no complete year of data has no normal and is rejected here.
        checkArgument(m_NormalMap.containsKey(p_Month));

        return m_NormalMap.get(p_Month);
    }

    /**
     * Getter for the mean (normal) values.
     *
     * @return The map.
     */
    public ImmutableMap<Month, Double> getNormalMap()
    {
        // The copy is made on each call, so a caller's map does not follow later changes, though
        // nothing in this class changes the normals after construction.
        return ImmutableMap.copyOf(m_NormalMap);
    }

    /**
     * Getter for the forecasted rainfall values.
     *
     * @return The map.
     */
    public ImmutableMap<Month, Map<Month, Double>> getRainForecastMap()
    {
        // Only the outer map is copied; the inner per-month maps are the ones held by this model,
        // so changing them would change the stored forecasts.
        return ImmutableMap.copyOf(m_RsmExpandedForecastMap);
    }

    /**
     * Getter for the forecasted rainfall values for the specified month.
     *
     * @param p_Month The month to use for data retrieval.
     * @return The map.
     */
    public ImmutableMap<Month, Double> getRainForecastMap(final Month p_Month)
    {
        // Unlike the other month getters there is no precondition check; an unknown month gives a
        // null inner map, and ImmutableMap.copyOf rejects that with a NullPointerException.
        return ImmutableMap.copyOf(m_RsmExpandedForecastMap.get(p_Month));
    }

    /**
     * Getter for the rainfall values.
     *
     * @return The map.
     */
    public ImmutableMap<LocalDate, Double> getRainMap()
    {
        return ImmutableMap.copyOf(m_RainMap);
    }

    /**
     * Return the shifts (anomaly) between the specific month from the normal.
     * where normal is whatever is in the normals map created when this object was constructed.
     *
     * @param p_Month The month to use for data retrieval.
     * @return The map of shifts (anomaly) from the normal (mean).
     */
    public Map<Integer, Double> getShifts(final Month p_Month)
    {
        checkNotNull(p_Month);
        checkArgument(m_SumMap.containsKey(p_Month));

        // getNormal throws for a month with no normal, even if its year map is empty.
        final double normal = getNormal(p_Month);
        // The year map is copied first, so the in-place setValue below changes only the returned
        // map and never the stored sums. Sums {2000: 5.0, 2001: 3.0} with normal 4.0 become {2000:
        // 1.0, 2001: -1.0}.
        final Map<Integer, Double> shiftMap = Maps.newLinkedHashMap(m_SumMap.get(p_Month));

        for (Map.Entry<Integer, Double> entry : shiftMap.entrySet())
        {
            entry.setValue(entry.getValue() - normal);
        }

        //NB: these are in the order of the sum map; years with missing months are absent.
        return shiftMap;
    }

    /**
     * Getter for the sums (monthly) map for each month.
     *
     * @return The map.
     */
    public ImmutableMap<Month, Map<Integer, Double>> getSumMap()
    {
        return ImmutableMap.copyOf(m_SumMap);
    }

    /**
     * Get the sums for the specified month.
     *
     * @param p_Month The month to use for data retrieval.
     * @return The sum map.
     */
    public Map<Integer, Double> getSums(final Month p_Month)
    {
        checkNotNull(p_Month);
        checkArgument(m_SumMap.containsKey(p_Month));

        // This returns the stored map itself, not a copy, so a caller's edits reach the sums that
        // getShifts and getSumMap read.
        return m_SumMap.get(p_Month);
    }

    /**
     * Getter for the number of years in the rainfall data for each month.
     * Useful since there are a different number of years per month.
     *
     * @return The map.
     */
    public ImmutableMap<Month, Integer> getYearCountMap()
    {
        // Counts match the sizes of the sum map's year maps, because each count goes up exactly
        // when a year's total is stored.
        return ImmutableMap.copyOf(m_YearCountMap);
    }


    /**
     * Implementation of toString().
     *
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
        final StringBuilder result = new StringBuilder();

        // Only the sums and normals are printed; the forecast and LP results appear only in the
        // log output of the constructor.
        result.append(Constants.NEW_LINE + getClass().getName() + "{" + Constants.NEW_LINE);
        result.append(
                " Sum map: " + Constants.JOINER.join(m_SumMap) + Constants.NEW_LINE);
        result.append(
                " Normal map: " + Constants.JOINER.join(m_NormalMap) + Constants.NEW_LINE);
        result.append("}");

        return result.toString();
    }
}
