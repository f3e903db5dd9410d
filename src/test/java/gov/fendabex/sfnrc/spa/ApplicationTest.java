/*
 * Checks the command-line run through Application.start, as the launcher hands the options on:
 * a run with the defaults of the install's inputs folder writes its four outputs beside the
 * initial stage file, a run with --spa-output-file writes them there with the analog stage
 * shifted onto the observed stage, and an option that cannot be handled ends with exit code 1.
 */
package gov.fendabex.sfnrc.spa;

import static gov.fendabex.sfnrc.spa.SpaTestInputs.initialStage;
import static gov.fendabex.sfnrc.spa.SpaTestInputs.mm;
import static gov.fendabex.sfnrc.spa.SpaTestInputs.stage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.joda.time.LocalDate;
import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.osgi.framework.Bundle;

import ucar.ma2.Array;
import ucar.ma2.Index;
import ucar.nc2.NetcdfFile;
import ucar.nc2.Variable;

/**
 * Class to test the Application class.
 */
public class ApplicationTest
{
    @Rule
    public TemporaryFolder m_Folder = new TemporaryFolder();

    /** The JVM's locale, put back after the tests. */
    private static Locale s_Locale;

    @BeforeClass
    public static void setUpBeforeClass() throws Exception
    {
        // CLIManager reads the install folder when it loads, so it must be set first.
        SpaTestInputs.install();
        // The bundle's Activator sets the version written into the output file.
        Application.setProductVersion("1.0.0");
        // Month names are written in the default locale.
        s_Locale = Locale.getDefault();
        Locale.setDefault(Locale.US);
    }

    @AfterClass
    public static void tearDownAfterClass()
    {
        Locale.setDefault(s_Locale);
    }

    @Test
    public void testStart() throws Exception
    {
        final File stageFile = SpaTestInputs.writeInitialStage(m_Folder.newFile("stage.nc"));
        final File noaaFile = SpaTestInputs.writeNoaa(m_Folder.newFile("noaa.csv"));
        final String[] options = {"--enable-spa-tool", "--spa-date", "2024-05", "--spa-initial-stage-file",
            stageFile.getPath(), "--spa-rainfall-anomalies-file", noaaFile.getPath(), "--spa-num-biweeks", "4"};

        // First, since the model is shared and keeps an output file once one is set: without
        // --spa-output-file the outputs go beside the initial stage file.
        Assert.assertEquals(IApplication.EXIT_OK, start(options));
        Assert.assertEquals("May 2024 => 2004", lines(new File(m_Folder.getRoot(), "output_analogyears.txt")).get(0));

        final File out = new File(m_Folder.newFolder("out"), "out.nc");
        final String[] withOutput = Arrays.copyOf(options, options.length + 2);
        withOutput[options.length] = "--spa-output-file";
        withOutput[options.length + 1] = out.getPath();
        Assert.assertEquals(IApplication.EXIT_OK, start(withOutput));

        // May: 2004's stage lies closest to the observed one and is the only year kept. June:
        // 2002 to 2004 lie within the RMSE threshold of 2004's late May, and 2002's June rainfall
        // lies closest to the forecast.
        Assert.assertEquals(Arrays.asList("May 2024 => 2004", "June 2024 => 2002"),
            lines(new File(out.getParent(), "out_analogyears.txt")));

        // MJJ is 1.0 above normal (NORMAL in May), JJA 2.0 above (WET in June), then one NORMAL month.
        Assert.assertEquals(Arrays.asList("\"Month\",\"Class\",\"Year\"", "\"May\",\"2\",\"2024\"",
            "\"June\",\"3\",\"2024\"", "\"July\",\"2\",\"2024\""), lines(new File(out.getParent(), "out.csv")));

        try (NetcdfFile nc = NetcdfFile.open(out.getPath()))
        {
            final Variable var = nc.findVariable("central_tendency");
            Assert.assertArrayEquals(new int[] {4 * 14, 3, 4}, var.getShape());
            Assert.assertEquals("mm", var.getUnitsString());
            Assert.assertEquals(2800000, nc.findVariable("y").read().getDouble(0), 0);
            final Array data = var.read();
            final Index index = data.getIndex();

            // May is 2004's May plus the offset that continues the observed stage of April 30.
            final LocalDate apr30 = new LocalDate(2004, 4, 30);
            final LocalDate lastObserved = new LocalDate(2024, 4, 30);
            final int offset = mm(initialStage(lastObserved, 0, 0)) - mm(stage(apr30, 0, 0));
            final int may1 = mm(stage(apr30.plusDays(1), 0, 0)) + offset;
            final int may31 = mm(stage(apr30.plusDays(31), 0, 0)) + offset;
            Assert.assertEquals(may1, data.getShort(index.set(0, 0, 0)));
            Assert.assertEquals(may31, data.getShort(index.set(30, 0, 0)));
            final int may1P2 = mm(stage(apr30.plusDays(1), 3, 2)) + mm(initialStage(lastObserved, 3, 2))
                - mm(stage(apr30, 3, 2));
            Assert.assertEquals(may1P2, data.getShort(index.set(0, 2, 3)));
            // June is 2002's June plus the offset that continues from May 31; June 25 is the last step.
            Assert.assertEquals(mm(stage(new LocalDate(2002, 6, 25), 0, 0)) + may31
                - mm(stage(new LocalDate(2002, 5, 31), 0, 0)), data.getShort(index.set(55, 0, 0)));

            short min = Short.MAX_VALUE;
            short max = Short.MIN_VALUE;
            for (short value : (short[]) data.copyTo1DJavaArray())
            {
                min = (short) Math.min(min, value);
                max = (short) Math.max(max, value);
            }
            Assert.assertEquals(min, var.findAttribute("min").getNumericValue().shortValue());
            Assert.assertEquals(max, var.findAttribute("max").getNumericValue().shortValue());
            Assert.assertTrue(min > 0);

            final List<String> gages = lines(new File(out.getParent(), "out_gages.csv"));
            Assert.assertEquals(1 + 4 * 14, gages.size());
            Assert.assertEquals("Date,P1,P2", gages.get(0));
            Assert.assertEquals("05/01/2024," + (double) may1 + "," + (double) may1P2, gages.get(1));
        }
    }

