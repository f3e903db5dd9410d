/*
 * Builds an Eclipse view that collects input and output file paths and an initial stage date, and
 * forwards every button or dropdown selection as a property change event. The event name is the
 * HydroPAKey stored in the widget's data, so listeners learn which control fired without holding
 * widget references. init attaches a HydroPAPresenter, handing it a model factory and this view;
 * the presenter then drives the form through getText/setText, setDates and the date index methods.
 * Eclipse calls init before createPartControl, so the presenter exists before any widget does. The
 * path fields are read-only and change only through setText.
 */
package gov.fendabex.sfnrc.spa.views;

import com.google.common.base.Preconditions;
import com.google.common.util.concurrent.Callables;

import gov.fendabex.sfnrc.spa.constants.Constants;
import gov.fendabex.sfnrc.spa.constants.HydroPAKey;
import gov.fendabex.sfnrc.spa.models.HydroPAModels;
import gov.fendabex.sfnrc.spa.models.IHydroPAModel;
import gov.fendabex.sfnrc.spa.presenters.HydroPAPresenter;
import gov.fendabex.sfnrc.spa.views.interfaces.IHydroPAView;
import gov.usgs.jem.internal.view.classes.AbstractViewPart;

import java.util.List;
import java.util.concurrent.Callable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.wb.swt.SWTResourceManager;
import org.joda.time.DateTime;

public class HydroPAView extends AbstractViewPart implements IHydroPAView {

   //-------------------------------------------------------------------------
   // Fields
   //-------------------------------------------------------------------------

   /** ID of this view */
   public static final String ID = HydroPAView.class.getName().toLowerCase();

   /**
    * Path of the initial stage NetCDF file, with its browse button and the dropdown of dates read
    * from that file.
    */
   private Text m_EdenFileTxt;
   private Button m_EdenBrowseBtn;
   /**
    * Holds dates printed with Constants.DATE_FORMATTER; getDate parses them back with the same
    * formatter.
    */
   private Combo m_EdenDateDdl;

   private Text m_RsmFileTxt;
   private Button m_RsmBrowseBtn;

   private Text m_GageFileTxt;
   private Button m_GageBrowseBtn;

   private Text m_RainfallFileTxt;
   private Button m_RainfallBrowseBtn;

   private Label lblNoaaRainfallAnomalies;
   private Text m_NoaaFileTxt;
   private Button m_NoaaBrowseBtn;

   private Text m_OutputFileTxt;
   private Button m_OutputBrowseBtn;

   private Button m_RunBtn;

   //-------------------------------------------------------------------------
   // Methods
   //-------------------------------------------------------------------------

   /**
    * Adds listeners to various view items.
    */
   private void addListeners() {

      // One shared listener serves every control: the HydroPAKey in the source widget's data
      // becomes the property name, the SelectionEvent is passed as the old value and null as the
      // new value.
      SelectionListener selListener = new SelectionAdapter() {

         public void widgetSelected(SelectionEvent p_Event) {
            Widget w = ((Widget) p_Event.getSource());

            String newValue = null;
            
            m_PropertyChangeSupport.firePropertyChange(String.valueOf(w.getData()), p_Event, newValue);
         }
      };

      // Each key is stored in widget data before listeners are added, so the first selection
      // already carries its key; a widget with no data would fire under the name "null".
      m_RunBtn.setData(HydroPAKey.RUN_BUTTON);
      m_EdenBrowseBtn.setData(HydroPAKey.INITIAL_STAGE_FILE);
      m_EdenDateDdl.setData(HydroPAKey.INITIAL_STAGE_DATE);
      m_RsmBrowseBtn.setData(HydroPAKey.ANALOGS_FILE);
      m_GageBrowseBtn.setData(HydroPAKey.GAGE_FILE);
      m_RainfallBrowseBtn.setData(HydroPAKey.RAIN_FILE);
      m_NoaaBrowseBtn.setData(HydroPAKey.NOAA_FILE);
      m_OutputBrowseBtn.setData(HydroPAKey.OUTPUT_FILE);

      m_RunBtn.addSelectionListener(selListener);
      m_EdenBrowseBtn.addSelectionListener(selListener);
      m_EdenDateDdl.addSelectionListener(selListener);
      m_RsmBrowseBtn.addSelectionListener(selListener);
      m_GageBrowseBtn.addSelectionListener(selListener);
      m_RainfallBrowseBtn.addSelectionListener(selListener);
      m_NoaaBrowseBtn.addSelectionListener(selListener);
      m_OutputBrowseBtn.addSelectionListener(selListener);

   }

