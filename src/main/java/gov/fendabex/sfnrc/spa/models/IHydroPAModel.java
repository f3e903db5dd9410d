/*
 * Contract shared by presenters and computations for reading and changing the HydroPA data.
 * Collections are replaced as a whole through setters or grown one entry at a time through the add
 * methods. Files are keyed by type, with CSV and NetCDF overloads. In HydroPAModel, getters return
 * immutable snapshots and getFile never returns null.
 */
package gov.fendabex.sfnrc.spa.models;

import gov.fendabex.sfnrc.spa.constants.Month;
import gov.fendabex.sfnrc.spa.constants.RCAT;
import gov.fendabex.sfnrc.spa.constants.RainClass;
import gov.fendabex.sfnrc.spa.constants.SpaCsvFileType;
import gov.fendabex.sfnrc.spa.constants.SpaNcFileType;
import gov.fendabex.sfnrc.spa.util.Cell;
import gov.fendabex.sfnrc.spa.util.Gage;
import gov.usgs.jem.internal.model.interfaces.IModel;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.joda.time.DateTime;

/**
 * This is the model for all the HydroPA data.  It provides getter methods for all the
 * data that is held by the model as well as fires PropertyChangeEvents when child data
 * is modified.
 */
public interface IHydroPAModel extends IModel
{
    /**
     * One best-fit year per date; adding the same date again replaces its year.
     */
    void addToBestFitYearMap(DateTime p_Date, Integer p_Year);

    void addToRcatMap(DateTime p_Date, RainClass p_RainClass);

    Map<Gage, Map<Integer, Cell>> getAnnualGageCellMap();

    Map<DateTime, Integer> getBestFitYearMap();

    int getBiweekCount();

	/**
	 * In HydroPAModel an unset type returns, and stores, an empty file rather than null.
	 */
	SpaCsvFile getFile(SpaCsvFileType p_Type);

	SpaNcFile getFile(SpaNcFileType p_Type);

    List<Gage> getGages();

    List<DateTime> getInputDates();

    Map<Month, Double> getNoaaForecastMap();

    Map<Month, Double> getNoaaShiftMap();

    Map<Gage, Cell> getOneDayGageCellMap();

    /**
     * Empty until an output start date has been set.
     */
    Optional<DateTime> getOutputDateStart();

	RCAT getRcat();

	Map<DateTime, RainClass> getRcatMap();

    Map<Integer, Double> getRmseMap();

    int getRsmEndYear();

    int getRsmStartYear();

    int getUnsolvedModelCount();

    /**
     * Adds one to the count read by getUnsolvedModelCount.
     */
    void incrementUnsolvedModelCount();

    void setAnnualGageCellMap(Map<Gage, Map<Integer, Cell>> p_AnnualGageCellMap);

    void setBiweekCount(int p_Count);

    void setFile(SpaCsvFileType p_Type, SpaCsvFile p_File);

	void setFile(SpaNcFileType p_Type, SpaNcFile p_File);

	void setGages(List<Gage> p_Gages);

	/**
	 * Listeners receive DATES_CHANGED after the list is replaced.
	 */
	void setInputDates(List<DateTime> p_Dates);

    void setNoaaForecastMap(Map<Month, Double> p_NoaaForecastMap);

    void setNoaaShiftMap(Map<Month, Double> p_NoaaShiftMap);

    void setOneDayGageCellMap(Map<Gage, Cell> p_OneDayGageCellMap);

    void setOutputDateStart(DateTime p_Date);

	void setRmseMap(Map<Integer, Double> p_RmseMap);

	/**
	 * The array must hold exactly two values: start year, then end year.
	 */
	void setRsmYears(int[] p_Years);
}
