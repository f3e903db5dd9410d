/*
 * Checks RCAT's rain classes at the edges of a month's thresholds: a shift equal to a threshold
 * is NORMAL, just below the lower one DRY, just above the upper one WET.
 */
package gov.fendabex.sfnrc.spa.constants;

import org.junit.Assert;
import org.junit.Test;

/**
 * Class to test the RCAT class.
 */
public class RCATTest
{
    @Test
    public void testGetRainfallClass()
    {
        final RCAT rcat = new RCAT();

        // June: -1.8925 to 1.858.
        Assert.assertEquals(RainClass.DRY, rcat.getRainfallClass(Month.JUNE, -1.8926));
        Assert.assertEquals(RainClass.NORMAL, rcat.getRainfallClass(Month.JUNE, -1.8925));
        Assert.assertEquals(RainClass.NORMAL, rcat.getRainfallClass(Month.JUNE, 1.858));
        Assert.assertEquals(RainClass.WET, rcat.getRainfallClass(Month.JUNE, 1.8581));
        // December, whose bounds are narrower: a shift that is NORMAL in June is WET here.
        Assert.assertEquals(RainClass.WET, rcat.getRainfallClass(Month.DECEMBER, 1.0));
        Assert.assertEquals(RainClass.DRY, rcat.getRainfallClass(Month.DECEMBER, -0.6));
    }
}
