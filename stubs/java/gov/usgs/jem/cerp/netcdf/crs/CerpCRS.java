/*
 * Stand-in for the gov.usgs.jem.cerp.netcdf layer: a small working replacement of its CerpCRS, a
 * coordinate reference system that holds the proj4j definition of the system.
 */
package gov.usgs.jem.cerp.netcdf.crs;

import org.locationtech.proj4j.CoordinateReferenceSystem;

/**
 * A coordinate reference system, such as "EPSG:26917".
 */
public final class CerpCRS {

    private final CoordinateReferenceSystem m_CoordinateReferenceSystem;

    /**
     * Creates a system from its proj4j definition.
     *
     * @param p_CoordinateReferenceSystem
     *            the proj4j definition
     */
    public CerpCRS(CoordinateReferenceSystem p_CoordinateReferenceSystem) {
        m_CoordinateReferenceSystem = p_CoordinateReferenceSystem;
    }

    /**
     * Gets the name of the system, such as "EPSG:26917".
     *
     * @return the name
     */
    public String getName() {
        return m_CoordinateReferenceSystem.getName();
    }

    /**
     * Gets the proj4j definition, with its projection, datum and ellipsoid.
     *
     * @return the definition
     */
    public CoordinateReferenceSystem getCoordinateReferenceSystem() {
        return m_CoordinateReferenceSystem;
    }
}
