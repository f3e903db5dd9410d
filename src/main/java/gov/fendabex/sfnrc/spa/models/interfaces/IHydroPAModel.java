/*
 * Declares the state a model keeps between steps: NetCDF datasets, filenames, grids and variable
 * names, each keyed by a HydroPAViewEvents value. It also holds the date lists, gage-to-cell
 * mappings, monthly and yearly shift maps, batch-mode paths, run counters and one NetCDF output
 * writer. Getters mostly return Guava immutable collections while setters take plain Map and List,
 * so callers change the model only through the setters and the add and increment methods. The
 * output writer is obtained through its own create and open methods, read back by getOutputWriter
 * and released by closeOutputWriter.
 */
package gov.fendabex.sfnrc.spa.models.interfaces;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import gov.fendabex.sfnrc.spa.constants.Month;
import gov.fendabex.sfnrc.spa.constants.RCAT;
import gov.fendabex.sfnrc.spa.constants.RainClass;
import gov.fendabex.sfnrc.spa.models.RsmRainfallModel;
import gov.fendabex.sfnrc.spa.util.Cell;
import gov.fendabex.sfnrc.spa.util.Gage;
import gov.fendabex.sfnrc.spa.util.Grid;
import gov.fendabex.sfnrc.spa.views.events.HydroPAViewEvents;
import gov.usgs.jem.internal.model.interfaces.IModel;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;

import ucar.nc2.NetcdfFileWriter;
import ucar.nc2.dataset.NetcdfDataset;

public interface IHydroPAModel extends IModel {

    /**
     * Adds one date entry to the map that getBestFitYearMap returns; the interface has no setter
     * for that map, so it is built only through this method.
     */
    public void addToBestFitYearMap(DateTime date,
                                    Integer year);

    /**
     * Single-date counterpart of setRcatMap; the entry shows up in getRcatMap.
     */
    public void addToRcatMap(DateTime date,
                             RainClass rainClass);

    public void closeAllDatasets();

    public void closeOutputWriter();

    public ImmutableMap<Gage, Map<Integer, Cell>> getAnnualGageCellMap();

    public boolean getBatch();

    public String getBatchEdenInputPath();

    public String getBatchNoaaInputPath();

    public String getBatchOutputPath();

    public ImmutableMap<DateTime, Integer> getBestFitYearMap();

    /**
     * The dataset, filename, grid and variable-name accessors all take the same HydroPAViewEvents
     * key, so one event value selects a matching set of all four.
     */
    public NetcdfDataset getDataset(HydroPAViewEvents viewEvent);

    public ImmutableList<DateTime> getDates();

    public DateTime getDateToStartWriting();

    public String getFilename(HydroPAViewEvents viewEvent);

    public DateTime getFirstOutputDate();

    public ImmutableList<Gage> getGages();

    public Grid getGrid(HydroPAViewEvents viewEvent);

    public Month getMonth();

    public ImmutableList<DateTime> getNoaaDates();

    public ImmutableMap<Month, Double> getNoaaForecastMap();

    public ImmutableMap<Month, Double> getNoaaShiftMap();

    public ImmutableMap<Gage, Cell> getOneDayGageCellMap();

    public NetcdfFileWriter getOutputWriter();

    public RCAT getRcat();

    public ImmutableMap<DateTime, RainClass> getRcatMap();

    /**
     * Unlike the other map getters, this returns a plain Map, not an ImmutableMap.
     */
    public Map<Integer, Double> getRmseMap();

    public int getRsmEndYear();

    public RsmRainfallModel getRsmRain();

    public ImmutableMap<Integer, Double> getRsmShiftMap();

    public int getRsmStartYear();

    public int getRunCount();

    public DateTime getStartTime();

    public int getUnsolvedModelCount();

    public String getVarName(HydroPAViewEvents viewEvent);

    public void incrementUnsolvedModelCount();

    /**
     * Both writer methods declare IOException and NullPointerException, so callers must handle
     * either.
     */
    public NetcdfFileWriter newOutputWriter() throws IOException, NullPointerException;

    public NetcdfFileWriter openOutputWriter() throws IOException, NullPointerException;

    public void setAnnualGageCellMap(Map<Gage, Map<Integer, Cell>> annualGageCellMap);

    public void setBatchEnabled(boolean batchEnabled);

    public void setDataset(HydroPAViewEvents viewEvent,
                           NetcdfDataset newDataset);

    public void setDates(List<DateTime> dates,
                         DateTime startDate,
                         DateTime endDate);

    public void setDateToStartWriting(DateTime dateToStartWriting);

    public void setFilename(HydroPAViewEvents viewEvent,
                            String newFilename);

    public void setFirstOutputDate(DateTime firstOutputDate);

    public void setGages(List<Gage> gages);

    public void setGrid(HydroPAViewEvents viewEvent,
                        Grid newGrid);

    public void setMonth(Month month);

    public void setNoaaDates(List<DateTime> noaaDates);

    public void setNoaaForecastMap(Map<Month, Double> noaaForecastMap);

    public void setNoaaShiftMap(Map<Month, Double> noaaShiftMap);

    public void setOneDayGageCellMap(Map<Gage, Cell> oneDayGageCellMap);

    public void setRcat(RCAT rcat);

    public void setRcatMap(Map<DateTime, RainClass> rcatMap);

    public void setRmseMap(Map<Integer, Double> rmseMap);

    public void setRsmRain(RsmRainfallModel rsmRain);

    public void setRsmShiftMap(Map<Integer, Double> rsmShiftMap);

    /**
     * Takes the years as one array, while reads go through getRsmStartYear and getRsmEndYear.
     */
    public void setRsmYears(int[] rsmYears);

    public void setStartTime(DateTime startTime);

}
