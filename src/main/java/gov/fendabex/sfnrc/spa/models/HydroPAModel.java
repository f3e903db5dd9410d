/*
 * Holds all the state the HydroPA screens and computations share: input dates, gages, CSV and
 * NetCDF file descriptors, NOAA monthly maps, RSM year range, rain classes, fit results and
 * counters. Setters replace their collection wholesale or add one entry. Getters return Guava
 * immutable snapshots, so later changes to the model do not show in a copy already handed out.
 * Only the input dates and the gage and rain files fire property changes to listeners.
 * validateModel is the gate that checks the minimum inputs are present before the data is used.
 */
package gov.fendabex.sfnrc.spa.models;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import gov.fendabex.sfnrc.spa.constants.Month;
import gov.fendabex.sfnrc.spa.constants.RCAT;
import gov.fendabex.sfnrc.spa.constants.RainClass;
import gov.fendabex.sfnrc.spa.constants.SpaCsvFileType;
import gov.fendabex.sfnrc.spa.constants.SpaNcFileType;
import gov.fendabex.sfnrc.spa.events.HydroPAModelEvents;
import gov.fendabex.sfnrc.spa.util.Cell;
import gov.fendabex.sfnrc.spa.util.Gage;
import gov.usgs.jem.internal.model.classes.AbstractModel;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import org.joda.time.DateTime;

/**
 * This class is the model for the HydroPA UI data.
 */
class HydroPAModel extends AbstractModel implements IHydroPAModel
{
    /**
     * Linked maps below keep insertion order, so their snapshots iterate in the order entries were
     * added. The NOAA and file maps are plain hash maps with no defined order.
     */
    private final List<DateTime> m_Dates;
    private final List<Gage> m_Gages;
    private final Map<SpaNcFileType, SpaNcFile> m_NetCDFFiles;
    private final Map<SpaCsvFileType, SpaCsvFile> m_CsvFiles;

    private final Map<Month,Double> m_NoaaForecastMap;
    private final Map<Month,Double> m_NoaaShiftMap;
    private int m_RsmStartYear;
    private int m_RsmEndYear;
    private final Map<DateTime, RainClass> m_RCATMap;
    /**
     * Created once and returned as the same instance, never copied.
     */
    private final RCAT m_RCAT;
    private final Map<Integer, Double> m_RmseMap;
    private final Map<Gage, Map<Integer, Cell>> m_AnnualGageCellMap;
    private final Map<Gage, Cell> m_OneDayGageCellMap;
    private final Map<DateTime, Integer> m_BestFitYearMap;
    private int m_BiweekCount;
    private DateTime m_OutputDateStart;
    /**
     * Counts calls to incrementUnsolvedModelCount; nothing in this class resets it.
     */
    private int m_UnsolvedModelCnt;

    HydroPAModel()
	{
		this.m_Dates = Lists.newArrayList();
		this.m_Gages = Lists.newArrayList();
		this.m_NoaaForecastMap = Maps.newHashMap();
		this.m_NoaaShiftMap = Maps.newHashMap();
		this.m_AnnualGageCellMap = Maps.newLinkedHashMap();
		this.m_RmseMap = Maps.newLinkedHashMap();
		this.m_OneDayGageCellMap = Maps.newLinkedHashMap();
		this.m_BestFitYearMap = Maps.newLinkedHashMap();
		this.m_RCATMap = Maps.newLinkedHashMap();
		this.m_RCAT = new RCAT();
		this.m_UnsolvedModelCnt = 0;
		this.m_BiweekCount = 0;
		this.m_NetCDFFiles = Maps.newHashMap();
		this.m_CsvFiles = Maps.newHashMap();
	}

    @Override
	public void addToBestFitYearMap(DateTime p_Date, Integer p_Year)
	{
		Objects.requireNonNull(p_Date);
		Objects.requireNonNull(p_Year);

		// A repeated date replaces the year but keeps that date's original position in iteration
		// order.
		m_BestFitYearMap.put(p_Date, p_Year);
	}

	@Override
	public void addToRcatMap(DateTime p_Date, RainClass p_RainClass)
	{
		Objects.requireNonNull(p_Date);
		Objects.requireNonNull(p_RainClass);

		m_RCATMap.put(p_Date, p_RainClass);
	}

