/*
 * Connects the hydro PA model with its view and runs the processor. propertyChange sends each
 * event by its source: view events, named after HydroPAKey constants, open file prompts, store
 * file descriptors in the model, set the output start date or start a run. Model events, named
 * after HydroPAModelEvents constants, push dates or path text back to the view. After every view
 * event except a run, refreshView rewrites all six path fields from the model. m_IsRunning is set
 * before a job is scheduled and cleared when it ends, so only one run happens at a time.
 */
package gov.fendabex.sfnrc.spa.presenters;

import com.google.common.base.Strings;
import com.google.common.collect.Iterables;

import gov.fendabex.sfnrc.spa.constants.Constants;
import gov.fendabex.sfnrc.spa.constants.HydroPAKey;
import gov.fendabex.sfnrc.spa.constants.SpaCsvFileType;
import gov.fendabex.sfnrc.spa.constants.SpaNcFileType;
import gov.fendabex.sfnrc.spa.events.HydroPAModelEvents;
import gov.fendabex.sfnrc.spa.models.IHydroPAModel;
import gov.fendabex.sfnrc.spa.models.SpaCsvFile;
import gov.fendabex.sfnrc.spa.models.SpaNcFile;
import gov.fendabex.sfnrc.spa.processors.HydroPAProcessor;
import gov.fendabex.sfnrc.spa.util.DataReaderUtil;
import gov.fendabex.sfnrc.spa.views.interfaces.IHydroPAView;
import gov.usgs.jem.internal.io.FileUtil;
import gov.usgs.jem.internal.presenter.classes.AbstractPresenter;
import gov.usgs.jem.internal.util.RunnableChecked;

import java.beans.PropertyChangeEvent;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.swt.SWT;
import org.joda.time.DateTime;
import org.joda.time.Minutes;

import ucar.nc2.dataset.NetcdfDataset;
import ucar.nc2.dataset.NetcdfDatasets;

/**
 * The Class HydroPAPresenter.
 */
public class HydroPAPresenter extends AbstractPresenter<IHydroPAModel, IHydroPAView> {

	/** Flag for currently running job. */
	private boolean m_IsRunning = false;

	/**
	 * Instantiates a new hydro PA presenter.
	 *
	 * @param p_ModelCallable
	 *            the model callable
	 * @param p_ViewCallable
	 *            the view callable
	 * @throws Exception
	 *             the exception
	 */
	public HydroPAPresenter(final Callable<IHydroPAModel> p_ModelCallable,
			final Callable<IHydroPAView> p_ViewCallable) throws Exception {
		super(p_ModelCallable, p_ViewCallable);
	}

	/**
	 * Handle date change.
	 */
	private void handleDateChange() {
		// The date picked in the view is the last input day, so output begins one day later:
		// picking day D stores D plus one day as the output start.
		final DateTime date = m_View.getDate();
		final DateTime dateToWrite = date.plusDays(1);
		m_Model.setOutputDateStart(dateToWrite);
		log.info("Date selected: " + date);
		log.info("First date to write to output: " + dateToWrite);
	}

