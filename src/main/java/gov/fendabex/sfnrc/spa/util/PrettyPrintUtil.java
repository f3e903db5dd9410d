/*
 * Formats the month and index keyed maps of the rainfall and analog-year steps for the log, one
 * entry a line in the maps' own order. Month offsets are shown with the month they stand for.
 */
package gov.fendabex.sfnrc.spa.util;

import gov.fendabex.sfnrc.spa.constants.Month;

import java.util.Map;
import java.util.function.Function;

/**
 * Utility class to print maps for the log.
 * 
 */
public class PrettyPrintUtil
{
    /**
     * Prints a map with month keys.
     *
     * @param p_Map
     *            the map.
     * @return the printed map.
     */
    public static String prettyPrintMonthDouble(final Map<Month, Double> p_Map)
    {
        return prettyPrint(p_Map, Month::getLabelShort, String::valueOf);
    }

    /**
     * Prints a map with integer keys, such as years.
     *
     * @param p_Map
     *            the map.
     * @return the printed map.
     */
    public static String prettyPrintIntDouble(final Map<Integer, Double> p_Map)
    {
        return prettyPrint(p_Map, String::valueOf, String::valueOf);
    }

    /**
     * Prints a map whose keys are month offsets from a start month, each with its month.
     *
     * @param p_Map
     *            the map.
     * @param p_StartMonth
     *            the month of offset 0.
     * @return the printed map.
     */
    public static String prettyPrintIntDouble(final Map<Integer, Double> p_Map,
            final Month p_StartMonth)
    {
        return prettyPrint(p_Map, p_Offset -> String.format("%s (%s)", p_Offset,
                p_StartMonth.plusMonths(p_Offset).getLabelShort()), String::valueOf);
    }

    /**
     * Prints a map of month keyed maps, such as the expanded forecasts.
     *
     * @param p_Map
     *            the map.
     * @return the printed map.
     */
    public static String prettyPrintMapMonthDouble(
            final Map<Month, Map<Month, Double>> p_Map)
    {
        return prettyPrint(p_Map, Month::getLabelShort,
                p_Inner -> prettyPrintMonthDouble(p_Inner).replace("\n", "\n    "));
    }

    private static <K, V> String prettyPrint(final Map<K, V> p_Map,
            final Function<K, String> p_KeyPrinter,
            final Function<V, String> p_ValuePrinter)
    {
        final StringBuilder builder = new StringBuilder();
        for (final Map.Entry<K, V> entry : p_Map.entrySet()) {
            builder.append(String.format("\n  %s: %s",
                    p_KeyPrinter.apply(entry.getKey()),
                    p_ValuePrinter.apply(entry.getValue())));
        }
        return builder.toString();
    }
}