	@Override
	public ImmutableMap<Gage, Map<Integer, Cell>> getAnnualGageCellMap()
	{
		// Only the outer map is copied; the inner per-gage maps are the same objects held by the
		// model. ImmutableMap.copyOf throws if any key or value is null.
		return ImmutableMap.copyOf(m_AnnualGageCellMap);
	}

	@Override
	public ImmutableMap<DateTime, Integer> getBestFitYearMap()
	{
		return ImmutableMap.copyOf(m_BestFitYearMap);
	}

	@Override
	public int getBiweekCount()
	{
		return m_BiweekCount;
	}

	@Override
	public SpaCsvFile getFile(SpaCsvFileType p_Type)
	{
		// Never returns null. An unknown type gets an empty file stored and returned, so even a
		// plain read adds an entry, and this fires no event.
		return m_CsvFiles.computeIfAbsent(Objects.requireNonNull(p_Type), key ->SpaCsvFile.builder().build());
	}

	@Override
	public SpaNcFile getFile(SpaNcFileType p_Type)
	{
		return m_NetCDFFiles.computeIfAbsent(Objects.requireNonNull(p_Type), key -> SpaNcFile.builder().build());
	}

	@Override
	public ImmutableList<Gage> getGages()
	{
		return ImmutableList.copyOf(m_Gages);
	}

	@Override
	public ImmutableList<DateTime> getInputDates()
	{
		return ImmutableList.copyOf(m_Dates);
	}

	@Override
	public ImmutableMap<Month, Double> getNoaaForecastMap()
	{
		return ImmutableMap.copyOf(m_NoaaForecastMap);
	}

	@Override
	public ImmutableMap<Month, Double> getNoaaShiftMap()
	{
		return ImmutableMap.copyOf(m_NoaaShiftMap);
	}

	@Override
	public ImmutableMap<Gage, Cell> getOneDayGageCellMap()
	{
		return ImmutableMap.copyOf(m_OneDayGageCellMap);
	}

	@Override
	public Optional<DateTime> getOutputDateStart()
	{
		// Empty only until setOutputDateStart is first called, since that setter rejects null.
		return Optional.ofNullable(m_OutputDateStart);
	}

    @Override
	public RCAT getRcat()
	{
		return m_RCAT;
	}

    @Override
	public ImmutableMap<DateTime, RainClass> getRcatMap()
	{
		return ImmutableMap.copyOf(m_RCATMap);
	}

	@Override
	public ImmutableMap<Integer, Double> getRmseMap()
	{
		return ImmutableMap.copyOf(m_RmseMap);
	}

	@Override
	public int getRsmEndYear()
	{
		return m_RsmEndYear;
	}

	@Override
	public int getRsmStartYear()
	{
		return m_RsmStartYear;
	}

	@Override
	public int getUnsolvedModelCount()
	{
		return m_UnsolvedModelCnt;
	}

	@Override
	public void incrementUnsolvedModelCount()
	{
		// Not guarded against concurrent callers.
		++m_UnsolvedModelCnt;
	}

	@Override
	public void setAnnualGageCellMap(Map<Gage, Map<Integer, Cell>> p_AnnualGageCellMap)
	{
		Objects.requireNonNull(p_AnnualGageCellMap);

		// Clearing before putAll makes this a full replacement. Passing an empty map empties the
		// model's map.
		m_AnnualGageCellMap.clear();
		m_AnnualGageCellMap.putAll(p_AnnualGageCellMap);
	}

	@Override
	public void setBiweekCount(int p_Count)
	{
		m_BiweekCount = p_Count;
	}

	@Override
	public void setFile(SpaCsvFileType p_Type, SpaCsvFile p_File)
	{
		m_CsvFiles.put(Objects.requireNonNull(p_Type), Objects.requireNonNull(p_File));
		log.info(String.format("%s=%s", p_Type, p_File));

		// Only the gage and rain files notify listeners; every other CSV type is stored silently.
		switch(p_Type)
		{
			case GAGE_FILE:
				firePropertyChange(HydroPAModelEvents.SET_GAGE_FILE_TEXT);
				break;
			case RAIN_FILE:
	    		firePropertyChange(HydroPAModelEvents.SET_RAIN_FILE_TEXT);
	    		break;
	    	default:
	    		// do nothing
		}
	}

