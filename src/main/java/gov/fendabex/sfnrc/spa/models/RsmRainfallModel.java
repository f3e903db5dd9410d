/*
 * Turns a CSV of daily rainfall into monthly rainfall values for a forecast window, doing all the
 * work in the constructor. Daily readings become per-year monthly sums, then monthly normals, then
 * each month's share of the three three-month clusters that contain it, and finally NOAA-shifted
 * cluster values split back into months. Those values give per-month lower and upper bounds, which
 * clamp the NOAA three-month forecasts. An lp_solve model then picks monthly values whose
 * consecutive triples equal the clamped forecasts, widening the bounds step by step until it
 * solves. The getters only read the maps the constructor filled.
 */
package gov.fendabex.sfnrc.spa.models;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;

import gov.fendabex.sfnrc.spa.constants.Constants;
import gov.fendabex.sfnrc.spa.constants.Month;
import gov.fendabex.sfnrc.spa.constants.ThreeMonthCluster;
import gov.fendabex.sfnrc.spa.models.interfaces.IHydroPAModel;
import gov.fendabex.sfnrc.spa.util.PrettyPrintUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import lpsolve.LpSolve;
import lpsolve.LpSolveException;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;
import org.apache.log4j.Logger;
import org.joda.time.LocalDate;

public class RsmRainfallModel {
  private static final Logger log = Logger.getLogger(RsmRainfallModel.class);

  private final String m_CsvFilePath;
  private final Map<Month, Double> m_FinalForecastMap;
  private final Map<Month, Map<Month, Double>> m_NoaaExpandedForecastMap;
  private final Map<Month, Double> m_NormalMap;
  private final Map<Month, Map<Month, Double>> m_NormalPctMap;
  private final Map<Month, Double> m_PctChangeMap;
  private final Map<LocalDate, Double> m_RainMap;
  private final Map<Month, Map<Month, Double>> m_RsmExpandedForecastMap;
  private final Map<Month, Map<Integer, Double>> m_SumMap;
  private final Map<Month, Integer> m_YearCountMap;

