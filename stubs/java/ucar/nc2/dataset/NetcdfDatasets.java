/*
 * Stand-in for ucar.nc2.dataset.NetcdfDatasets, a netCDF-Java 5 class that the netCDF-Java 4.5.5
 * on Maven Central does not have: it hands the opening of a dataset on to NetcdfDataset of 4.5.5.
 */
package ucar.nc2.dataset;

import java.io.IOException;

/**
 * Static methods for opening NetCDF datasets.
 */
public final class NetcdfDatasets {

    private NetcdfDatasets() {
    }

    /**
     * Opens a dataset with the default enhancements (scale and missing values, coordinate
     * systems).
     *
     * @param p_Location
     *            file path or URL of the dataset
     * @return the open dataset; the caller closes it
     * @throws IOException
     *             if the dataset could not be opened
     */
    public static NetcdfDataset openDataset(String p_Location) throws IOException {
        return NetcdfDataset.openDataset(p_Location);
    }
}
