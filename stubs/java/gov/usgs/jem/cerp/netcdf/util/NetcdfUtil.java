/*
 * Stand-in for the gov.usgs.jem.cerp.netcdf layer: a small working replacement of its NetcdfUtil
 * over netCDF-Java 4.5.5. It gives the names under which variables and dimensions are found again
 * in their file.
 */
package gov.usgs.jem.cerp.netcdf.util;

import ucar.nc2.Dimension;
import ucar.nc2.Variable;

/**
 * Name helpers for NetCDF objects.
 */
public final class NetcdfUtil {

    private NetcdfUtil() {
    }

    /**
     * Gets the name of a variable, as NetcdfFile.findVariable takes it.
     *
     * @param p_Variable
     *            the variable
     * @return its full name
     */
    public static String getName(Variable p_Variable) {
        return p_Variable.getFullName();
    }

    /**
     * Gets the name of a dimension, which is also the name of its coordinate variable.
     *
     * @param p_Dimension
     *            the dimension
     * @return its full name
     */
    public static String getName(Dimension p_Dimension) {
        return p_Dimension.getFullName();
    }
}