  public RsmRainfallModel(String p_CsvFilePath, Map<Month, Double> p_NoaaShiftMap,
      Map<Month, Double> p_NoaaForecastMap, int p_OutputYear, Month p_StartMonth, int p_NumMonths,
      IHydroPAModel p_Model) throws NullPointerException, FileNotFoundException, IOException,
      LpSolveException {
    // A null path fails here with a NullPointerException before any file access.
    this.m_CsvFilePath = checkNotNull(p_CsvFilePath, "Cluster CSV file does not exist.");

    // Open CSV
    File csvData = new File(this.m_CsvFilePath);

    // withHeader() makes the first record a header, so it is never read as data; columns are then
    // read by position, date first and rainfall second.
    CSVFormat format = CSVFormat.DEFAULT.withHeader();
    CSVParser parser = CSVParser.parse(csvData, Charset.defaultCharset(), format);

    log.info("Opened file: " + this.m_CsvFilePath);

    // Insertion order is kept, so the year range below comes from the first and last rows of the
    // file, which assumes the file is sorted by date; a repeated date overwrites its value but
    // keeps its first position.
    this.m_RainMap = Maps.newLinkedHashMap();

    // Read observations
    for (CSVRecord csvRecord : parser) {
      LocalDate day = Constants.DATE_FORMATTER_MULTI.parseLocalDate(csvRecord.get(0));
      double rainfall = Double.parseDouble(csvRecord.get(1));

      // Organizes data by day
      this.m_RainMap.put(day, rainfall);
    }

    parser.close();

    Iterator<LocalDate> it = this.m_RainMap.keySet().iterator();

    // An empty data section makes next() throw NoSuchElementException here.
    int start = it.next().getYear();

    int end = start;

    while (it.hasNext()) {
      end = it.next().getYear();
    }

    log.info("Rainfall data read for years " + start + "-" + end);

    this.m_SumMap = Maps.newLinkedHashMap();
    this.m_YearCountMap = Maps.newLinkedHashMap();

    for (Month month : Month.values()) {
      m_SumMap.put(month, new LinkedHashMap<Integer, Double>());
      m_YearCountMap.put(month, 0);
    }

    log.info("Calculating annual monthly sums...");

    for (int year = start; year <= end; year++) {
      for (Month month : Month.values()) {
        LocalDate firstDate = new LocalDate(year, month.getIndex(), 1);
        // Example: for February 2020, plusMonths(1) gives 2020-03-01 and minusDays(1) gives
        // 2020-02-29, so leap years are handled.
        LocalDate lastDate = firstDate.plusMonths(1).minusDays(1);

        // If we don't have data for the last day of the month, skip calculation
        // of sums for that month (e.g. if current year is not finished)
        if (this.m_RainMap.get(lastDate) == null) {
          // Only the last day is checked, so once it is present every earlier day of that month
          // must be present too; a gap makes get() return null, and unboxing it throws a
          // NullPointerException.
          continue;
        } else {
          double sum = 0;

          // Iterate over dates from first to last to get monthly sums and save
          // to month
          for (LocalDate curr = firstDate; !curr.isAfter(lastDate); curr = curr.plusDays(1)) {
            sum += this.m_RainMap.get(curr);
          }

          this.m_SumMap.get(month).put(year, sum);
          // The count always equals the number of years stored for that month in m_SumMap.
          this.m_YearCountMap.put(month, this.m_YearCountMap.get(month) + 1);
        }
      }
    }

    log.info("Calculating monthly normals...");

    this.m_NormalMap = Maps.newLinkedHashMap();

    for (Month month : Month.values()) {
      Map<Integer, Double> yearSumMap = this.m_SumMap.get(month);
      double sum = 0;

      // Calculate annual sum
      for (double val : yearSumMap.values()) {
        sum += val;
      }

      int count = this.m_YearCountMap.get(month);

      // A month with no complete year gets no normal, and the cluster loops below then fail when
      // they unbox the missing value, so every month needs at least one complete year.
      if (count > 0) {
        // Calculate annual average of sum
        double normal = sum / count;
        this.m_NormalMap.put(month, normal);
      }
    }

    log.info("RSM Normal Map: " + PrettyPrintUtil.prettyPrintMonthDouble(this.m_NormalMap));

    this.m_NormalPctMap = Maps.newLinkedHashMap();

    for (Month month : Month.values()) {
      Map<Month, Double> monthMap = Maps.newLinkedHashMap();

      double rainp2 = this.m_NormalMap.get(month.previous().previous());
      double rainp1 = this.m_NormalMap.get(month.previous());
      double rain0 = this.m_NormalMap.get(month);
      double rainn1 = this.m_NormalMap.get(month.next());
      double rainn2 = this.m_NormalMap.get(month.next().next());

      // The value is this month's share of the cluster starting two months earlier; with normals
      // 2, 3 and 5 it is 5 / 10 = 0.5. Each inner map is keyed by the first month of a cluster
      // that contains the month.
      double rain = rain0 / (rainp2 + rainp1 + rain0);

      monthMap.put(month.previous().previous(), rain);

      rain = rain0 / (rainp1 + rain0 + rainn1);

      monthMap.put(month.previous(), rain);

      rain = rain0 / (rain0 + rainn1 + rainn2);

      monthMap.put(month, rain);

      this.m_NormalPctMap.put(month, monthMap);
    }

    log.info("RSM Normal Pct Map: " + PrettyPrintUtil.prettyPrintMapMonthDouble(this.m_NormalPctMap));

    this.m_PctChangeMap = Maps.newLinkedHashMap();

    for (Month month : Month.values()) {
      double rain0 = this.m_NormalMap.get(month);
      double rainn1 = this.m_NormalMap.get(month.next());
      double rainn2 = this.m_NormalMap.get(month.next().next());

      double noaa = p_NoaaShiftMap.get(month);

      // The result equals noaa / (sum + noaa); with a cluster normal of 10 and a shift of 2 it is
      // 1 - 10/12 ≈ 0.167.
      double pctCh = 1.0 - ((rain0 + rainn1 + rainn2) / (rain0 + rainn1 + rainn2 + noaa));

      this.m_PctChangeMap.put(month, pctCh);
    }

    log.info("RSM Pct Change Map: " + PrettyPrintUtil.prettyPrintMonthDouble(this.m_PctChangeMap));

    this.m_NoaaExpandedForecastMap = Maps.newLinkedHashMap();

    for (Month month : Month.values()) {
      Map<Month, Double> monthMap = Maps.newLinkedHashMap();

      // Each month gets the shift values of the three clusters that contain it, keyed the same way
      // as m_NormalPctMap so that the two maps pair up below.
      monthMap.put(month.previous().previous(), p_NoaaShiftMap.get(month.previous().previous()));
      monthMap.put(month.previous(), p_NoaaShiftMap.get(month.previous()));
      monthMap.put(month, p_NoaaShiftMap.get(month));

      this.m_NoaaExpandedForecastMap.put(month, monthMap);
    }

    log.info("NOAA Expanded Map: "
        + PrettyPrintUtil.prettyPrintMapMonthDouble(this.m_NoaaExpandedForecastMap));

    this.m_RsmExpandedForecastMap = Maps.newLinkedHashMap();

    for (Month month : Month.values()) {
      Map<Month, Double> monthMap = Maps.newLinkedHashMap();

      double rainp2 = this.m_NormalMap.get(month.previous().previous());
      double rainp1 = this.m_NormalMap.get(month.previous());
      double rain0 = this.m_NormalMap.get(month);
      double rainn1 = this.m_NormalMap.get(month.next());
      double rainn2 = this.m_NormalMap.get(month.next().next());

      // Cluster normal plus NOAA shift, times this month's share; with normals 2, 3, 5, a shift of
      // 2 and a share of 0.5 this gives (10 + 2) * 0.5 = 6.
      double value =
          ((rainp2 + rainp1 + rain0 + this.m_NoaaExpandedForecastMap.get(month).get(
              month.previous().previous())) * this.m_NormalPctMap.get(month).get(
              month.previous().previous()));

      monthMap.put(month.previous().previous(), value);

      value =
          ((rainp1 + rain0 + rainn1 + this.m_NoaaExpandedForecastMap.get(month).get(
              month.previous())) * this.m_NormalPctMap.get(month).get(month.previous()));

      monthMap.put(month.previous(), value);

      value =
          ((rain0 + rainn1 + rainn2 + this.m_NoaaExpandedForecastMap.get(month).get(month)) * this.m_NormalPctMap
              .get(month).get(month));

      monthMap.put(month, value);

      this.m_RsmExpandedForecastMap.put(month, monthMap);
    }

    log.info("RSM Expanded Map: "
        + PrettyPrintUtil.prettyPrintMapMonthDouble(this.m_RsmExpandedForecastMap));

    Map<Integer, Double> minMap = Maps.newLinkedHashMap();
    Map<Integer, Double> maxMap = Maps.newLinkedHashMap();

    // Builds p_NumMonths + 3 bounds, because the reconciliation below reads index i + 2 for i up
    // to p_NumMonths.
    for (int i = 0; i < p_NumMonths + 3; i++) {
      Month m = p_StartMonth.plusMonths(i);
      Collection<Double> values = this.m_RsmExpandedForecastMap.get(m).values();

      double min = 0;
      double max = 0;

      // The zero-length array only fixes the element type for toArray. The values come back in
      // insertion order: index 0 is the cluster starting two months back, 1 the cluster starting
      // one month back, and 2 the cluster starting at this month.
      Double arr[] = new Double[0];

      // The branches are tested in order, so when p_NumMonths is 0 or 1 the earlier branch wins
      // over the p_NumMonths branches.
      if (i == 0) {
        // The first month uses 10% and 90% of the start month's NOAA cluster forecast instead of
        // the expanded values.
        min = .1 * p_NoaaForecastMap.get(p_StartMonth);
        max = .9 * p_NoaaForecastMap.get(p_StartMonth);
      } else if (i == 1) {
        // The second month only uses the clusters starting one month back and at this month,
        // skipping the cluster that would begin before the window.
        min = Math.min(values.toArray(arr)[1], values.toArray(arr)[2]);
        max = Math.max(values.toArray(arr)[1], values.toArray(arr)[2]);
      } else if (i == p_NumMonths) {
        // This month only uses the clusters starting two months back and one month back.
        min = Math.min(values.toArray(arr)[0], values.toArray(arr)[1]);
        max = Math.max(values.toArray(arr)[0], values.toArray(arr)[1]);
      } else if (i == p_NumMonths + 1) {
        // Falls back to 10% and 90% of the NOAA forecast for the cluster starting two months
        // earlier; index p_NumMonths + 2 reaches the last branch and uses all three values.
        min = .1 * p_NoaaForecastMap.get(p_StartMonth.plusMonths(i - 2));
        max = .9 * p_NoaaForecastMap.get(p_StartMonth.plusMonths(i - 2));
      } else {
        min = Collections.min(values);
        max = Collections.max(values);
      }

      minMap.put(i, min);
      maxMap.put(i, max);
    }

    log.info("Min map: "
        + PrettyPrintUtil.prettyPrintIntDouble(minMap, p_StartMonth));

    log.info("Max map: "
        + PrettyPrintUtil.prettyPrintIntDouble(maxMap, p_StartMonth));

    // Reconciled forecast map - NOAA forecast for each three month cluster,
    // clamped between the summed minimums and summed maximums of its months
    Map<Integer, Double> reconciledForecastMap = Maps.newLinkedHashMap();

    for (int i = 0; i < p_NumMonths + 1; i++) {
      Month m = p_StartMonth.plusMonths(i);

      // A month missing from p_NoaaForecastMap unboxes null and throws a NullPointerException.
      double forecastValue = p_NoaaForecastMap.get(m);

      // Set min and max for current forecast month
      double forecastMin = minMap.get(i) + minMap.get(i + 1) + minMap.get(i + 2);
      double forecastMax = maxMap.get(i) + maxMap.get(i + 1) + maxMap.get(i + 2);

      // The max is applied before the min, so if the summed minimum is above the summed maximum,
      // the maximum wins. Example: a forecast of 12 with bounds 4..10 becomes 10.
      forecastValue = Math.max(forecastValue, forecastMin);
      forecastValue = Math.min(forecastValue, forecastMax);

      reconciledForecastMap.put(i, forecastValue);
    }

    log.info("Reconciled forecast map: "
        + PrettyPrintUtil.prettyPrintIntDouble(reconciledForecastMap, p_StartMonth));

    // Initialize LP
    // variables: p_NumMonths + 2 monthly values m0, m1, ...

    int numCols = p_NumMonths + 2;

    // Starts with no rows; columns are numbered from 1, so column i + 1 holds month offset i.
    LpSolve lp = LpSolve.makeLp(0, numCols);

    lp.setVerbose(LpSolve.IMPORTANT);

    // Populate cols
    int[] cols = new int[numCols];

    for (int i = 0; i < numCols; i++) {
      cols[i] = i + 1;
    }

    // Populate objective function coefficients
    // min m0 + 2*m1 + 3*(m2 ... m(n-3)) + 2*m(n-2) + m(n-1)
    double[] row = new double[numCols];

    // lp_solve minimizes by default. With numCols of 3 the middle loop does not run, and the last
    // two assignments give weights 1, 2, 1.
    row[0] = 1;
    row[1] = 2;

    for (int i = 2; i < numCols - 2; i++) {
      row[i] = 3;
    }

    row[numCols - 2] = 2;
    row[numCols - 1] = 1;

    lp.setObjFnex(numCols, row, cols);

    // Populate constraints
    // sum of each three consecutive months = reconciled forecast value

    row[0] = 1;
    // The objective row array is reused; because setObjFnex ran first, overwriting it here does
    // not change the objective.
    row[1] = 1;
    row[2] = 1;

    for (int i = 3; i < numCols; i++) {
      row[i] = 0;
    }

    // Only p_NumMonths constraints are added, although reconciledForecastMap holds p_NumMonths + 1
    // values. Each rotation shifts the window right by one; with numCols 5 the rows are
    // [1,1,1,0,0], then [0,1,1,1,0], then [0,0,1,1,1].
    for (int i = 0; i < p_NumMonths; i++) {
      // Add constraint and ensuing rotation of constraints array horizontally
      lp.addConstraintex(numCols, row, cols, LpSolve.EQ, reconciledForecastMap.get(i));

      double last = row[row.length - 1];

      // arraycopy handles the overlapping ranges as if it copied through a temporary array, so the
      // shift right keeps every value.
      System.arraycopy(row, 0, row, 1, row.length - 1);

      row[0] = last;
    }

    // Column names
    for (int i = 0; i < numCols; i++) {
      String colName = p_StartMonth.plusMonths(i).getLabelShort();

      // Offsets beyond twelve months reuse the first two characters of the label plus "2", which
      // keeps column names distinct from the first year's; labels must be at least two characters
      // long.
      if (i > 11) {
        colName = colName.substring(0, 2) + "2";
      }

      lp.setColName(i + 1, colName);
    }

    // Row names
    for (int i = 0; i < p_NumMonths; i++) {
      lp.setRowName(i + 1, "Fcst_"
          + ThreeMonthCluster.getByIndex(p_StartMonth.plusMonths(i).getIndex()).name());
    }

    // LP name
    lp.setLpName(p_StartMonth.getLabel() + " " + p_OutputYear);

    // Solve model by widening bounds on variables while infeasible
    // Each pass moves a rotating index down from the end; columns from the
    // index on are widened by the modifier, earlier inner columns by one step
    // less, and the second column only once the modifier passes the threshold.
    // After each full pass the modifier grows by 1%, until it reaches 100%.

    int lpResult = -99;
    // The first pass moves currIndex from 3 to 2 with modifier 0, so the first solve uses the base
    // bounds unchanged.
    double modifier = 0;
    double modAmt = .01;
    double modThreshold = .15;
    double modMax = 1;

    int startIndex = 2;
    int endIndex = numCols - 1;
    // startIndex and the ring loops are zero-based, but setBounds(startIndex, ...) is one-based,
    // so it addresses the second column. The first and last columns are never widened.
    int currIndex = 3;

    int iterCnt = -1;

    boolean quit = false;

    do {
      iterCnt++;

      // Example with numCols 6: each pass moves currIndex through 4, 3 and 2. Zero-based columns
      // from currIndex to 4 get the full modifier and columns 2 up to currIndex get one step less;
      // after the pass the modifier rises by 0.01.
      if (currIndex == startIndex) {
        // One pass through bounds so increase adjustment value. With three columns endIndex is
        // startIndex, so the pass restarts one above it and holds a single solve.
        currIndex = Math.max(endIndex, startIndex + 1);

        modifier = modifier + (modAmt);
      }

      currIndex--;

      // The quit flag is set before solve, so the final widened bounds still get one solve before
      // the loop ends.
      if (modifier >= 1 && currIndex == startIndex) {
        quit = true;
      }

      // Set "base" bounds, min and max
      for (int i = 0; i < numCols; i++) {
        // The base bounds are reset on every pass, so getLowbo and getUpbo below read unwidened
        // values and the widening never compounds across passes.
        lp.setBounds(i + 1, minMap.get(i), maxMap.get(i));
      }

      // Modify bounds by a rotating index lower and upper bounds
      // Adjust fixed boundary values
      if (modifier > modThreshold) {
        lp.setBounds(
            startIndex,
            (lp.getLowbo(startIndex) * (1 - (modifier - modThreshold))),
            (lp.getUpbo(startIndex) * (1 + (modifier - modThreshold))));
      }

      // Shift first ring in complementary fashion
      for (int i = startIndex; i < currIndex; i++) {
        lp.setBounds(i + 1, (lp.getLowbo(i + 1) * (1 - (modifier - modAmt))),
            (lp.getUpbo(i + 1) * (1 + (modifier - modAmt))));
      }

      // Shift second ring in complementary fashion
      for (int i = currIndex; i < endIndex; i++) {
        lp.setBounds(i + 1, (lp.getLowbo(i + 1) * (1 - (modifier))),
            (lp.getUpbo(i + 1) * (1 + (modifier))));
      }

      // Make sure not to set a negative lower bound
      for (int i = 0; i < numCols; i++) {
        // Zero is the floor because a base minimum derived from a negative NOAA shift can be below
        // zero.
        if (lp.getLowbo(i + 1) < 0) {
          lp.setLowbo(i + 1, 0);
        }
      }

      lpResult = lp.solve();
    } while (lpResult != LpSolve.OPTIMAL && !quit);

    log.info("LP Solver: bounds modifier = " + Constants.DF2.format(modifier)
        + ", current index = " + currIndex + ", result = " + lpResult);
    lp.printLp();
    log.info("LP Iteration Count: " + iterCnt);

    // Reproduces, in whole percentages and zero-based columns, the widening used in the last pass,
    // matching the ring loops and the startIndex rule.
    long[] boundsMods = new long[numCols];

    for (int i = 0; i < numCols; i++) {
      if (i >= currIndex && i < endIndex) {
        boundsMods[i] = Math.round(modifier * 100);
      } else if (i > startIndex - 1 && i < currIndex) {
        boundsMods[i] = Math.round((modifier - modAmt) * 100);
      } else if (i == startIndex - 1 && modifier > modThreshold) {
        boundsMods[i] = Math.round((modifier - modThreshold) * 100);
      } else {
        boundsMods[i] = 0;
      }
    }

    log.info("LP Final Bounds Mod Pct: " + Arrays.toString(boundsMods));

    if (lpResult != LpSolve.OPTIMAL) {
      // Values are still read below even when the solve did not reach OPTIMAL; the model only
      // records the count.
      p_Model.incrementUnsolvedModelCount();
    }

    double finalVars[] = new double[numCols];

    lp.getVariables(finalVars);

    this.m_FinalForecastMap = Maps.newLinkedHashMap();

    // Only the first p_NumMonths + 1 variables are kept; the last LP column is dropped.
    for (int i = 0; i < p_NumMonths + 1; i++) {
      Month m = p_StartMonth.plusMonths(i);

      this.m_FinalForecastMap.put(m, finalVars[i]);
    }

    log.info("LP Final Forecast Map: " + PrettyPrintUtil.prettyPrintMonthDouble(m_FinalForecastMap));

    // Frees the native model, so it must stay after getVariables.
    lp.deleteLp();
  }

