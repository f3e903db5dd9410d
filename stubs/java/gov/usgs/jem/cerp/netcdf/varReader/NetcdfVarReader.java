/*
 * Stand-in for the gov.usgs.jem.cerp.netcdf layer: a small working replacement of its
 * NetcdfVarReader over netCDF-Java 4.5.5 and udunits 4.5.5. It finds the coordinate variables of a
 * gridded data variable, turns a time variable into dates through its udunits date units
 * ("days since 1990-01-01"), reads windows of data and gives a variable's fill value.
 */
package gov.usgs.jem.cerp.netcdf.varReader;

import java.io.IOException;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

import ucar.ma2.Array;
import ucar.ma2.InvalidRangeException;
import ucar.nc2.Attribute;
import ucar.nc2.Dimension;
import ucar.nc2.NetcdfFile;
import ucar.nc2.Variable;
import ucar.nc2.iosp.netcdf3.N3iosp;
import ucar.units.SI;
import ucar.units.TimeScaleUnit;
import ucar.units.Unit;
import ucar.units.UnitException;
import ucar.units.UnitFormatManager;
import ucar.units.UnitParseException;

/**
 * Reads variables of a NetCDF file. Data variables are taken to have their dimensions in the
 * usual order (time, y, x): x is the last dimension, y the one before it, and time the first one
 * whose coordinate variable has date units.
 */
public final class NetcdfVarReader {

    private static final Logger log = Logger.getLogger(NetcdfVarReader.class);

    private NetcdfVarReader() {
    }

    /**
     * Gets the coordinate variable of a data variable's x dimension, its last one.
     *
     * @param p_NetcdfFile
     *            the file
     * @param p_DataVariableName
     *            name of the data variable
     * @return the x coordinate variable, or null if the file has none for that dimension
     */
    public static Variable getXVariable(NetcdfFile p_NetcdfFile, String p_DataVariableName) {
        final List<Dimension> dims = p_NetcdfFile.findVariable(p_DataVariableName).getDimensions();
        return p_NetcdfFile.findVariable(dims.get(dims.size() - 1).getFullName());
    }

    /**
     * Gets the coordinate variable of a data variable's y dimension, the one before the last.
     *
     * @param p_NetcdfFile
     *            the file
     * @param p_DataVariableName
     *            name of the data variable
     * @return the y coordinate variable, or null if the file has none for that dimension
     */
    public static Variable getYVariable(NetcdfFile p_NetcdfFile, String p_DataVariableName) {
        final List<Dimension> dims = p_NetcdfFile.findVariable(p_DataVariableName).getDimensions();
        return p_NetcdfFile.findVariable(dims.get(dims.size() - 2).getFullName());
    }

    /**
     * Gets the first coordinate variable of a data variable whose units are date units.
     *
     * @param p_NetcdfFile
     *            the file
     * @param p_DataVariableName
     *            name of the data variable
     * @return the time variable, or null if none of the dimensions has one
     */
    public static Variable getTimeVariable(NetcdfFile p_NetcdfFile, String p_DataVariableName) {
        for (Dimension dim : p_NetcdfFile.findVariable(p_DataVariableName).getDimensions()) {
            final Variable coordVar = p_NetcdfFile.findVariable(dim.getFullName());

            if (coordVar != null && coordVar.getRank() == 1) {
                try {
                    getTimeUnit(coordVar.getUnitsString());
                    return coordVar;
                } catch (UnitParseException e) {
                    log.debug(String.format("%s is not a time variable: %s", coordVar.getFullName(), e.getMessage()));
                }
            }
        }

        return null;
    }