	/**
	 * Handle input file browse.
	 *
	 * @param p_Event
	 *            the event
	 * @param p_Title
	 *            the title
	 * @param p_FilterNames
	 *            the filter names
	 * @param p_FilterExtensions
	 *            the filter extensions
	 * @return true, if successful
	 */
	private boolean handleInputFileBrowse(final HydroPAKey p_Event, final String p_Title,
			final String[] p_FilterNames, final String[] p_FilterExtensions) {
		// The prompt opens in the folder used last, and SWT.OPEN asks for an existing file.
		final String filePath = m_View.showFilePrompt(p_Title,
				SWT.OPEN, p_FilterNames,
				p_FilterExtensions, getLastFilterPath());
		// A null or empty path means the prompt was cancelled; the model is left as it was and
		// false tells the caller to skip reading dates.
		if (Strings.isNullOrEmpty(filePath)) {
			return false;
		}
		// The folder is remembered before the descriptor is built, so the next prompt starts there
		// even if building fails below.
		setLastFilterPath(filePath);
		try {
			// The key's name must equal a constant name in SpaNcFileType or SpaCsvFileType; if
			// there is no match, valueOf throws, and the catch below reports it as a failure to
			// open the file.
			final String eventName = p_Event.toString();
			// The NetCDF branch is chosen only when the filter names equal NETCDF_FILTER_NAMES
			// element by element, so callers must pass exactly that list for NetCDF inputs.
			if (Arrays.equals(p_FilterNames, Constants.NETCDF_FILTER_NAMES.toArray(new String[0]))) {
				final SpaNcFileType type = SpaNcFileType.valueOf(eventName);
				// Seeding the builder with the current descriptor keeps its other settings, such
				// as the variable name that is read later for INITIAL_STAGE_FILE, and replaces
				// only the path; CSV descriptors start from an empty builder.
				final SpaNcFile file = SpaNcFile.builder(m_Model.getFile(type))
						.withFilePath(filePath)
						.build();
				m_Model.setFile(type, file);
			} else {
				final SpaCsvFileType type = SpaCsvFileType.valueOf(eventName);
				final SpaCsvFile file = SpaCsvFile.builder()
						.withFilePath(filePath)
						.build();
				m_Model.setFile(type, file);
			}
			return true;
		} catch (final Exception e) {
			final String message = "Unable to open file: " + filePath;
			log.error(message, e);
			showErrorDialog(message);
			return false;
		}
	}

	/**
	 * Handle model event.
	 *
	 * @param p_Event
	 *            the Event
	 */
	private void handleModelEvent(final PropertyChangeEvent p_Event) {
		final String propertyName = p_Event.getPropertyName();
		try {
			final HydroPAModelEvents event = HydroPAModelEvents.valueOf(propertyName);
			switch (event) {
				case DATES_CHANGED:
					// The date list goes to the view through runInSyncUIThread, while the text
					// updates below call the view directly.
					m_View.runInSyncUIThread(() -> m_View.setDates(m_Model.getInputDates()));
					break;
				case SET_GAGE_FILE_TEXT:
					m_View.setText(HydroPAKey.GAGE_FILE,
							m_Model.getFile(SpaCsvFileType.GAGE_FILE).getFilePath().orElse(""));
					break;
				case SET_RAIN_FILE_TEXT:
					m_View.setText(HydroPAKey.RAIN_FILE,
							m_Model.getFile(SpaCsvFileType.RAIN_FILE).getFilePath().orElse(""));
					break;
				default:
					break;
			}
		} catch (final IllegalArgumentException e) {
			log.warn(String.format("Event not handled: %s", propertyName), e);
		}
	}

	/**
	 * Handle output file browse.
	 *
	 * @param p_Event
	 *            the event
	 * @param p_Title
	 *            the title
	 * @param p_FilterNames
	 *            the filter names
	 * @param p_FilterExtensions
	 *            the filter extensions
	 * @return the selected file path, or an empty string if it cannot be
	 *         written
	 */
	private String handleOutputFileBrowse(final HydroPAKey p_Event, final String p_Title,
			final String[] p_FilterNames, final String[] p_FilterExtensions) {
		// SWT.SAVE lets the user name a file that does not exist yet.
		String filePath = m_View.showFilePrompt(p_Title, SWT.SAVE, p_FilterNames,
				p_FilterExtensions, getLastFilterPath());
		// On cancel, the folder and the model stay unchanged and the null or empty value is
		// returned as given.
		if (!Strings.isNullOrEmpty(filePath)) {
			filePath = FileUtil.renameFileExtension(filePath, Constants.NETCDF_EXTENSION);
			setLastFilterPath(filePath);
			// An unwritable path only logs a warning; the model keeps its earlier output file and
			// an empty string is returned.
			if (!FileUtil.isWriteAccessible(filePath)) {
				log.warn("Output file cannot be written. Please check user permissions.");
				return "";
			} else {
				// The key name is mapped to a SpaNcFileType constant in the same way as for input
				// files.
				final String eventName = p_Event.toString();
				final SpaNcFileType type = SpaNcFileType.valueOf(eventName);
				final SpaNcFile file = SpaNcFile.builder(m_Model.getFile(type))
						.withFilePath(filePath)
						.build();
				m_Model.setFile(type, file);
			}
		}
		return filePath;
	}

