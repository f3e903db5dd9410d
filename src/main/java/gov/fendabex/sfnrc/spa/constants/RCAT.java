/*
 * Classifies a monthly rainfall value as dry, normal or wet by comparing it with a fixed lower and
 * upper threshold for that month. The constructor fills the threshold table and getRainfallClass
 * reads it.
 */
package gov.fendabex.sfnrc.spa.constants;

import com.google.common.collect.Maps;

import java.util.Map;

public class RCAT
{
    /**
     * Holds two values in fields that are never reassigned; here first is the lower threshold and
     * second the upper.
     */
    public static class Pair<T,U>
    {
        public final T first;
        public final U second;

        public Pair(final T p_First, final U p_Second)
        {
            first = p_First;
            second = p_Second;
        }
    }
    
    /** Lower and upper rainfall thresholds per month */
    private final Map<Month, Pair<Double, Double>> m_Map =
        Maps.newHashMap();
    
    public RCAT()
    {
        m_Map.put(Month.JANUARY, new Pair<Double, Double>(-0.3325, 0.386));
        m_Map.put(Month.FEBRUARY, new Pair<Double, Double>(-0.366, 0.646));
        m_Map.put(Month.MARCH, new Pair<Double, Double>(-0.7385, 0.8765));
        m_Map.put(Month.APRIL, new Pair<Double, Double>(-1.0675, 0.808));
        m_Map.put(Month.MAY, new Pair<Double, Double>(-1.316, 1.5795));
        m_Map.put(Month.JUNE, new Pair<Double, Double>(-1.8925, 1.858));
        m_Map.put(Month.JULY, new Pair<Double, Double>(-2.0545, 1.636));
        m_Map.put(Month.AUGUST, new Pair<Double, Double>(-1.6835, 2.1945));
        m_Map.put(Month.SEPTEMBER, new Pair<Double, Double>(-2.2585, 2.6695));
        m_Map.put(Month.OCTOBER, new Pair<Double, Double>(-1.5355, 1.9685));
        m_Map.put(Month.NOVEMBER, new Pair<Double, Double>(-0.549, 1.0405));
        m_Map.put(Month.DECEMBER, new Pair<Double, Double>(-0.59, 0.760));
    }
    
    /**
     * A value equal to a threshold counts as NORMAL, so in January -0.3325 and 0.386 give NORMAL,
     * 0.39 gives WET and -0.4 gives DRY. A null p_Value throws NullPointerException when it is
     * unboxed, and so does a null month, since no thresholds are found for it.
     */
    public RainClass getRainfallClass(final Month p_Month,
        final Double p_Value)
    {
        final Pair<Double, Double> p = m_Map.get(p_Month);
        if (p_Value < p.first) {
            return RainClass.DRY;
        } else if (p_Value > p.second) {
            return RainClass.WET;
        }
        return RainClass.NORMAL;
    }
}