	@Override
	public void setFile(SpaNcFileType p_Type, SpaNcFile p_File)
	{
		// Unlike the CSV overload, no property change is fired for NetCDF files.
		m_NetCDFFiles.put(Objects.requireNonNull(p_Type), Objects.requireNonNull(p_File));
		log.info(String.format("%s=%s", p_Type, p_File));
	}

	@Override
	public void setGages(List<Gage> p_Gages)
	{
		Objects.requireNonNull(p_Gages);

		m_Gages.clear();
		m_Gages.addAll(p_Gages);
	}

	@Override
	public void setInputDates(List<DateTime> p_Dates)
	{
		Preconditions.checkNotNull(p_Dates);

		m_Dates.clear();
		m_Dates.addAll(p_Dates);

		// Notify listeners of the change
    	firePropertyChange(HydroPAModelEvents.DATES_CHANGED);
	}

	@Override
	public void setNoaaForecastMap(Map<Month, Double> p_NoaaForecastMap)
	{
		Objects.requireNonNull(p_NoaaForecastMap);

		m_NoaaForecastMap.clear();
		m_NoaaForecastMap.putAll(p_NoaaForecastMap);
	}

	@Override
	public void setNoaaShiftMap(Map<Month, Double> p_NoaaShiftMap)
	{
		Objects.requireNonNull(p_NoaaShiftMap);

		m_NoaaShiftMap.clear();
		m_NoaaShiftMap.putAll(p_NoaaShiftMap);
	}

	@Override
	public void setOneDayGageCellMap(Map<Gage, Cell> p_OneDayGageCellMap)
	{
		Objects.requireNonNull(p_OneDayGageCellMap);

		m_OneDayGageCellMap.clear();
		m_OneDayGageCellMap.putAll(p_OneDayGageCellMap);
	}

	@Override
	public void setOutputDateStart(DateTime p_Date)
	{
		Objects.requireNonNull(p_Date);

		m_OutputDateStart = p_Date;
	}

	@Override
	public void setRmseMap(Map<Integer,Double> p_RmseMap)
	{
		Objects.requireNonNull(p_RmseMap);

		m_RmseMap.clear();
		m_RmseMap.putAll(p_RmseMap);
	}

	@Override
	public void setRsmYears(int[] p_Years)
	{
		Objects.requireNonNull(p_Years);
		// Expects exactly [start, end]; for example {1965, 2005} sets start 1965 and end 2005. Any
		// other length throws IllegalArgumentException, and the two years are not checked against
		// each other.
		Preconditions.checkArgument(p_Years.length == 2);

		m_RsmStartYear = p_Years[0];
		m_RsmEndYear = p_Years[1];
	}

	@Override
	public void validateModel() throws Exception
	{
		// verify bare minimum values are present
    	Preconditions.checkState(m_Dates.size() > 0);
    	Preconditions.checkNotNull(m_OutputDateStart);
    	// The default of 14 from HydroPAModels passes; 27 or -1 would fail.
    	Preconditions.checkState(m_BiweekCount >= 0 && m_BiweekCount <= 26, "Biweek count must be at least 0 and at most 26");

    	// verify files
    	for (SpaCsvFileType type : Arrays.asList(SpaCsvFileType.GAGE_FILE, SpaCsvFileType.RAIN_FILE, SpaCsvFileType.NOAA_FILE))
		{
			// getFile creates an empty entry for a missing type, so an unset file fails here as
			// "Missing <type>" rather than as a null.
			Preconditions.checkState(getFile(type).getFilePath().isPresent(), "Missing %s", type);
		}

    	for (SpaNcFileType type : Arrays.asList(SpaNcFileType.ANALOGS_FILE, SpaNcFileType.INITIAL_STAGE_FILE))
		{
			Preconditions.checkState(getFile(type).getFilePath().isPresent(), "Missing %s", type);
		}
	}
}
