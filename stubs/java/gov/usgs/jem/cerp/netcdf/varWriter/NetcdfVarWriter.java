/*
 * Stand-in for the gov.usgs.jem.cerp.netcdf layer: a small working replacement of its
 * NetcdfVarWriter over NetcdfFileWriter of netCDF-Java 4.5.5. It writes the values of coordinate
 * and data variables after define mode, and rewrites the min/max attributes of a finished file.
 * Each write can log the file's CDL header.
 */
package gov.usgs.jem.cerp.netcdf.varWriter;

import gov.usgs.jem.cerp.netcdf.varCreator.NetcdfVarCreator.NcDataType;
import gov.usgs.jem.cerp.netcdf.writer.NetcdfWriter;

import java.io.IOException;

import org.apache.log4j.Logger;

import ucar.ma2.Array;
import ucar.ma2.DataType;
import ucar.ma2.InvalidRangeException;
import ucar.ma2.MAMath;
import ucar.nc2.NetcdfFileWriter;
import ucar.nc2.Variable;

/**
 * Writes variable values to a NetCDF file.
 */
public final class NetcdfVarWriter {

    private static final Logger log = Logger.getLogger(NetcdfVarWriter.class);

    /** Whether each write logs the file's CDL header. */
    private static volatile boolean m_LogCDL = true;

    private NetcdfVarWriter() {
    }

    /**
     * Sets whether each write logs the file's CDL header (at debug level).
     *
     * @param p_LogCDL
     *            true to log
     */
    public static void setLogCDL(boolean p_LogCDL) {
        m_LogCDL = p_LogCDL;
    }

    /**
     * Writes all values of an integer time variable.
     *
     * @param p_Writer
     *            the writer, out of define mode
     * @param p_Name
     *            name of the variable
     * @param p_Values
     *            one value for each time step
     * @throws IOException
     *             if the values could not be written
     * @throws InvalidRangeException
     *             if the number of values does not fit the variable
     */
    public static void writeTimeVariable(NetcdfWriter p_Writer, String p_Name, int[] p_Values)
            throws IOException, InvalidRangeException {
        write(p_Writer, p_Name, new int[] {0}, Array.factory(p_Values));
    }

    /**
     * Writes all values of a one-dimensional coordinate variable.
     *
     * @param p_Writer
     *            the writer, out of define mode
     * @param p_Name
     *            name of the variable
     * @param p_Values
     *            the coordinates
     * @throws IOException
     *             if the values could not be written
     * @throws InvalidRangeException
     *             if the number of values does not fit the variable
     */
    public static void writeCoordVariable(NetcdfWriter p_Writer, String p_Name, double[] p_Values)
            throws IOException, InvalidRangeException {
        write(p_Writer, p_Name, new int[] {0}, Array.factory(p_Values));
    }

    /**
     * Writes one grid of a short data variable, such as one time step of a (time, y, x) variable.
     *
     * @param p_Writer
     *            the writer, out of define mode
     * @param p_Name
     *            name of the variable
     * @param p_Values
     *            the grid, [row][column]
     * @param p_Origin
     *            where the grid goes: an index for each dimension the grid does not span, and -1
     *            for the two it spans whole, such as {t, -1, -1}
     * @param p_RowsAsStored
     *            true when the rows are already in the file's order; false when row 0 is the
     *            lowest y, as in the program's slices, so the rows are flipped for a file whose y
     *            axis descends
     * @throws IOException
     *             if the values could not be written
     * @throws InvalidRangeException
     *             if the grid does not fit the variable
     */
    public static void writeDataVariable(NetcdfWriter p_Writer, String p_Name, short[][] p_Values, int[] p_Origin,
            boolean p_RowsAsStored) throws IOException, InvalidRangeException {
        final int rows = p_Values.length;
        final int columns = p_Values[0].length;
        final short[] values = new short[rows * columns];
        final Variable var = p_Writer.getNetcdfFileWriter().findVariable(p_Name);
        final Array yValues = var.getDimension(var.getRank() - 2).getGroup()
                .findVariable(var.getDimension(var.getRank() - 2).getShortName()).read();
        final boolean flip = !p_RowsAsStored && rows > 1
                && yValues.getDouble(0) > yValues.getDouble(rows - 1);

        for (int y = 0; y < rows; y++) {
            final int row = (flip ? rows - 1 - y : y);
            System.arraycopy(p_Values[row], 0, values, y * columns, columns);
        }

        final int[] origin = p_Origin.clone();
        final int[] shape = new int[origin.length];
        final int[] gridShape = {rows, columns};
        int spanned = 0;

        for (int i = 0; i < origin.length; i++) {
            if (origin[i] == -1) {
                origin[i] = 0;
                shape[i] = gridShape[spanned++];
            } else {
                shape[i] = 1;
            }
        }

        write(p_Writer, p_Name, origin, Array.factory(DataType.SHORT, shape, values));
    }

    /**
     * Rewrites the "min" and "max" attributes of a variable in a finished file.
     *
     * @param p_Path
     *            path of the file
     * @param p_VariableName
     *            name of the variable
     * @param p_MinMax
     *            the new minimum and maximum
     * @param p_DataType
     *            type of the attributes
     * @throws IOException
     *             if the file could not be opened or written
     */
    public static void writeMinMax(String p_Path, String p_VariableName, MAMath.MinMax p_MinMax, NcDataType p_DataType)
            throws IOException {
        try (NetcdfWriter writer = NetcdfWriter.openExisting(p_Path)) {
            final NetcdfFileWriter fileWriter = writer.getNetcdfFileWriter();
            final Variable var = fileWriter.findVariable(p_VariableName);
            fileWriter.updateAttribute(var, p_DataType.makeAttribute("min", p_MinMax.min));
            fileWriter.updateAttribute(var, p_DataType.makeAttribute("max", p_MinMax.max));
            logCDL(writer);
        }
    }

    /**
     * Writes an array into a variable, flushes it to the file and logs the CDL header.
     */
    private static void write(NetcdfWriter p_Writer, String p_Name, int[] p_Origin, Array p_Values)
            throws IOException, InvalidRangeException {
        final NetcdfFileWriter writer = p_Writer.getNetcdfFileWriter();
        writer.write(writer.findVariable(p_Name), p_Origin, p_Values);
        // Readers that open the file while it is being written see the values at once.
        writer.flush();
        logCDL(p_Writer);
    }

    private static void logCDL(NetcdfWriter p_Writer) {
        if (m_LogCDL && log.isDebugEnabled()) {
            log.debug(p_Writer.getNetcdfFileWriter().getNetcdfFile().toString());
        }
    }
}
