/*
 * Stand-in for the gov.usgs.jem.cerp.netcdf layer: a small working replacement of its
 * NetcdfVarCreator over netCDF-Java 4.5.5, udunits 4.5.5 and proj4j. In define mode it adds CF
 * coordinate variables (time, y, x), a CF grid-mapping variable built from the proj4j definition
 * of a coordinate reference system, a gridded data variable and the usual attributes.
 */
package gov.usgs.jem.cerp.netcdf.varCreator;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import gov.usgs.jem.cerp.netcdf.crs.CerpCRS;
import gov.usgs.jem.cerp.netcdf.writer.NetcdfWriter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.locationtech.proj4j.datum.Ellipsoid;
import org.locationtech.proj4j.proj.ExtendedTransverseMercatorProjection;
import org.locationtech.proj4j.proj.Projection;
import org.locationtech.proj4j.proj.TransverseMercatorProjection;

import ucar.ma2.Array;
import ucar.ma2.DataType;
import ucar.nc2.Attribute;
import ucar.nc2.Dimension;
import ucar.nc2.NetcdfFileWriter;
import ucar.nc2.Variable;
import ucar.units.ConversionException;
import ucar.units.Converter;
import ucar.units.SI;
import ucar.units.Unit;

/**
 * Adds variables and attributes to a NetCDF file in define mode.
 */
public final class NetcdfVarCreator {

    /** Name of the grid-mapping variable. */
    private static final String PROJECTION_VARIABLE_NAME = "projection";

    /**
     * Time steps of a time variable; the name is the udunits name of the step.
     */
    public enum NcTimeStep {
        /** One value a day. */
        days
    }

    /**
     * Types of data variables.
     */
    public enum NcDataType {
        /** 16-bit integers. */
        SHORT(DataType.SHORT);

        private final DataType m_DataType;

        NcDataType(DataType p_DataType) {
            m_DataType = p_DataType;
        }

        /**
         * Gets the netCDF type.
         *
         * @return the type
         */
        public DataType getDataType() {
            return m_DataType;
        }

        /**
         * Makes an attribute holding one value of this type.
         *
         * @param p_Name
         *            name of the attribute
         * @param p_Value
         *            the value, cast to this type
         * @return the attribute
         */
        public Attribute makeAttribute(String p_Name, Number p_Value) {
            final Array value = Array.factory(m_DataType, new int[] {1});
            value.setDouble(0, p_Value.doubleValue());
            return new Attribute(p_Name, value);
        }
    }

    private NetcdfVarCreator() {
    }

