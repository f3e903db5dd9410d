/*
 * Checks that Grid.getCellByCoordinates finds the column and row of a point on a grid whose Y
 * axis descends (row 0 at the top), and refuses points outside the grid.
 */
package gov.fendabex.sfnrc.spa.util;

import gov.usgs.jem.cerp.netcdf.util.UnitsConverter;

import java.awt.Point;

import org.junit.Assert;
import org.junit.Test;

/**
 * Class to test the Grid class.
 */
public class GridTest
{
    @Test
    public void testGetCellByCoordinates() throws Exception
    {
        // Cell centres x 500000..501200 and y 2800000..2799200 (descending), 400 m apart.
        final Grid grid = Grid.builder().minX(499800).maxX(501400).minY(2799000).maxY(2800200).cellSize(400)
            .columnCount(4).rowCount(3).descendingY(true).variableName("stage").units("cm")
            .converter(UnitsConverter.builder().from("cm").to("mm").build()).build();

        Assert.assertEquals(new Point(0, 0), grid.getCellByCoordinates(500000, 2800000));
        Assert.assertEquals(new Point(3, 2), grid.getCellByCoordinates(501200, 2799200));
        Assert.assertEquals(new Point(1, 0), grid.getCellByCoordinates(500500, 2799900));
        for (double[] outside : new double[][] {{499799, 2799500}, {501401, 2799500}, {500500, 2798999},
            {500500, 2800201}})
        {
            try
            {
                grid.getCellByCoordinates(outside[0], outside[1]);
                Assert.fail("Outside the grid: " + outside[0] + ", " + outside[1]);
            }
            catch (IllegalArgumentException e)
            {
                // expected
            }
        }
    }
}
