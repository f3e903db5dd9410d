/*
 * Scores how well each candidate year's simulated stages match observed stages at a set of gages,
 * then trims and orders the candidates. twoLayerRMSE computes one root-mean-square difference per
 * year. It then runs the result through limitByMonth, sortByValue and limitByValue in that order.
 * limitByValue stops at the first value above its threshold, so on the ascending map it drops
 * exactly the values above it. The returned map lists the kept years from lowest to highest RMSE.
 */
package gov.fendabex.sfnrc.spa.util;

import com.google.common.base.Functions;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSortedMap;
import com.google.common.collect.Maps;
import com.google.common.collect.Ordering;

import gov.fendabex.sfnrc.spa.constants.Constants;
import gov.fendabex.sfnrc.spa.constants.Month;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Various types of math a SPA model may perform.
 */
public final class MathUtil
{
	private static final Logger log = Logger.getLogger(MathUtil.class);

	/**
	 * Limit (cull) a map of values based on the date. For example, August 2015 is not a relevant entry and must be
	 * excepted.
	 * 
	 * @param p_Map
	 *            The (unsorted) map to limit.
	 * @param p_Month
	 *            The month to use.
	 * @return A map with all excepted values removed.
	 */
	public static Map<Integer, Double> limitByMonth(Map<Integer, Double> p_Map, Month p_Month)
	{
		// An empty map is returned as the same instance, not a copy.
		if (p_Map.size() <= 0)
		{
			return p_Map;
		}

		// Exclusions depend only on the month passed in: July drops years 2004 and 2015, August
		// 2015 and September 2006. Other months keep every year.
		final Map<Month, List<Integer>> restrictedMonths = Maps.newHashMap();
		restrictedMonths.put(Month.AUGUST, ImmutableList.of(2015));
		restrictedMonths.put(Month.JULY, ImmutableList.of(2004, 2015));
		restrictedMonths.put(Month.SEPTEMBER, ImmutableList.of(2006));

		final Map<Integer, Double> limitedMap = Maps.newLinkedHashMap();

		// Survivors go into a new LinkedHashMap, so input order is kept and the input map is not
		// modified.
		for (final Iterator<Integer> it = p_Map.keySet().iterator(); it.hasNext();)
		{
			final int key = it.next();
			final double val = p_Map.get(key);

			if (restrictedMonths.containsKey(p_Month))
			{
				if (!(restrictedMonths.get(p_Month).contains(key)))
				{
					limitedMap.put(key, val);
				}
			}
			else
			{
				limitedMap.put(key, val);
			}
		}

		return limitedMap;
	}

	/**
	 * Limit (cull) a map of values based on a entry threshold value. The first entry is always kept. Once the first
	 * following map entry that exceeds this threshold value is found, no more entries will be analyzed. This relies on
	 * the fact that an input map trends so an item that initially surpass some threshold will probably not drop back
	 * below it.
	 * 
	 * @param p_Map
	 *            The map to limit.
	 * @param p_Threshold
	 *            The value threshold that entries must not exceed.
	 * @return A map with all excepted values removed.
	 */
	public static Map<Integer, Double> limitByValue(Map<Integer, Double> p_Map, double p_Threshold)
	{
		if (p_Map.size() <= 0)
		{
			return p_Map;
		}

		final Map<Integer, Double> limitedMap = Maps.newLinkedHashMap();

		// Add first entry.
		limitedMap.put(p_Map.keySet().iterator().next(), p_Map.get(p_Map.keySet().iterator().next()));

		final Iterator<Integer> it = p_Map.keySet().iterator();

		// Skip the first entry, it has already been added.
		it.next();

		while (it.hasNext())
		{
			final int key = it.next();
			final double val = p_Map.get(key);

			// Stops at the first value above the threshold, even if later ones are lower: 1.2,
			// 3.4, 9.0, 2.0 with threshold 5 keep only 1.2 and 3.4. A value equal to the threshold
			// is kept.
			if (val > p_Threshold)
			{
				return limitedMap;
			}
			else
			{
				limitedMap.put(key, val);
			}
		}

		return limitedMap;
	}

	/**
	 * Attempt to sort a map by value. Keys may not be duplicated. Map will be sorted in natural order.
	 * 
	 * @param p_Map
	 *            The map to sort.
	 * @return An immutable sorted map.
	 */
	public static <K, V extends Comparable<? super V>> Map<K, V> sortByValue(Map<K, V> p_Map)
	{
		return sortByValue(p_Map, p_Map.size());
	}