   @Override
   public void createPartControl(Composite parent) {
      // The outer grid holds a single composite; the composite's two-column grid places each path
      // field in column one and its button in column two.
      parent.setLayout(new GridLayout(1, false));

      Composite composite = new Composite(parent, SWT.NONE);
      composite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
      composite.setLayout(new GridLayout(2, false));

      Label edenFileLbl = new Label(composite, SWT.NONE);
      edenFileLbl.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.BOLD));
      edenFileLbl.setText("Initial Stage (NetCDF)");

      // Empty labels fill column two after each heading so the next field starts on a new row; the
      // whole layout depends on this exact widget order.
      new Label(composite, SWT.NONE);

      this.m_EdenFileTxt = new Text(composite, SWT.BORDER);
      this.m_EdenFileTxt.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
      this.m_EdenFileTxt.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
      this.m_EdenFileTxt.setEditable(false);

      this.m_EdenBrowseBtn = new Button(composite, SWT.NONE);
      this.m_EdenBrowseBtn.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
      GridData gd_m_EdenBrowseBtn = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
      // Width hint sets the button column to at least 100 pixels; the other browse buttons fill
      // the same column and match it.
      gd_m_EdenBrowseBtn.widthHint = 100;
      this.m_EdenBrowseBtn.setLayoutData(gd_m_EdenBrowseBtn);
      this.m_EdenBrowseBtn.setText("&Browse");

      // Read-only and disabled until setDates supplies at least one date.
      this.m_EdenDateDdl = new Combo(composite, SWT.READ_ONLY);
      this.m_EdenDateDdl.setEnabled(false);
      this.m_EdenDateDdl.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
      this.m_EdenDateDdl.setText("Select a stage file to view dates...");

      // Fills column two beside the dropdown so the analog heading starts a new row.
      new Label(composite, SWT.NONE);

      Label rsmFileLbl = new Label(composite, SWT.NONE);
      rsmFileLbl.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.BOLD));
      GridData gd_rsmFileLbl = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
      // Vertical indents of 10 set each file group apart from the one above.
      gd_rsmFileLbl.verticalIndent = 10;
      rsmFileLbl.setLayoutData(gd_rsmFileLbl);
      rsmFileLbl.setText("Analog Stage (NetCDF)");

      new Label(composite, SWT.NONE);

      this.m_RsmFileTxt = new Text(composite, SWT.BORDER);
      this.m_RsmFileTxt.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
      this.m_RsmFileTxt.setEditable(false);
      this.m_RsmFileTxt.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

      this.m_RsmBrowseBtn = new Button(composite, SWT.NONE);
      this.m_RsmBrowseBtn.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
      this.m_RsmBrowseBtn.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
      this.m_RsmBrowseBtn.setText("&Browse");

      Label lblGageLocationsFile = new Label(composite, SWT.NONE);
      lblGageLocationsFile.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.BOLD));
      GridData gd_lblGageLocationsFile = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
      gd_lblGageLocationsFile.verticalIndent = 10;
      lblGageLocationsFile.setLayoutData(gd_lblGageLocationsFile);
      lblGageLocationsFile.setText("Gage Locations (CSV)");

      new Label(composite, SWT.NONE);

      this.m_GageFileTxt = new Text(composite, SWT.BORDER);
      this.m_GageFileTxt.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
      this.m_GageFileTxt.setEditable(false);
      this.m_GageFileTxt.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

      this.m_GageBrowseBtn = new Button(composite, SWT.NONE);
      this.m_GageBrowseBtn.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
      this.m_GageBrowseBtn.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
      this.m_GageBrowseBtn.setText("&Browse");

      Label lblRsmDailyRainfall = new Label(composite, SWT.NONE);
      lblRsmDailyRainfall.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.BOLD));
      GridData gd_lblRsmDailyRainfall = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
      gd_lblRsmDailyRainfall.verticalIndent = 10;
      lblRsmDailyRainfall.setLayoutData(gd_lblRsmDailyRainfall);
      lblRsmDailyRainfall.setText("Daily Rainfall (CSV)");

      new Label(composite, SWT.NONE);

      this.m_RainfallFileTxt = new Text(composite, SWT.BORDER);
      this.m_RainfallFileTxt.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
      this.m_RainfallFileTxt.setEditable(false);
      this.m_RainfallFileTxt.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

      this.m_RainfallBrowseBtn = new Button(composite, SWT.NONE);
      this.m_RainfallBrowseBtn.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
      this.m_RainfallBrowseBtn.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
      this.m_RainfallBrowseBtn.setText("&Browse");

      this.lblNoaaRainfallAnomalies = new Label(composite, SWT.NONE);
      this.lblNoaaRainfallAnomalies.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.BOLD));
      GridData gd_lblNoaaRainfallAnomalies = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
      gd_lblNoaaRainfallAnomalies.verticalIndent = 10;
      this.lblNoaaRainfallAnomalies.setLayoutData(gd_lblNoaaRainfallAnomalies);
      this.lblNoaaRainfallAnomalies.setText("Rainfall Anomalies (CSV)");

      new Label(composite, SWT.NONE);

      this.m_NoaaFileTxt = new Text(composite, SWT.BORDER);
      this.m_NoaaFileTxt.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
      this.m_NoaaFileTxt.setEditable(false);
      this.m_NoaaFileTxt.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

      this.m_NoaaBrowseBtn = new Button(composite, SWT.NONE);
      this.m_NoaaBrowseBtn.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
      this.m_NoaaBrowseBtn.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
      this.m_NoaaBrowseBtn.setText("&Browse");

      Label lblOutputnetcdf = new Label(composite, SWT.NONE);
      lblOutputnetcdf.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.BOLD));
      GridData gd_lblOutputnetcdf = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
      gd_lblOutputnetcdf.verticalIndent = 10;
      lblOutputnetcdf.setLayoutData(gd_lblOutputnetcdf);
      lblOutputnetcdf.setText("Output (NetCDF)");

      new Label(composite, SWT.NONE);

      this.m_OutputFileTxt = new Text(composite, SWT.BORDER);
      this.m_OutputFileTxt.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
      this.m_OutputFileTxt.setEditable(false);
      this.m_OutputFileTxt.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

      this.m_OutputBrowseBtn = new Button(composite, SWT.NONE);
      this.m_OutputBrowseBtn.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
      this.m_OutputBrowseBtn.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
      this.m_OutputBrowseBtn.setText("&Browse");

      // Takes column one so the Run button lines up under the browse buttons in column two.
      new Label(composite, SWT.NONE);

      this.m_RunBtn = new Button(composite, SWT.NONE);
      this.m_RunBtn.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
      GridData gd_m_RunBtn = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
      // Larger indent separates Run from the file groups.
      gd_m_RunBtn.verticalIndent = 30;
      this.m_RunBtn.setLayoutData(gd_m_RunBtn);
      this.m_RunBtn.setText("&Run");

      // Must run after every widget exists, since it sets data and listeners on the fields just
      // created.
      addListeners();
   }

   @Override
   public DateTime getDate() {
      // Parses the dropdown's current text as UTC, matching how setDates printed it.
      return Constants.DATE_FORMATTER.withZoneUTC().parseDateTime(this.m_EdenDateDdl.getText());
   }

   @Override
   public Integer getDateIndex() {
      // SWT gives -1 when no item is selected.
      return this.m_EdenDateDdl.getSelectionIndex();
   }

   @Override
   public String getText(HydroPAKey p_Event) {
      // Maps each file key to its text field; keys without a path field, such as RUN_BUTTON and
      // INITIAL_STAGE_DATE, return null.
      Preconditions.checkArgument(p_Event != null, "Event argument cannot be null.");

      switch (p_Event) {
         case ANALOGS_FILE:
            return this.m_RsmFileTxt.getText();
         case GAGE_FILE:
            return this.m_GageFileTxt.getText();
         case INITIAL_STAGE_FILE:
            return this.m_EdenFileTxt.getText();
         case NOAA_FILE:
            return this.m_NoaaFileTxt.getText();
         case OUTPUT_FILE:
            return this.m_OutputFileTxt.getText();
         case RAIN_FILE:
            return this.m_RainfallFileTxt.getText();
         default:
            return null;
      }

   }

   @Override
   public void init(final IViewSite p_Site) throws PartInitException {
      // The superclass is set up first, before the presenter is attached to this view.
      super.init(p_Site);

      try {

         // The presenter is not kept in a field here; it gets a factory that builds a fresh model
         // and fills its defaults, and a Callable that always returns this view.
         new HydroPAPresenter(new Callable<IHydroPAModel>() {

            @Override
            public IHydroPAModel call() throws Exception {
               IHydroPAModel model = HydroPAModels.create();
               HydroPAModels.setDefaultValues(model);
               return model;
            }
         }, Callables.returning((IHydroPAView) this));

      } catch (Exception e) {
         // Any failure while attaching the presenter is logged and rethrown unchecked, so the view
         // does not open without one.
         String message = "Unable to attach presenter";
         log.error(message, e);

         throw new RuntimeException(message, e);
      }

   }

   @Override
   public void setDateIndex(Integer p_Index) {
      // SWT ignores an index outside the dropdown's range.
      this.m_EdenDateDdl.select(p_Index);
   }

   @Override
   public void setDates(List<DateTime> p_Dates) {
      // An empty list leaves the dropdown as it was, including its earlier items and enabled
      // state.
      if (p_Dates.size() > 0) {
         this.m_EdenDateDdl.setEnabled(true);
         // Old items are cleared so dates from a previous stage file do not remain.
         this.m_EdenDateDdl.removeAll();

         for (DateTime date : p_Dates) {
            this.m_EdenDateDdl.add(Constants.DATE_FORMATTER.print(date));
         }

         // Selects the last date in list order; a programmatic select sends no selection event, so
         // no property change fires.
         this.m_EdenDateDdl.select(this.m_EdenDateDdl.getItems().length - 1);

      }
   }

   @Override
   public void setFocus() {
      // Eclipse asks the view to focus a control when it is activated; the stage file button opens
      // the form.
      this.m_EdenBrowseBtn.setFocus();
   }

   @Override
   public void setText(HydroPAKey p_Event, String p_Value) {
      // Same key to field mapping as getText; keys without a path field are logged and ignored.
      Preconditions.checkArgument(p_Event != null, "Event argument cannot be null.");

      switch (p_Event) {

         case ANALOGS_FILE:
            this.m_RsmFileTxt.setText(p_Value);
            break;
         case GAGE_FILE:
            this.m_GageFileTxt.setText(p_Value);
            break;
         case INITIAL_STAGE_FILE:
            this.m_EdenFileTxt.setText(p_Value);
            break;
         case NOAA_FILE:
            this.m_NoaaFileTxt.setText(p_Value);
            break;
         case OUTPUT_FILE:
            this.m_OutputFileTxt.setText(p_Value);
            break;
         case RAIN_FILE:
            this.m_RainfallFileTxt.setText(p_Value);
            break;
         default:
            log.info("Method View.setText called with invalid event " + p_Event + ".");
            break;
      }

   }

}
