/*
 * Checks that CLIManager's SPA_DATE option takes a month or a full date and sets the run to start
 * on the first of that month.
 */
package gov.fendabex.sfnrc.spa.cli;

import gov.fendabex.sfnrc.spa.SpaTestInputs;
import gov.fendabex.sfnrc.spa.cli.CLIManager.SPAOption;
import gov.fendabex.sfnrc.spa.models.IHydroPAModel;

import java.lang.reflect.Field;
import java.util.Optional;

import org.joda.time.LocalDate;
import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Class to test the CLIManager class.
 */
public class CLIManagerTest
{
    @BeforeClass
    public static void setUpBeforeClass() throws Exception
    {
        // CLIManager reads the install folder when it loads, so it must be set first.
        SpaTestInputs.install();
    }

    @Test
    public void testHandleOption() throws Exception
    {
        final CLIManager manager = new CLIManager();
        // The options fill the model every CLIManager shares; it has no getter.
        final Field field = CLIManager.class.getDeclaredField("s_Model");
        field.setAccessible(true);
        final IHydroPAModel model = (IHydroPAModel) field.get(null);

        Assert.assertFalse(manager.handleOption(SPAOption.SPA_DATE, Optional.of("2023-11")).isPresent());
        Assert.assertEquals(new LocalDate(2023, 11, 1), model.getOutputDateStart().get().toLocalDate());

        // A full date moves to the first of its month.
        Assert.assertFalse(manager.handleOption(SPAOption.SPA_DATE, Optional.of("2024-05-17")).isPresent());
        Assert.assertEquals(new LocalDate(2024, 5, 1), model.getOutputDateStart().get().toLocalDate());
    }
}
