/*
 * Checks the window's jobs through HydroPAPresenter, with a view that fires the events HydroPAView
 * fires and answers the file prompt with a prepared path: browsing the initial stage file fills
 * the dates and sets the output start, picking a date moves it, other inputs reach the model and
 * their field, an unwritable output is refused, and Run without inputs is refused.
 */
package gov.fendabex.sfnrc.spa.presenters;

import gov.fendabex.sfnrc.spa.SpaTestInputs;
import gov.fendabex.sfnrc.spa.constants.HydroPAKey;
import gov.fendabex.sfnrc.spa.constants.SpaCsvFileType;
import gov.fendabex.sfnrc.spa.constants.SpaNcFileType;
import gov.fendabex.sfnrc.spa.models.HydroPAModels;
import gov.fendabex.sfnrc.spa.models.IHydroPAModel;
import gov.fendabex.sfnrc.spa.views.interfaces.IHydroPAView;
import gov.usgs.jem.internal.util.RunnableChecked;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Class to test the HydroPAPresenter class.
 */
public class HydroPAPresenterTest
{
    @Rule
    public TemporaryFolder m_Folder = new TemporaryFolder();

    private IHydroPAModel m_Model;
    private TestView m_View;

    @Before
    public void setUp() throws Exception
    {
        // Built as HydroPAView.init builds it: a new model with the install's defaults.
        SpaTestInputs.install();
        m_Model = HydroPAModels.create();
        HydroPAModels.setDefaultValues(m_Model);
        m_View = new TestView();
        new HydroPAPresenter(() -> m_Model, () -> m_View);
    }

    @Test
    public void testInitialStageFile() throws Exception
    {
        final String path = SpaTestInputs.writeInitialStage(m_Folder.newFile("stage.nc")).getPath();
        m_View.select(HydroPAKey.INITIAL_STAGE_FILE, path);

        Assert.assertEquals(path, m_View.getText(HydroPAKey.INITIAL_STAGE_FILE));
        Assert.assertEquals(61, m_View.m_Dates.size());
        Assert.assertEquals(utc(2024, 3, 1), m_View.m_Dates.get(0));
        Assert.assertEquals(utc(2024, 4, 30), m_View.m_Dates.get(60));
        Assert.assertEquals(m_View.m_Dates, m_Model.getInputDates());
        Assert.assertEquals(Optional.of(utc(2024, 5, 1)), m_Model.getOutputDateStart());
        Assert.assertEquals(Collections.emptyList(), m_View.m_Messages);
    }

    @Test
    public void testPickDate()
    {
        m_View.m_Date = utc(2024, 4, 10);
        m_View.select(HydroPAKey.INITIAL_STAGE_DATE, null);

        Assert.assertEquals(Optional.of(utc(2024, 4, 11)), m_Model.getOutputDateStart());
    }

    @Test
    public void testInputFile() throws Exception
    {
        // A NetCDF input keeps the variable name the model had for it; a CSV input is a path.
        final String analogs = m_Folder.newFile("analogs.nc").getPath();
        m_View.select(HydroPAKey.ANALOGS_FILE, analogs);
        Assert.assertEquals(Optional.of(analogs), m_Model.getFile(SpaNcFileType.ANALOGS_FILE).getFilePath());
        Assert.assertEquals(Optional.of("stage"), m_Model.getFile(SpaNcFileType.ANALOGS_FILE).getVariableName());
        Assert.assertEquals(analogs, m_View.getText(HydroPAKey.ANALOGS_FILE));

        final String noaa = m_Folder.newFile("noaa.csv").getPath();
        m_View.select(HydroPAKey.NOAA_FILE, noaa);
        Assert.assertEquals(Optional.of(noaa), m_Model.getFile(SpaCsvFileType.NOAA_FILE).getFilePath());
        Assert.assertEquals(noaa, m_View.getText(HydroPAKey.NOAA_FILE));
    }

