/*
 * Names the three positions of an interval, a central value and its lower and upper bounds, and
 * prints each as its lower-case label for text and NetCDF output.
 */
package gov.fendabex.sfnrc.spa.constants;

/**
 * Enum class to store the types of bounds in an interval.
 */
public enum BoundType
{
	/** Central tendency */
	CENTRAL_TENDENCY("central_tendency"),
	
	/** Lower bound */
	LOWER_BOUND("lower_bound"),
	
	/** Upper bound */
	UPPER_BOUND("upper_bound");
	
	/** Name for the enum value used in output to text and netcdf files */
	private final String m_Name;
	
	/**
	 * Constructor
	 * @param p_Name
	 */
	private BoundType(String p_Name)
	{
		m_Name = p_Name;
	}

	/**
	 * Override the toString method
	 */
	@Override
	public String toString()
	{
		return m_Name;
	}
}