    /**
     * Adds an integer time variable whose values count time steps from a first date.
     *
     * @param p_Writer
     *            the writer, in define mode
     * @param p_Name
     *            name of the variable
     * @param p_FirstDate
     *            date of the value 0
     * @param p_Size
     *            number of time steps
     * @param p_TimeStep
     *            length of one step
     * @param p_CreateDimension
     *            true to add a dimension of the same name and size; false to use the existing
     *            dimension of that name
     * @return the variable
     */
    public static Variable createTimeVariable(NetcdfWriter p_Writer, String p_Name, Date p_FirstDate, int p_Size,
            NcTimeStep p_TimeStep, boolean p_CreateDimension) {
        final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));

        final Variable var = createCoordVariable(p_Writer, p_Name, DataType.INT, p_Size, p_CreateDimension);
        p_Writer.addVariableAttribute(var, new Attribute("long_name", "time"));
        p_Writer.addVariableAttribute(var, new Attribute("standard_name", "time"));
        p_Writer.addVariableAttribute(var, new Attribute("units", p_TimeStep.name() + " since " + format.format(p_FirstDate) + " UTC"));
        p_Writer.addVariableAttribute(var, new Attribute("calendar", "gregorian"));
        p_Writer.addVariableAttribute(var, new Attribute("axis", "T"));
        return var;
    }

    /**
     * Adds a y coordinate variable of projected coordinates.
     *
     * @param p_Writer
     *            the writer, in define mode
     * @param p_Name
     *            name of the variable
     * @param p_Units
     *            units of the coordinates
     * @param p_Size
     *            number of rows
     * @param p_CreateDimension
     *            true to add a dimension of the same name and size; false to use the existing
     *            dimension of that name
     * @return the variable
     */
    public static Variable createYVariable(NetcdfWriter p_Writer, String p_Name, String p_Units, int p_Size,
            boolean p_CreateDimension) {
        final Variable var = createCoordVariable(p_Writer, p_Name, DataType.DOUBLE, p_Size, p_CreateDimension);
        p_Writer.addVariableAttribute(var, new Attribute("long_name", "y coordinate of projection"));
        p_Writer.addVariableAttribute(var, new Attribute("standard_name", "projection_y_coordinate"));
        p_Writer.addVariableAttribute(var, new Attribute("units", p_Units));
        p_Writer.addVariableAttribute(var, new Attribute("axis", "Y"));
        return var;
    }

    /**
     * Adds an x coordinate variable of projected coordinates.
     *
     * @param p_Writer
     *            the writer, in define mode
     * @param p_Name
     *            name of the variable
     * @param p_Units
     *            units of the coordinates
     * @param p_Size
     *            number of columns
     * @param p_CreateDimension
     *            true to add a dimension of the same name and size; false to use the existing
     *            dimension of that name
     * @return the variable
     */
    public static Variable createXVariable(NetcdfWriter p_Writer, String p_Name, String p_Units, int p_Size,
            boolean p_CreateDimension) {
        final Variable var = createCoordVariable(p_Writer, p_Name, DataType.DOUBLE, p_Size, p_CreateDimension);
        p_Writer.addVariableAttribute(var, new Attribute("long_name", "x coordinate of projection"));
        p_Writer.addVariableAttribute(var, new Attribute("standard_name", "projection_x_coordinate"));
        p_Writer.addVariableAttribute(var, new Attribute("units", p_Units));
        p_Writer.addVariableAttribute(var, new Attribute("axis", "X"));
        return var;
    }

    /**
     * Adds a CF grid-mapping variable named "projection" for a transverse Mercator system (UTM
     * included), with the parameters of its proj4j definition.
     *
     * @param p_CRS
     *            the coordinate reference system
     * @param p_Writer
     *            the writer, in define mode
     * @param p_Units
     *            unit of the false easting and northing, the unit of the x and y coordinates
     * @return the variable
     * @throws ConversionException
     *             if the unit is not a length
     */
    public static Variable createProjectionVariable(CerpCRS p_CRS, NetcdfWriter p_Writer, Unit p_Units)
            throws ConversionException {
        final Projection proj = p_CRS.getCoordinateReferenceSystem().getProjection();
        Preconditions.checkArgument(
            proj instanceof TransverseMercatorProjection || proj instanceof ExtendedTransverseMercatorProjection,
            "Not a transverse Mercator projection: %s", p_CRS.getName());

        // proj4j keeps the false easting and northing in metres.
        final Converter fromMetres = SI.METER.getConverterTo(p_Units);
        final Ellipsoid ellipsoid = proj.getEllipsoid();
        final double flattening = 1 - Math.sqrt(1 - ellipsoid.getEccentricitySquared());

        final Variable var = p_Writer.getNetcdfFileWriter().addVariable(null, PROJECTION_VARIABLE_NAME, DataType.INT,
            Lists.<Dimension>newArrayList());
        p_Writer.addVariableAttribute(var, new Attribute("grid_mapping_name", "transverse_mercator"));
        p_Writer.addVariableAttribute(var, new Attribute("longitude_of_central_meridian", proj.getProjectionLongitudeDegrees()));
        p_Writer.addVariableAttribute(var, new Attribute("latitude_of_projection_origin", proj.getProjectionLatitudeDegrees()));
        p_Writer.addVariableAttribute(var, new Attribute("scale_factor_at_central_meridian", proj.getScaleFactor()));
        p_Writer.addVariableAttribute(var, new Attribute("false_easting", fromMetres.convert(proj.getFalseEasting())));
        p_Writer.addVariableAttribute(var, new Attribute("false_northing", fromMetres.convert(proj.getFalseNorthing())));
        p_Writer.addVariableAttribute(var, new Attribute("units", p_Units.getName()));
        p_Writer.addVariableAttribute(var, new Attribute("semi_major_axis", ellipsoid.getEquatorRadius()));
        p_Writer.addVariableAttribute(var, new Attribute("inverse_flattening", 1 / flattening));
        p_Writer.addVariableAttribute(var, new Attribute("epsg_code", p_CRS.getName()));
        p_Writer.addVariableAttribute(var, new Attribute("proj4_params", p_CRS.getCoordinateReferenceSystem().getParameterString().trim()));
        return var;
    }

    /**
     * Adds a data variable over the dimensions of its coordinate variables.
     *
     * @param p_Writer
     *            the writer, in define mode
     * @param p_DataType
     *            type of the values
     * @param p_Name
     *            name of the variable
     * @param p_LongName
     *            long_name attribute
     * @param p_Units
     *            units attribute
     * @param p_CoordinateVariables
     *            one coordinate variable for each dimension, in dimension order
     * @param p_FillValue
     *            _FillValue attribute, cast to the type of the values
     * @return the variable
     */
    public static Variable createDataVariable(NetcdfWriter p_Writer, NcDataType p_DataType, String p_Name, String p_LongName,
            String p_Units, List<Variable> p_CoordinateVariables, Number p_FillValue) {
        final List<Dimension> dims = Lists.newArrayList();

        for (Variable coordVar : p_CoordinateVariables) {
            dims.add(coordVar.getDimension(0));
        }

        final Variable var = p_Writer.getNetcdfFileWriter().addVariable(null, p_Name, p_DataType.getDataType(), dims);
        p_Writer.addVariableAttribute(var, new Attribute("long_name", p_LongName));
        p_Writer.addVariableAttribute(var, new Attribute("units", p_Units));
        p_Writer.addVariableAttribute(var, p_DataType.makeAttribute("_FillValue", p_FillValue));
        return var;
    }

    /**
     * Points a data variable at its grid-mapping variable.
     *
     * @param p_Writer
     *            the writer, in define mode
     * @param p_CRS
     *            the coordinate reference system the grid-mapping variable was made for
     * @param p_DataVariable
     *            the data variable
     * @param p_ProjectionVariable
     *            the grid-mapping variable made by {@link #createProjectionVariable}
     */
    public static void assignCRSToDataVariable(NetcdfWriter p_Writer, CerpCRS p_CRS, Variable p_DataVariable,
            Variable p_ProjectionVariable) {
        p_Writer.addVariableAttribute(p_DataVariable, new Attribute("grid_mapping", p_ProjectionVariable.getShortName()));
    }

    /**
     * Adds "min" and "max" attributes to a variable, both set to one value; the value's type is the
     * attributes' type.
     *
     * @param p_Writer
     *            the writer, in define mode
     * @param p_VariableName
     *            name of the variable
     * @param p_Value
     *            value of both attributes
     */
    public static void addMinMaxAttributes(NetcdfWriter p_Writer, String p_VariableName, Number p_Value) {
        final Variable var = p_Writer.getNetcdfFileWriter().findVariable(p_VariableName);
        p_Writer.addVariableAttribute(var, new Attribute("min", p_Value));
        p_Writer.addVariableAttribute(var, new Attribute("max", p_Value));
    }

    /**
     * Adds the global attributes Conventions, source, version, institution and history.
     *
     * @param p_Writer
     *            the writer, in define mode
     * @param p_Source
     *            what made the file
     * @param p_Version
     *            version of what made the file
     * @param p_Institution
     *            who made the file
     */
    public static void addStandardGlobalAttributes(NetcdfWriter p_Writer, String p_Source, String p_Version,
            String p_Institution) {
        final NetcdfFileWriter writer = p_Writer.getNetcdfFileWriter();
        final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));

        writer.addGroupAttribute(null, new Attribute("Conventions", "CF-1.6"));
        writer.addGroupAttribute(null, new Attribute("source", p_Source));
        writer.addGroupAttribute(null, new Attribute("version", p_Version));
        writer.addGroupAttribute(null, new Attribute("institution", p_Institution));
        writer.addGroupAttribute(null, new Attribute("history", "Created " + format.format(new Date())));
    }

    /**
     * Adds a one-dimensional coordinate variable over the dimension of the same name.
     */
    private static Variable createCoordVariable(NetcdfWriter p_Writer, String p_Name, DataType p_DataType, int p_Size,
            boolean p_CreateDimension) {
        final NetcdfFileWriter writer = p_Writer.getNetcdfFileWriter();
        final Dimension dim;

        if (p_CreateDimension) {
            dim = writer.addDimension(null, p_Name, p_Size);
        } else {
            dim = writer.getNetcdfFile().findDimension(p_Name);
        }

        return writer.addVariable(null, p_Name, p_DataType, Lists.newArrayList(dim));
    }
}