    /**
     * Reads the dates of a time variable, using its date units.
     *
     * @param p_NetcdfFile
     *            the file
     * @param p_TimeVariableName
     *            name of the time variable
     * @return one date for each value of the variable
     * @throws IOException
     *             if the values could not be read
     * @throws UnitParseException
     *             if the units of the variable are not date units
     */
    public static Date[] getDates(NetcdfFile p_NetcdfFile, String p_TimeVariableName) throws IOException, UnitParseException {
        final Variable timeVar = p_NetcdfFile.findVariable(p_TimeVariableName);
        final TimeScaleUnit unit = getTimeUnit(timeVar.getUnitsString());
        final Array values = timeVar.read();
        final Date[] dates = new Date[(int) values.getSize()];

        try {
            for (int i = 0; i < dates.length; i++) {
                final double seconds = unit.getUnit().convertTo(values.getDouble(i), SI.SECOND);
                dates[i] = new Date(unit.getOrigin().getTime() + Math.round(seconds * 1000));
            }
        } catch (UnitException e) {
            throw new UnitParseException("Not a time unit: " + timeVar.getUnitsString(), e);
        }

        return dates;
    }

    /**
     * Reads the dates of a data variable's time variable.
     *
     * @param p_NetcdfFile
     *            the file
     * @param p_DataVariableName
     *            name of the data variable
     * @return the dates, in file order
     * @throws IOException
     *             if the values could not be read
     * @throws UnitParseException
     *             if the units of the time variable are not date units
     */
    public static List<Date> getDateList(NetcdfFile p_NetcdfFile, String p_DataVariableName) throws IOException, UnitParseException {
        final Variable timeVar = getTimeVariable(p_NetcdfFile, p_DataVariableName);
        return Arrays.asList(getDates(p_NetcdfFile, timeVar.getFullName()));
    }

    /**
     * Reads a window of a variable.
     *
     * @param p_NetcdfFile
     *            the file
     * @param p_VariableName
     *            name of the variable
     * @param p_Origin
     *            first index along each dimension
     * @param p_Size
     *            number of values along each dimension; -1 takes the rest of the dimension from
     *            its origin, which is the whole dimension for an origin of 0
     * @return the values read, with one dimension for each dimension of the variable
     * @throws IOException
     *             if the values could not be read
     * @throws InvalidRangeException
     *             if the window lies outside the variable
     */
    public static Array readData(NetcdfFile p_NetcdfFile, String p_VariableName, int[] p_Origin, int[] p_Size)
            throws IOException, InvalidRangeException {
        final Variable var = p_NetcdfFile.findVariable(p_VariableName);
        final int[] shape = var.getShape();
        final int[] size = p_Size.clone();

        for (int i = 0; i < size.length; i++) {
            if (size[i] == -1) {
                size[i] = shape[i] - p_Origin[i];
            }
        }

        return var.read(p_Origin, size);
    }

    /**
     * Gets the fill value of a variable: its _FillValue attribute, or else the default fill value
     * that netCDF uses for the variable's type.
     *
     * @param p_Variable
     *            the variable
     * @return the fill value
     */
    public static Number getFillValueDefault(Variable p_Variable) {
        final Attribute fill = p_Variable.findAttribute("_FillValue");

        if (fill != null) {
            return fill.getNumericValue();
        }

        switch (p_Variable.getDataType()) {
            case BYTE:
                return N3iosp.NC_FILL_BYTE;
            case SHORT:
                return N3iosp.NC_FILL_SHORT;
            case INT:
                return N3iosp.NC_FILL_INT;
            case LONG:
                return N3iosp.NC_FILL_LONG;
            case FLOAT:
                return N3iosp.NC_FILL_FLOAT;
            case DOUBLE:
                return N3iosp.NC_FILL_DOUBLE;
            default:
                throw new IllegalArgumentException("No numeric fill value for type " + p_Variable.getDataType());
        }
    }

    /**
     * Parses date units such as "days since 1990-01-01 00:00:00 UTC".
     *
     * @param p_Units
     *            the units string
     * @return the parsed time scale
     * @throws UnitParseException
     *             if the string does not parse or is not a date unit
     */
    private static TimeScaleUnit getTimeUnit(String p_Units) throws UnitParseException {
        final Unit unit;

        try {
            unit = UnitFormatManager.instance().parse(p_Units);
        } catch (UnitParseException e) {
            throw e;
        } catch (Exception e) {
            throw new UnitParseException("Could not parse units: " + p_Units, e);
        }

        if (!(unit instanceof TimeScaleUnit)) {
            throw new UnitParseException("Not a date unit: " + p_Units);
        }

        return (TimeScaleUnit) unit;
    }
}
