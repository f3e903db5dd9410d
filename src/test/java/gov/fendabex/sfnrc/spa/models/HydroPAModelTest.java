/*
 * Checks that HydroPAModel.validateModel, the gate before every run, names what is missing: the
 * biweek count out of 0..26, then each input file in turn, and passes once all are there.
 */
package gov.fendabex.sfnrc.spa.models;

import gov.fendabex.sfnrc.spa.constants.SpaCsvFileType;
import gov.fendabex.sfnrc.spa.constants.SpaNcFileType;

import java.util.Collections;

import org.joda.time.DateTime;
import org.junit.Assert;
import org.junit.Test;

/**
 * Class to test the HydroPAModel class.
 */
public class HydroPAModelTest
{
    @Test
    public void testValidateModel() throws Exception
    {
        final IHydroPAModel model = HydroPAModels.create();
        model.setInputDates(Collections.singletonList(new DateTime(2024, 4, 30, 0, 0)));
        model.setOutputDateStart(new DateTime(2024, 5, 1, 0, 0));
        // 27 is one above the allowed maximum of 26, so validation fails on the biweek count even
        // though no input file has been set yet.
        model.setBiweekCount(27);
        assertInvalid(model, "Biweek count must be at least 0 and at most 26");

        // 26 is accepted because the upper bound is inclusive. From here each missing file is
        // named in turn, and setting one moves the message on to the next.
        model.setBiweekCount(26);
        assertInvalid(model, "Missing GAGE_FILE");
        model.setFile(SpaCsvFileType.GAGE_FILE, SpaCsvFile.builder().withFilePath("gages.csv").build());
        assertInvalid(model, "Missing RAIN_FILE");
        model.setFile(SpaCsvFileType.RAIN_FILE, SpaCsvFile.builder().withFilePath("rain.csv").build());
        assertInvalid(model, "Missing NOAA_FILE");
        model.setFile(SpaCsvFileType.NOAA_FILE, SpaCsvFile.builder().withFilePath("noaa.csv").build());
        assertInvalid(model, "Missing ANALOGS_FILE");
        model.setFile(SpaNcFileType.ANALOGS_FILE, SpaNcFile.builder().withFilePath("analogs.nc").build());
        assertInvalid(model, "Missing INITIAL_STAGE_FILE");
        model.setFile(SpaNcFileType.INITIAL_STAGE_FILE, SpaNcFile.builder().withFilePath("stage.nc").build());

        // With every file set, validation passes on these bare names.
        model.validateModel();
    }

    /**
     * Passes only if validateModel throws an IllegalStateException with exactly this message. Any
     * other exception propagates and fails the test.
     */
    private static void assertInvalid(IHydroPAModel p_Model, String p_Message) throws Exception
    {
        try
        {
            p_Model.validateModel();
            // Assert.fail throws an AssertionError, which the catch below does not take, so a
            // model that validates fails here.
            Assert.fail("Expected: " + p_Message);
        }
        catch (IllegalStateException e)
        {
            Assert.assertEquals(p_Message, e.getMessage());
        }
    }
}
