/*
 * Offers null-tolerant close methods that log failures and a min/max scan over a short-valued
 * gridded variable. getMinMaxSkipFillValue looks up the x, y and time coordinate variables through
 * NetcdfVarReader and walks the time steps in order. For each step it reads a single slice, visits
 * every y,x cell and folds values other than Short.MIN_VALUE into running bounds.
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

public class NetcdfUtil {

    private static final Logger log = Logger.getLogger(NetcdfUtil.class);

    public static void close(NetcdfFile p_NetCDFFile) {
        if (p_NetCDFFile != null) {
            try {
                p_NetCDFFile.close();
            } catch (Throwable t) {
                log.warn("Unable to close dataset.",
                         t);
            }
        }
    }

    public static void close(NetcdfFileWriter p_NetCDFFile) {
        if (p_NetCDFFile != null) {
            try {
                p_NetCDFFile.close();
            } catch (Throwable t) {
                log.warn("Unable to close dataset.",
                         t);
            }
        }
    }

    public static MAMath.MinMax getMinMaxSkipFillValue(NetcdfFile p_NetCDFFile,
                                                       Variable p_Variable) {
        Preconditions.checkNotNull(p_NetCDFFile);
        Preconditions.checkNotNull(p_Variable);

        final short fillValue = Short.MAX_VALUE;
        final short invalid = Short.MIN_VALUE;

        short min = fillValue;
        short max = invalid;

        Variable xVariable = NetcdfVarReader.getXVariable(p_NetCDFFile,
                                                          p_Variable.getShortName());
        int xSize = (int) xVariable.getSize();

        Variable yVariable = NetcdfVarReader.getYVariable(p_NetCDFFile,
                                                          p_Variable.getShortName());
        int ySize = (int) yVariable.getSize();

        Variable timeVariable = NetcdfVarReader.getTimeVariable(p_NetCDFFile,
                                                                p_Variable.getShortName());
        // A null time variable gives tSize -1, so no slice is read and the untouched start values
        // come back.
        int tSize = (int) (timeVariable != null ? timeVariable.getSize() : -1);

        int[] origin = p_Variable.getShape();
        for (int i = 0; i < origin.length; i++) {
            origin[i] = 0;
        }

        int[] size = p_Variable.getShape();
        // Worked example: two time steps of a 2 by 2 grid holding {4, Short.MIN_VALUE, 9, 7} and
        // {3, 8, Short.MIN_VALUE, 6} give min 3 and max 9, since the Short.MIN_VALUE cells are
        // skipped.
        for (int t = 0; t < tSize; t++) {
            try {
                origin[0] = t;
                size[0] = 1;

                Array data = NetcdfVarReader.readData(p_NetCDFFile,
                                                      p_Variable.getShortName(),
                                                      origin,
                                                      size).reduce();
                Index ndx = data.getIndex();

                for (int y = 0; y < ySize; y++) {
                    for (int x = 0; x < xSize; x++) {
                        short value = data.getShort(ndx.set(y,
                                                            x));
                        if (value != invalid) {
                            min = (short) Math.min(min,
                                                   value);
                            max = (short) Math.max(max,
                                                   value);
                        }
                    }
                }
            } catch (Exception e) {
                log.error("Error calculating min/max.",
                          e);
                return new MAMath.MinMax(invalid,
                                         invalid);
            }
        }

        return new MAMath.MinMax(min,
                                 max);
    }

}
