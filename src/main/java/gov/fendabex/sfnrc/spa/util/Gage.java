/*
 * Holds one gage's name, region and UTM position as an immutable AutoValue. create is the only way
 * in, and it rejects a NaN coordinate or a null gage name.
 */
package gov.fendabex.sfnrc.spa.util;

import com.google.auto.value.AutoValue;
import com.google.common.base.Preconditions;

/**
 * Representation of a gage.
 * 
 * <p>Gage name may NOT be null.
 */
@AutoValue
public abstract class Gage
{
	/**
	 * Create a new gage entity.
	 * 
	 * @param p_RegionName
	 *            The region name.
	 * @param p_GageName
	 *            The gage name.
	 * @param p_UTMx
	 *            The UTM x value.
	 * @param p_UTMy
	 *            The UTM y value.
	 * @return A new gage.
	 */
	public static Gage create(String p_RegionName, String p_GageName, double p_UTMx, double p_UTMy)
	{
		Preconditions.checkArgument(!Double.isNaN(p_UTMx));
		Preconditions.checkArgument(!Double.isNaN(p_UTMy));
		Preconditions.checkNotNull(p_GageName);
		// The generated constructor takes fields in getter declaration order, name before region,
		// which is the reverse of this method's parameters.
		return new AutoValue_Gage(p_GageName, p_RegionName, p_UTMx, p_UTMy);
	}

	/** The gage name. */
	public abstract String getGageName();

	/** The region name. */
	public abstract String getRegionName();

	/** The UTM x value. */
	public abstract double getUTMx();

	/** The UTM y value. */
	public abstract double getUTMy();
}
