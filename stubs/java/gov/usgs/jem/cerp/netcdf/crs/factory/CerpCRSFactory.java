/*
 * Stand-in for the gov.usgs.jem.cerp.netcdf layer: a small working replacement of its
 * CerpCRSFactory. Systems are looked up by name in the EPSG database that proj4j-epsg ships.
 */
package gov.usgs.jem.cerp.netcdf.crs.factory;

import gov.usgs.jem.cerp.netcdf.crs.CerpCRS;

import org.locationtech.proj4j.CRSFactory;

/**
 * Makes coordinate reference systems from their names.
 */
public final class CerpCRSFactory {

    private static final CRSFactory m_Factory = new CRSFactory();

    private CerpCRSFactory() {
    }

    /**
     * Gets a coordinate reference system by name.
     *
     * @param p_Name
     *            name such as "EPSG:26917"
     * @return the system
     */
    public static CerpCRS getCerpCRS(String p_Name) {
        return new CerpCRS(m_Factory.createFromName(p_Name));
    }
}
