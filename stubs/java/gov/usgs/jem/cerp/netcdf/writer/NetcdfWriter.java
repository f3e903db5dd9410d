/*
 * Stand-in for the gov.usgs.jem.cerp.netcdf layer: a small working replacement of its NetcdfWriter
 * over NetcdfFileWriter of netCDF-Java 4.5.5. It creates a new file or opens an existing one for
 * writing, and closes it as an AutoCloseable.
 */
package gov.usgs.jem.cerp.netcdf.writer;

import java.io.IOException;

import ucar.nc2.Attribute;
import ucar.nc2.NetcdfFileWriter;
import ucar.nc2.Variable;

/**
 * Writes one NetCDF file. A new file is in define mode until {@link #create()}; data can be
 * written after that.
 */
public final class NetcdfWriter implements AutoCloseable {

    /**
     * File formats a new file can have.
     */
    public enum Version {
        /** The classic NetCDF-3 format. */
        netcdf3
    }

    private final NetcdfFileWriter m_Writer;

    private NetcdfWriter(NetcdfFileWriter p_Writer) {
        m_Writer = p_Writer;
    }

    /**
     * Starts a new file, replacing any file at the path once {@link #create()} is called.
     *
     * @param p_Version
     *            format of the file
     * @param p_Path
     *            path of the file
     * @return the writer, in define mode
     * @throws IOException
     *             if the file could not be started
     */
    public static NetcdfWriter createNew(Version p_Version, String p_Path) throws IOException {
        return new NetcdfWriter(NetcdfFileWriter.createNew(NetcdfFileWriter.Version.valueOf(p_Version.name()), p_Path));
    }

    /**
     * Opens an existing file for writing data.
     *
     * @param p_Path
     *            path of the file
     * @return the writer
     * @throws IOException
     *             if the file could not be opened
     */
    public static NetcdfWriter openExisting(String p_Path) throws IOException {
        return new NetcdfWriter(NetcdfFileWriter.openExisting(p_Path));
    }

    /**
     * Gets the netCDF-Java writer underneath.
     *
     * @return the writer
     */
    public NetcdfFileWriter getNetcdfFileWriter() {
        return m_Writer;
    }

    /**
     * Adds an attribute to a variable, replacing one of the same name. Only in define mode.
     *
     * @param p_Variable
     *            the variable
     * @param p_Attribute
     *            the attribute
     */
    public void addVariableAttribute(Variable p_Variable, Attribute p_Attribute) {
        m_Writer.addVariableAttribute(p_Variable, p_Attribute);
    }

    /**
     * Sets whether {@link #create()} fills all variables with their fill values first.
     *
     * @param p_Fill
     *            true to fill
     */
    public void setFill(boolean p_Fill) {
        m_Writer.setFill(p_Fill);
    }

    /**
     * Writes the file's header and ends define mode.
     *
     * @throws IOException
     *             if the file could not be written
     */
    public void create() throws IOException {
        m_Writer.create();
    }

    /**
     * Closes the file. The header is not written again: NetcdfVarWriter flushes every write as it
     * happens, and another writer may have updated the header on disk since (as
     * NetcdfVarWriter.writeMinMax does while the output is still open), which the header block
     * still buffered here would undo.
     *
     * @throws IOException
     *             if the file could not be closed
     */
    @Override
    public void close() throws IOException {
        m_Writer.abort();
    }
}