	/**
	 * Handle run.
	 *
	 * @param p_Model
	 *            the model
	 */
	private void handleRun(final IHydroPAModel p_Model) {
		try {
			m_Model.validateModel();
		} catch (final Exception e) {
			log.error(e.getMessage(), e);
			showErrorDialog("Unable to validate model.");
			return;
		}
		// A second run request is refused while a job is scheduled or running; the flag is cleared
		// only by the done listener or by a failed construction.
		if (m_IsRunning) {
				showErrorDialog("Processor is already running. Please wait.");
			return;
		}
		m_IsRunning = true;
		HydroPAProcessor processor = null;
		// The time is taken before construction and is used later for the runtime shown on
		// success.
		final DateTime startTime = DateTime.now();
		try {
			processor = new HydroPAProcessor(p_Model);
		} catch (final Exception e) {
			// No job will run to clear the flag, so it is reset here or later runs would always be
			// refused.
			m_IsRunning = false;
			log.error("Model processing failed", e);
			String message = "Unable to start conversion.";
			showErrorDialog(String.format("%s %s", message, e.getMessage()));
			return;
		}

		// The listener is attached before schedule, so the end of the job cannot be missed.
		processor.addJobChangeListener(new JobChangeAdapter() {
			@Override
            public void done(final IJobChangeEvent p_Event) {
				// The flag is cleared for every result, including errors and cancellation.
				m_IsRunning = false;
				IStatus result = p_Event.getResult();
				// OK and INFO both count as success; the runtime is given in whole minutes, so a
				// 90-second run shows 1 min.
				if (result.isOK() || result.matches(IStatus.INFO)) {
					// In the Eclipse jobs API, done runs on the thread that finished the job, so
					// the dialog is posted to the UI thread.
					m_View.runInAsyncUIThread(new RunnableChecked() {
						@Override
						public void runChecked() throws Exception {
							DateTime end = DateTime.now();
							m_View.showInfoDialog("Success", "The model has completed successfully. "
									+ "Runtime: " + Minutes.minutesBetween(startTime, end).getMinutes() + " min");
						}
					});
				} else {
					// Any other status is only logged and no dialog is shown.
					log.error(result.getMessage(), result.getException());
				}
			}
		});

		// Marking the job as a user job lets the Eclipse platform show its progress to the user.
		processor.setUser(true);
		processor.schedule();
	}

