/*
 * Gives static helpers for NetCDF files: close methods that ignore null and log failures instead
 * of throwing, and a scan for the smallest and largest short value of a gridded variable across
 * every time step. The scan reads one time slice at a time through NetcdfVarReader, reduces it to
 * a y by x array and skips cells holding Short.MIN_VALUE.
 */
package gov.fendabex.sfnrc.spa.util;

import com.google.common.base.Preconditions;

import gov.usgs.jem.cerp.netcdf.varReader.NetcdfVarReader;

import org.apache.log4j.Logger;

import ucar.ma2.Array;
import ucar.ma2.Index;
import ucar.ma2.MAMath;
import ucar.nc2.NetcdfFile;
import ucar.nc2.NetcdfFileWriter;
import ucar.nc2.Variable;

public class LocalNetcdfUtil {

    private static final Logger log = Logger.getLogger(LocalNetcdfUtil.class);

    public static void close(final NetcdfFile p_NetCDFFile) {
        if (p_NetCDFFile != null) {
            try {
                p_NetCDFFile.close();
            } catch (final Throwable t) {
                LocalNetcdfUtil.log.warn("Unable to close dataset.", t);
            }
        }
    }

    public static void close(final NetcdfFileWriter p_NetCDFFile) {
        if (p_NetCDFFile != null) {
            try {
                p_NetCDFFile.close();
            } catch (final Throwable t) {
                LocalNetcdfUtil.log.warn("Unable to close dataset.", t);
            }
        }
    }

    public static MAMath.MinMax getMinMaxSkipFillValue(final NetcdfFile p_NetCDFFile,
                                                       final Variable p_Variable) {
        Preconditions.checkNotNull(p_NetCDFFile);
        Preconditions.checkNotNull(p_Variable);

        final short fillValue = Short.MAX_VALUE;
        final short invalid = Short.MIN_VALUE;

        // Starting min at Short.MAX_VALUE and max at Short.MIN_VALUE lets the first valid value
        // replace both; if nothing valid is read, these starting values are returned.
        short min = fillValue;
        short max = invalid;

        final Variable xVariable = NetcdfVarReader.getXVariable(p_NetCDFFile, p_Variable.getShortName());
        final int xSize = (int) xVariable.getSize();

        final Variable yVariable = NetcdfVarReader.getYVariable(p_NetCDFFile, p_Variable.getShortName());
        final int ySize = (int) yVariable.getSize();

        final Variable timeVariable = NetcdfVarReader.getTimeVariable(p_NetCDFFile, p_Variable.getShortName());
        // Without a time variable tSize is -1, the loop below never runs, and the result is min
        // Short.MAX_VALUE, max Short.MIN_VALUE.
        final int tSize = (int) (timeVariable != null ? timeVariable.getSize() : -1);

        final int[] origin = p_Variable.getShape();
        for (int i = 0; i < origin.length; i++) {
            origin[i] = 0;
        }

        final int[] size = p_Variable.getShape();
        for (int t = 0; t < tSize; t++) {
            try {
                // Time is taken as the first dimension: each pass reads a window of length 1 at
                // step t over the full extent of the other dimensions. The reduce call then drops
                // that length-1 dimension, so ndx.set(y, x) addresses the slice.
                origin[0] = t;
                size[0] = 1;

                final Array data = NetcdfVarReader.readData(p_NetCDFFile, p_Variable.getShortName(), origin, size).reduce();
                final Index ndx = data.getIndex();

                for (int y = 0; y < ySize; y++) {
                    for (int x = 0; x < xSize; x++) {
                        final short value = data.getShort(ndx.set(y, x));
                        if (value != invalid) {
                            min = (short) Math.min(min, value);
                            max = (short) Math.max(max, value);
                        }
                    }
                }
            } catch (final Exception e) {
                LocalNetcdfUtil.log.error("Error calculating min/max.", e);
                return new MAMath.MinMax(invalid, invalid);
            }
        }
        return new MAMath.MinMax(min, max);
    }
}