	/**
	 * Attempt to sort a map by value. Keys may not be duplicated. Map will be sorted in natural order. The map will
	 * end up being a subset of the parameter map if the {@code p_NumEntries} argument is smaller than the map size.
	 * 
	 * @param p_Map
	 *            The map to sort.
	 * @param p_NumEntries
	 *            The number of entries that the subset map will contain.
	 * @return An immutable sorted map.
	 */
	public static <K, V extends Comparable<? super V>> Map<K, V> sortByValue(Map<K, V> p_Map, int p_NumEntries)
	{
		// Keys are compared by their mapped values; keys with equal values keep the order of the
		// given map, so that copyOf does not take them for one key.
		final Ordering<K> valueComparator = Ordering.natural().onResultOf(Functions.forMap(p_Map))
			.compound(Ordering.explicit(ImmutableList.copyOf(p_Map.keySet())));
		final ImmutableSortedMap<K, V> sortedMap = ImmutableSortedMap.copyOf(p_Map, valueComparator);

		if (p_NumEntries >= sortedMap.size())
		{
			return sortedMap;
		}

		// headMap excludes the key at position p_NumEntries, so exactly the first p_NumEntries
		// entries remain: 5 entries and p_NumEntries 3 keep positions 0 to 2.
		return sortedMap.headMap(sortedMap.keySet().asList().get(p_NumEntries));
	}

	/**
	 * Given a map of a gage's prediction, calculate the root-mean-squared deviations between the observed and SPA
	 * (simulated) values for each year, then limit and sort the result.
	 * 
	 * @param p_SampleMap
	 *            The samples for a method to analyze.
	 * @param p_PredictionsMap
	 *            All the simulations to use for comparison.
	 * @param p_Month
	 *            The month used to exclude restricted years.
	 * @return Map<k, v> where key = year to simulate, v = RMSE
	 */
	public static Map<Integer, Double> twoLayerRMSE(Map<Gage, Cell> p_SampleMap,
		Map<Gage, Map<Integer, Cell>> p_PredictionsMap, Month p_Month) throws NullPointerException, IllegalArgumentException
	{
		Preconditions.checkNotNull(p_SampleMap);
		Preconditions.checkNotNull(p_PredictionsMap);
		Preconditions.checkNotNull(p_PredictionsMap.entrySet());
		Preconditions.checkArgument(p_SampleMap.size() > 0);
		Preconditions.checkArgument(p_PredictionsMap.size() > 0);
		Preconditions.checkArgument(p_PredictionsMap.entrySet().size() > 0);

		// The first sample cell and the first cell of the first gage's predictions fix the day
		// count. That gage's years become the candidates, so every sampled gage needs a prediction
		// for each of those years.
		final Cell sampleCell = (Cell) p_SampleMap.values().toArray()[0];
		final Map<Integer, Cell> prediction = (Map<Integer, Cell>) p_PredictionsMap.values().toArray()[0];
		final Cell predictionCell = (Cell) prediction.values().toArray()[0];

		Preconditions.checkArgument(sampleCell.getStages().size() == predictionCell.getStages().size());

		Map<Integer, Double> result = Maps.newLinkedHashMap();
		final Integer[] years = prediction.keySet().toArray(new Integer[prediction.keySet().size()]);
		final int numDays = sampleCell.getStages().size();
		final int numGages = p_SampleMap.size();
		double rmse;
		double diff;

		for (final int year : years)
		{
			rmse = 0D;
			diff = 0D;

			for (int d = 0; d < numDays; d++)
			{
				for (final Map.Entry<Gage, Cell> entry : p_SampleMap.entrySet())
				{
					// The squared differences are summed over all days and gages.
					diff =
						entry.getValue().getStages().get(d)
							- p_PredictionsMap.get(entry.getKey()).get(year).getStages().get(d);
					rmse += (diff * diff);
				}
			}

			// Averages over every day and gage before the square root: 2 gages, 2 days and
			// differences 1, -1, 2, 0 give sqrt(6 / 4), about 1.22.
			rmse = Math.sqrt(rmse / (numDays * numGages));
			result.put(year, rmse);
		}

		log.info(PrettyPrintUtil.prettyPrintIntDouble(result));

		result = MathUtil.limitByMonth(result, p_Month);
		log.info(String.format("After limitByMonth (%s): %s", p_Month.getLabelShort(), PrettyPrintUtil.prettyPrintIntDouble(result)));

		result = MathUtil.sortByValue(result);
		log.info(String.format("After sortByValue: %s", PrettyPrintUtil.prettyPrintIntDouble(result)));

		result = MathUtil.limitByValue(result, Constants.MAX_RMSE_DIFF_THRESHOLD_MM);
		log.info(String.format("After limitByValue (%s): %s", Constants.MAX_RMSE_DIFF_THRESHOLD_MM, PrettyPrintUtil.prettyPrintIntDouble(result)));

		return result;
	}
}
