/*
 * Stand-in for the gov.usgs.jem.cerp.netcdf layer: a small working replacement of its
 * UnitsConverter over udunits 4.5.5. A builder takes two unit strings and builds the udunits
 * converter from the first unit to the second.
 */
package gov.usgs.jem.cerp.netcdf.util;

import ucar.units.Converter;
import ucar.units.UnitException;
import ucar.units.UnitFormat;
import ucar.units.UnitFormatManager;

/**
 * Builds converters between two units given as strings, such as "cm" to "mm".
 */
public final class UnitsConverter {

    private UnitsConverter() {
    }

    /**
     * Starts a new converter.
     *
     * @return a builder with no units set
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Collects the two units of a converter.
     */
    public static final class Builder {

        private String m_From;
        private String m_To;

        private Builder() {
        }

        /**
         * Sets the unit the values are in.
         *
         * @param p_Units
         *            unit string, as in a NetCDF units attribute
         * @return this builder
         */
        public Builder from(String p_Units) {
            m_From = p_Units;
            return this;
        }

        /**
         * Sets the unit the values are converted to.
         *
         * @param p_Units
         *            unit string, as in a NetCDF units attribute
         * @return this builder
         */
        public Builder to(String p_Units) {
            m_To = p_Units;
            return this;
        }

        /**
         * Builds the converter.
         *
         * @return a converter from the "from" unit to the "to" unit
         * @throws UnitException
         *             if a unit does not parse or the units do not convert into each other
         */
        public Converter build() throws UnitException {
            final UnitFormat format = UnitFormatManager.instance();
            return format.parse(m_From).getConverterTo(format.parse(m_To));
        }
    }
}