  public double getFinalForecast(Month p_Month) {
    checkNotNull(p_Month);
    // Months outside the forecast window throw IllegalArgumentException.
    checkArgument(this.m_FinalForecastMap.containsKey(p_Month));

    return this.m_FinalForecastMap.get(p_Month);
  }

  public double getNormal(Month p_Month) {
    checkNotNull(p_Month);
    // Months that never had a complete year throw IllegalArgumentException.
    checkArgument(this.m_NormalMap.containsKey(p_Month));

    return this.m_NormalMap.get(p_Month);
  }

  public ImmutableMap<Month, Double> getNormalMap() {
    // copyOf copies only the top level; the inner maps of the nested getters below are still the
    // stored instances.
    return ImmutableMap.copyOf(this.m_NormalMap);
  }

  public ImmutableMap<Month, Map<Month, Double>> getRainForecastMap() {
    return ImmutableMap.copyOf(this.m_RsmExpandedForecastMap);
  }

  public ImmutableMap<Month, Double> getRainForecastMap(Month p_Month) {
    // A month with no entry makes copyOf receive null and throw a NullPointerException.
    return ImmutableMap.copyOf(this.m_RsmExpandedForecastMap.get(p_Month));
  }

  public ImmutableMap<LocalDate, Double> getRainMap() {
    return ImmutableMap.copyOf(this.m_RainMap);
  }

