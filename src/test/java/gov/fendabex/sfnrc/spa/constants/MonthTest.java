/*
 * Checks Month's 1-based lookups, labels and stepping with JANUARY and DECEMBER, so the first and
 * last calendar positions and the wrap-around between them are all covered.
 */
package gov.fendabex.sfnrc.spa.constants;

import gov.usgs.jem.internal.test.Tests;

import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Class to test the Month enum class.
 * 
 */
public class MonthTest
{
    @BeforeClass
    public static void setUpBeforeClass() throws Exception
    {
        // Runs once before any test, and if it throws, JUnit fails every test in the class.
        Tests.assertHasRequiredMethods(Month.class, MonthTest.class);
    }

    @Test
    public void testGetByIndex()
    {
        Assert.assertEquals(Month.JANUARY, Month.getByIndex(1));
        // 12 is the highest index the 1-based range check accepts.
        Assert.assertEquals(Month.DECEMBER, Month.getByIndex(12));
    }

    @Test
    public void testGetIndex()
    {
        Assert.assertEquals(1, Month.JANUARY.getIndex());
        Assert.assertEquals(12, Month.DECEMBER.getIndex());
    }

    @Test
    public void testGetLabel()
    {
        Assert.assertEquals("January", Month.JANUARY.getLabel());
    }

    @Test
    public void testGetLabelShort()
    {
        Assert.assertEquals("Jan", Month.JANUARY.getLabelShort());
    }

    @Test
    public void testMinusMonths()
    {
        Assert.assertEquals(Month.JANUARY, Month.FEBRUARY.minusMonths(1));
        // Wraps backwards: (0 - 1 + 12) % 12 = 11, DECEMBER.
        Assert.assertEquals(Month.DECEMBER, Month.JANUARY.minusMonths(1));
    }

    @Test
    public void testNext()
    {
        Assert.assertEquals(Month.FEBRUARY, Month.JANUARY.next());
        // Wraps forwards: (11 + 1) % 12 = 0, JANUARY.
        Assert.assertEquals(Month.JANUARY, Month.DECEMBER.next());
    }

    @Test
    public void testPlusMonths()
    {
        Assert.assertEquals(Month.FEBRUARY, Month.JANUARY.plusMonths(1));
        Assert.assertEquals(Month.JANUARY, Month.DECEMBER.plusMonths(1));
    }

    @Test
    public void testPrevious()
    {
        Assert.assertEquals(Month.JANUARY, Month.FEBRUARY.previous());
        Assert.assertEquals(Month.DECEMBER, Month.JANUARY.previous());
    }
}
