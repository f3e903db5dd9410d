/*
 * Checks how MathUtil ranks analog years: the month's excluded years are dropped, the rest are
 * sorted by value (ties in their given order), the cut stops at the first value above the
 * threshold, and twoLayerRMSE puts these together over all gages and days.
 */
package gov.fendabex.sfnrc.spa.util;

import com.google.common.collect.ImmutableMap;

import gov.fendabex.sfnrc.spa.constants.Month;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Assert;
import org.junit.Test;

/**
 * Class to test the MathUtil class.
 */
public class MathUtilTest
{
    @Test
    public void testLimitByMonth()
    {
        final Map<Integer, Double> map = ImmutableMap.of(2015, 1.0, 2006, 2.0, 2004, 3.0);

        Assert.assertEquals(Arrays.asList(2015, 2004),
            new ArrayList<>(MathUtil.limitByMonth(map, Month.SEPTEMBER).keySet()));
        Assert.assertEquals(map, MathUtil.limitByMonth(map, Month.MAY));
    }

    @Test
    public void testLimitByValue()
    {
        // The first entry stays even above the threshold; a value equal to it stays; the first
        // value above it ends the map, whatever follows.
        final Map<Integer, Double> map = ImmutableMap.of(1990, 250.0, 1991, 3.4, 1992, 200.0, 1993, 201.0, 1994, 2.0);

        Assert.assertEquals(ImmutableMap.of(1990, 250.0, 1991, 3.4, 1992, 200.0), MathUtil.limitByValue(map, 200));
    }

    @Test
    public void testSortByValue()
    {
        final Map<Integer, Double> map = ImmutableMap.of(2001, 3.0, 2002, 1.0, 2003, 2.0);

        Assert.assertEquals(Arrays.asList(2002, 2003, 2001), new ArrayList<>(MathUtil.sortByValue(map).keySet()));
        Assert.assertEquals(Arrays.asList(2002, 2003), new ArrayList<>(MathUtil.sortByValue(map, 2).keySet()));
    }

    @Test
    public void testTwoLayerRMSE()
    {
        final Gage a = Gage.create("WCA1", "A", 0, 0);
        final Gage b = Gage.create("WCA2", "B", 0, 0);
        final Map<Gage, Cell> sample = ImmutableMap.of(a, cell(100, 100), b, cell(200, 200));
        final Map<Integer, Cell> yearsA = new LinkedHashMap<>();
        final Map<Integer, Cell> yearsB = new LinkedHashMap<>();
        // Differences over both gages and days: 2003 -1, 1, -2, 0; 2004 none, but excluded in
        // July; 2005 all 10; 2006 all 300, above the threshold; 2007 all 3; 2008 ties with 2003.
        final int[][] stages = {{2003, 101, 99, 202, 200}, {2004, 100, 100, 200, 200}, {2005, 110, 110, 210, 210},
            {2006, 400, 400, 500, 500}, {2007, 103, 103, 203, 203}, {2008, 99, 101, 198, 200}};
        for (int[] s : stages)
        {
            yearsA.put(s[0], cell(s[1], s[2]));
            yearsB.put(s[0], cell(s[3], s[4]));
        }

        final Map<Integer, Double> rmse =
            MathUtil.twoLayerRMSE(sample, ImmutableMap.of(a, yearsA, b, yearsB), Month.JULY);

        Assert.assertEquals(Arrays.asList(2003, 2008, 2007, 2005), new ArrayList<>(rmse.keySet()));
        Assert.assertEquals(Math.sqrt(6 / 4.0), rmse.get(2003), 1e-9);
        Assert.assertEquals(3, rmse.get(2007), 1e-9);
        Assert.assertEquals(10, rmse.get(2005), 1e-9);
    }

    private static Cell cell(int p_Day1, int p_Day2)
    {
        return new Cell(0, 0, new short[] {(short) p_Day1, (short) p_Day2});
    }
}