	/**
	 * Handle view event.
	 *
	 * @param p_Event
	 *            the event
	 */
	private void handleViewEvent(final PropertyChangeEvent p_Event) {
		final String propertyName = p_Event.getPropertyName();
		try {
			// Names that are not HydroPAKey constants are handled by the warning at the bottom.
			final HydroPAKey event = HydroPAKey.valueOf(propertyName);
			switch (event){
				case ANALOGS_FILE:
					this.handleInputFileBrowse(event, Constants.INPUT_BROWSE_TITLE,
							Constants.NETCDF_FILTER_NAMES.toArray(new String[0]),
							Constants.NETCDF_FILTER_EXTENSIONS.toArray(new String[0]));
					break;
				case INITIAL_STAGE_FILE:
					final boolean success =
							this.handleInputFileBrowse(event, Constants.INPUT_BROWSE_TITLE,
									Constants.NETCDF_FILTER_NAMES.toArray(new String[0]),
									Constants.NETCDF_FILTER_EXTENSIONS.toArray(new String[0]));
					// Dates are read only after the new file has been stored in the model.
					if (success) {
						final SpaNcFileType fileType = SpaNcFileType.INITIAL_STAGE_FILE;
						final SpaNcFile file = m_Model.getFile(fileType);
						try {
							// Try-with-resources closes the dataset after the dates are read, even
							// if reading fails.
							try (final NetcdfDataset dataset =
									NetcdfDatasets.openDataset(file.getFilePath().get())) {
								final List<DateTime> dates =
										DataReaderUtil.readDates(dataset, file.getVariableName().get(), null);
								// Output starts the day after the last stage date, the same rule
								// as handleDateChange: a last date of D gives D plus one day.
								final DateTime dateToWrite = Iterables.getLast(dates).plusDays(1);
								m_Model.setOutputDateStart(dateToWrite);
								m_Model.setInputDates(dates);
							}
						} catch (final IOException e) {
							final String message = "Unable to get dates from file.";
							log.error(message, e);
							m_View.showErrorDialog(message);
						}
					}
					break;
				case NOAA_FILE:
					this.handleInputFileBrowse(event, Constants.INPUT_BROWSE_TITLE,
							Constants.CSV_FILTER_NAMES.toArray(new String[0]),
							Constants.CSV_FILTER_EXTENSIONS.toArray(new String[0]));
					break;
				case OUTPUT_FILE:
					// The returned path is not used here; refreshView below shows whatever output
					// file the model holds.
					this.handleOutputFileBrowse(event, Constants.OUTPUT_BROWSE_TITLE,
							Constants.NETCDF_FILTER_NAMES.toArray(new String[0]),
							Constants.NETCDF_FILTER_EXTENSIONS.toArray(new String[0]));
					break;
				case GAGE_FILE:
					this.handleInputFileBrowse(event, Constants.INPUT_BROWSE_TITLE,
							Constants.CSV_FILTER_NAMES.toArray(new String[0]),
							Constants.CSV_FILTER_EXTENSIONS.toArray(new String[0]));
					break;
				case RAIN_FILE:
					this.handleInputFileBrowse(event, Constants.INPUT_BROWSE_TITLE,
							Constants.CSV_FILTER_NAMES.toArray(new String[0]),
							Constants.CSV_FILTER_EXTENSIONS.toArray(new String[0]));
					break;
				case INITIAL_STAGE_DATE:
					this.handleDateChange();
					break;
				case RUN_BUTTON:
					this.handleRun(m_Model);
					break;
				default:
					break;
			}
			// refresh the file fields after every event except a run
			if (event != HydroPAKey.RUN_BUTTON) {
				this.refreshView();
			}
		} catch (final IllegalArgumentException e) {
			log.warn(String.format("Event not handled: %s", propertyName), e);
		}
	}

	/* (non-Javadoc)
	 * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
	 */
	@Override
	public void propertyChange(final PropertyChangeEvent p_Event) {
		// The model is checked before the view, and events from any other source are ignored.
		final Object s = p_Event.getSource();
		if (s.equals(getModel())) {
			handleModelEvent(p_Event);
		} else if (s.equals(getView())) {
			handleViewEvent(p_Event);
		}
	}

	/* (non-Javadoc)
	 * @see gov.usgs.jem.internal.presenter.classes.AbstractPresenter#refreshView()
	 */
	@Override
	public void refreshView() {
		// All six fields are rewritten on each refresh, and a file with no path shows as empty
		// text.
		m_View.setText(HydroPAKey.INITIAL_STAGE_FILE,
				m_Model.getFile(SpaNcFileType.INITIAL_STAGE_FILE).getFilePath().orElse(""));
		m_View.setText(HydroPAKey.ANALOGS_FILE,
				m_Model.getFile(SpaNcFileType.ANALOGS_FILE).getFilePath().orElse(""));
		m_View.setText(HydroPAKey.GAGE_FILE,
				m_Model.getFile(SpaCsvFileType.GAGE_FILE).getFilePath().orElse(""));
		m_View.setText(HydroPAKey.RAIN_FILE,
				m_Model.getFile(SpaCsvFileType.RAIN_FILE).getFilePath().orElse(""));
		m_View.setText(HydroPAKey.NOAA_FILE,
				m_Model.getFile(SpaCsvFileType.NOAA_FILE).getFilePath().orElse(""));
		m_View.setText(HydroPAKey.OUTPUT_FILE,
				m_Model.getFile(SpaNcFileType.OUTPUT_FILE).getFilePath().orElse(""));
	}

}