    @Test
    public void testStartOptionErrors() throws Exception
    {
        // None of these enables the tool, so a wrongly accepted option would open the window
        // (and fail without a display) rather than pass.
        final String[][] bad = {{"--spa-date", "2024-13"}, {"--spa-num-biweeks", "four"}, {"--spa-date"},
            {"--spa-frobnicate"}};
        final PrintStream err = System.err;
        for (String[] options : bad)
        {
            final ByteArrayOutputStream text = new ByteArrayOutputStream();
            System.setErr(new PrintStream(text, true, "UTF-8"));
            try
            {
                Assert.assertEquals(Arrays.toString(options), Application.EXIT_ERROR, start(options));
            }
            finally
            {
                System.setErr(err);
            }
            // The options are listed with their argument formats and descriptions.
            Assert.assertTrue(text.toString("UTF-8").contains("--spa-num-biweeks <#>"));
        }
    }

    private static Object start(String[] p_Options) throws Exception
    {
        return new Application().start(new TestContext(p_Options));
    }

    private static List<String> lines(File p_File) throws Exception
    {
        return Files.readAllLines(p_File.toPath(), StandardCharsets.UTF_8);
    }

    /**
     * An application context that hands on the options as the launcher does.
     */
    private static final class TestContext implements IApplicationContext
    {
        private final Map<String, String[]> m_Arguments;

        TestContext(String[] p_Options)
        {
            m_Arguments = Collections.singletonMap(IApplicationContext.APPLICATION_ARGS, p_Options);
        }

        @Override
        public Map<String, String[]> getArguments()
        {
            return m_Arguments;
        }

        @Override
        public void applicationRunning()
        {
            // nothing to tell
        }

        @Override
        public String getBrandingApplication()
        {
            return null;
        }

        @Override
        public String getBrandingName()
        {
            return null;
        }

        @Override
        public String getBrandingDescription()
        {
            return null;
        }

        @Override
        public String getBrandingId()
        {
            return null;
        }

        @Override
        public String getBrandingProperty(String p_Key)
        {
            return null;
        }

        @Override
        public Bundle getBrandingBundle()
        {
            return null;
        }

        @Override
        public void setResult(Object p_Result, IApplication p_Application)
        {
            // no asynchronous result
        }
    }
}
