/*
 * Pulls time series out of one NetCDF layer into a CSV. findDepth reads the layer's grid, maps
 * each point in an XY file to a grid cell, and writes a header of point ids. It then writes one
 * row per time step: a date and the layer's value at every mapped cell. The first row's date comes
 * from the dataset's first time and moves forward one day per step. DataReaderUtil supplies the
 * grid, the first date and each cell value, all read from the same open dataset.
 */
package gov.fendabex.sfnrc.spa.util;

import com.google.common.collect.Lists;

import gov.fendabex.sfnrc.spa.constants.Constants;
import gov.usgs.jem.cerp.netcdf.varReader.NetcdfVarReader;

import java.awt.Point;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.joda.time.LocalDate;

import ucar.nc2.dataset.NetcdfDataset;
import ucar.nc2.dataset.NetcdfDatasets;

public final class ChartUtil {

    // Static Fields
    private static final Logger log = Logger.getLogger(ChartUtil.class);

    /**
     * Writes a CSV with one row per day holding the layer's value at each
     * point listed in the XY file (id,x,y after a header line).
     */
    public static void findDepth(
            final String p_StageInput,
            final String p_XYInput,
            final String p_Output,
            final String p_LayerName,
            final String p_LayerType)
            throws IOException, ParseException {

        // Try-with-resources closes the writer, dataset and readers when the method exits, whether
        // it returns normally, returns early or throws.
        try (FileWriter outfile = new FileWriter(p_Output);
                NetcdfDataset input = NetcdfDatasets.openDataset(p_StageInput);
                FileReader xyIn = new FileReader(p_XYInput);
                BufferedReader buff = new BufferedReader(xyIn)) {

            final Grid inputGrid = DataReaderUtil.readGrid(input, p_LayerName);
            final int timeSize = (int) NetcdfVarReader.getTimeVariable(input, p_LayerName).getSize();
            LocalDate startDate;
            try {
                // If the first date cannot be read, the method logs and throws. The FileWriter
                // has already created or truncated the output, so an empty file is left behind.
                startDate = DataReaderUtil.getFirstDate(input, p_LayerName).toLocalDate();
            } catch (Exception ex) {
                log.error("Could not read first date of dataset.", ex);
                outfile.close();
                throw new IOException("Could not read first date of dataset.", ex);
            }

            log.info("file start:\t" + Constants.DATE_FORMATTER.print(startDate));
            log.info("time size:\t" + timeSize);

            // This first read consumes the XY file's header line, which is never parsed.
            String line = buff.readLine();
            final int cnt = 3;
            final List<String> idNames = Lists.newArrayList();
            // These are three parallel lists: index 0 holds the point's ordinal, 1 its cell x, and
            // 2 its cell y. Entry i of each belongs to the same accepted point as idNames.get(i).
            final List<List<Integer>> targetListArray = new ArrayList<>(cnt);
            for (int index = 0; index < cnt; index++) {
                targetListArray.add(new ArrayList<Integer>());
            }
            int idindex = 0;

            while (buff.ready()) {
                line = buff.readLine();
                // Blank lines, such as one at the end of the file, hold no point.
                if (line.trim().isEmpty()) {
                    continue;
                }
                final String[] temp = line.split(Constants.CSV_DELIMITER);
                final String id = temp[0].trim();
                // A coordinate that is not an integer, such as 512345.5, throws
                // NumberFormatException outside the inner try and ends the whole method.
                final int xUTM = Integer.valueOf(temp[1].trim());
                final int yUTM = Integer.valueOf(temp[2].trim());
                // A point whose cell lookup fails is logged and skipped. It gets no column and no
                // ordinal, because idindex only advances on success.
                try {
                    final Point pt = inputGrid.getCellByCoordinates(xUTM, yUTM);
                    idNames.add(id);
                    targetListArray.get(0).add(idindex);
                    targetListArray.get(1).add(pt.x);
                    targetListArray.get(2).add(pt.y);
                    idindex++;
                } catch (Exception ex) {
                    log.error("Problem finding cell from coordinates", ex);
                }
            }
            buff.close();

            outfile.write("Date");

            for (int i = 0; i < targetListArray.get(0).size(); i++) {
                outfile.write(Constants.CSV_DELIMITER + idNames.get(i));
            }
            outfile.write("\n");

            log.info("targetList size:\t" + targetListArray.get(0).size());

            log.info("file layer type:\t" + p_LayerType);
            log.info("file layer name:\t" + p_LayerName);

            for (int t = 0; t < timeSize; t++) {
                // Dates are written as MM/dd/yyyy. A first date of 2000-01-01 gives 01/01/2000 on
                // the first row and 01/02/2000 on the next.
                outfile.write(startDate.toString("MM") + "/" + startDate.toString("dd") + "/" + startDate.toString("yyyy"));

                for (int i = 0; i < targetListArray.get(0).size(); i++) {

                    final int xCell = targetListArray.get(1).get(i);
                    final int yCell = targetListArray.get(2).get(i);

                    double value = -9999;

                    // p_LayerType picks the cast applied to readValue's result, ignoring case:
                    // "short" casts to Short, "float" to Float, and anything else to Double. A
                    // type that does not match the stored values gives a ClassCastException.
                    if (p_LayerType.equalsIgnoreCase("short")) {
                        // readValue takes the time index first, then the cell's y, then its x.
                        value = (Short) DataReaderUtil.readValue(input, p_LayerName, t, yCell, xCell);
                    } else if (p_LayerType.equalsIgnoreCase("float")) {
                        value = (Float) DataReaderUtil.readValue(input, p_LayerName, t, yCell, xCell);
                    } else {
                        value = (Double) DataReaderUtil.readValue(input, p_LayerName, t, yCell, xCell);
                    }

                    // Values at or below -9999 leave the field empty. For example, a stored short
                    // of -9999 writes only a comma, which keeps the columns aligned with the
                    // header.
                    if (value > -9999) {
                        outfile.write(Constants.CSV_DELIMITER + value);
                    } else {
                        outfile.write(Constants.CSV_DELIMITER);
                    }
                }
                outfile.write("\n");
                startDate = startDate.plusDays(1);
            }
            outfile.close();
        }
    }

}