    @Test
    public void testOutputFile() throws Exception
    {
        final String out = new File(m_Folder.getRoot(), "out.nc").getPath();
        m_View.select(HydroPAKey.OUTPUT_FILE, out);
        Assert.assertEquals(Optional.of(out), m_Model.getFile(SpaNcFileType.OUTPUT_FILE).getFilePath());

        // A file in a folder that does not exist cannot be written: the model and field keep out.nc.
        m_View.select(HydroPAKey.OUTPUT_FILE, new File(m_Folder.getRoot(), "none/out.nc").getPath());
        Assert.assertEquals(Optional.of(out), m_Model.getFile(SpaNcFileType.OUTPUT_FILE).getFilePath());
        Assert.assertEquals(out, m_View.getText(HydroPAKey.OUTPUT_FILE));
    }

    @Test
    public void testRun()
    {
        m_View.select(HydroPAKey.RUN_BUTTON, null);

        Assert.assertEquals(Collections.singletonList("Unable to validate model."), m_View.m_Messages);
    }

    private static DateTime utc(int p_Year, int p_Month, int p_Day)
    {
        return new DateTime(p_Year, p_Month, p_Day, 0, 0, DateTimeZone.UTC);
    }

    /**
     * A view without widgets: it runs UI tasks at once, records the messages it is asked to show
     * and answers the file prompt with the path given to select.
     */
    private static final class TestView implements IHydroPAView
    {
        private final PropertyChangeSupport m_Support = new PropertyChangeSupport(this);
        private final Map<HydroPAKey, String> m_Texts = new EnumMap<>(HydroPAKey.class);
        private final List<String> m_Messages = new ArrayList<>();
        private List<DateTime> m_Dates = new ArrayList<>();
        private DateTime m_Date;
        private String m_PromptAnswer;

        /**
         * Fires a user action as HydroPAView's selection listener does: the key's name, the
         * selection event as old value and null as new value.
         */
        void select(HydroPAKey p_Key, String p_PromptAnswer)
        {
            m_PromptAnswer = p_PromptAnswer;
            m_Support.firePropertyChange(String.valueOf(p_Key), new Object(), null);
        }

        @Override
        public void addPropertyChangeListener(PropertyChangeListener p_Listener)
        {
            m_Support.addPropertyChangeListener(p_Listener);
        }

        @Override
        public void removePropertyChangeListener(PropertyChangeListener p_Listener)
        {
            m_Support.removePropertyChangeListener(p_Listener);
        }

        @Override
        public void runInSyncUIThread(RunnableChecked p_Runnable)
        {
            runInAsyncUIThread(p_Runnable);
        }

        @Override
        public void runInAsyncUIThread(RunnableChecked p_Runnable)
        {
            try
            {
                p_Runnable.runChecked();
            }
            catch (Exception e)
            {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public void showErrorDialog(String p_Message)
        {
            m_Messages.add(p_Message);
        }

        @Override
        public String showFilePrompt(String p_Title, int p_Style, String[] p_FilterNames,
            String[] p_FilterExtensions, String p_FilterPath)
        {
            return m_PromptAnswer;
        }

        @Override
        public void showInfoDialog(String p_Title, String p_Message)
        {
            m_Messages.add(p_Message);
        }

        @Override
        public void setDates(List<DateTime> p_Dates)
        {
            m_Dates = p_Dates;
        }

        @Override
        public void setDateIndex(Integer p_DateIndex)
        {
            // the dates keep no selection here
        }

        @Override
        public Integer getDateIndex()
        {
            return m_Dates.size() - 1;
        }

        @Override
        public DateTime getDate()
        {
            return m_Date;
        }

        @Override
        public void setText(HydroPAKey p_Key, String p_Value)
        {
            m_Texts.put(p_Key, p_Value);
        }

        @Override
        public String getText(HydroPAKey p_Key)
        {
            return m_Texts.get(p_Key);
        }
    }
}
