/*
 * Lists overlapping three-month windows, each named by its months' initials. It offers 1-based
 * lookup and wrap-around stepping in the calendar order given by vals, not in declaration order.
 */
package gov.fendabex.sfnrc.spa.constants;

import java.util.Arrays;
import java.util.List;

public enum ThreeMonthCluster
{
  AMJ, ASO, DJF, FMA, JAS, JFM,
  JJA, MAM, MJJ, NDJ, OND, SON;

  /** Clusters in calendar order */
  private static List<ThreeMonthCluster> vals =
    Arrays.asList(JFM, FMA, MAM, AMJ, MJJ, JJA, JAS, ASO, SON, OND,
        NDJ, DJF);

  public static ThreeMonthCluster getByIndex(final int p_Index)
  {
      // There is no range check, so any index outside 1 to 12 makes List.get throw
      // IndexOutOfBoundsException.
      return vals.get(p_Index-1);
  }

  public int getIndex()
  {
      return vals.indexOf(this)+1;
  }

  public ThreeMonthCluster minusMonths(final int p_NumMonths)
  {
      return vals.get((vals.indexOf(this)-p_NumMonths+vals.size())%vals.size());
  }

  public ThreeMonthCluster next()
  {
      // DJF, at position 11, steps to (11+1)%12 = 0, which is JFM.
      return vals.get((vals.indexOf(this)+1)%vals.size());
  }

  public ThreeMonthCluster plusMonths(final int p_NumMonths)
  {
      return vals.get((vals.indexOf(this)+p_NumMonths)%vals.size());
  }

  public ThreeMonthCluster previous()
  {
      return vals.get((vals.indexOf(this)-1+vals.size())%vals.size());
  }
}