  /**
   * Returns each year's deviation from the month's normal; a sum of 120 against a normal of 100
   * gives 20.
   */
  public Map<Integer, Double> getShifts(Month p_Month) {
    checkNotNull(p_Month);
    checkArgument(this.m_SumMap.containsKey(p_Month));

    double normal = getNormal(p_Month);

    // Works on a copy, so subtracting the normal leaves m_SumMap unchanged.
    Map<Integer, Double> shiftMap = Maps.newLinkedHashMap(this.m_SumMap.get(p_Month));

    for (Map.Entry<Integer, Double> entry : shiftMap.entrySet()) {
      entry.setValue(entry.getValue() - normal);
    }

    return shiftMap;
  }

  public ImmutableMap<Month, Map<Integer, Double>> getSumMap() {
    return ImmutableMap.copyOf(this.m_SumMap);
  }

  public Map<Integer, Double> getSums(Month p_Month) {
    checkNotNull(p_Month);
    checkArgument(this.m_SumMap.containsKey(p_Month));

    // Returns the stored map itself, so changes made through it also show in getShifts and
    // getSumMap.
    return this.m_SumMap.get(p_Month);
  }

  public ImmutableMap<Month, Integer> getYearCountMap() {
    return ImmutableMap.copyOf(this.m_YearCountMap);
  }

  @Override
  public String toString() {
    // Only the sum and normal maps are printed.
    StringBuilder result = new StringBuilder();

    result.append(Constants.NEW_LINE + getClass().getName() + "{" + Constants.NEW_LINE);

    result.append(" Sum map: " + Constants.JOINER.join(this.m_SumMap) + Constants.NEW_LINE);

    result.append(" Normal map: " + Constants.JOINER.join(this.m_NormalMap) + Constants.NEW_LINE);

    result.append("}");

    return result.toString();
  }
}
