/*
 * Turns parsed command-line options into settings on one HydroPAModel, then runs a
 * HydroPAProcessor over that model. The constructor loads processor defaults and, if the install's
 * inputs directory holds exactly one matching analog file, preselects it. Each handleOption call
 * then overwrites one setting. runSPA reads the model only when it is called, so all handleOption
 * calls must come first. handleOption returns failures as the exception and runSPA as an error
 * IStatus, except a missing LP Solve native library, which ends the process.
 */
package gov.fendabex.sfnrc.spa.cli;

import gov.fendabex.sfnrc.spa.constants.Constants;
import gov.fendabex.sfnrc.spa.models.HydroPAModel;
import gov.fendabex.sfnrc.spa.models.interfaces.IHydroPAModel;
import gov.fendabex.sfnrc.spa.processors.HydroPAProcessor;
import gov.fendabex.sfnrc.spa.views.events.HydroPAViewEvents;
import gov.usgs.jem.internal.io.FileUtil;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import lpsolve.LpSolve;
import lpsolve.VersionInfo;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.joda.time.DateTime;

/**
 * Manager class for the SPA command-line tool.
 * 
 * <p>This class handles processing arguments for SPA, and executing SPA using the settings provided.</p>
 */
public class SPACLIManager {

    private static final Logger log = Logger.getLogger(SPACLIManager.class);
    
    /**
     * User-specified date to start simulation
     */
    private String m_DateString = null;

    /**
     * Model containing all the required input to execute SPA
     */
    private final IHydroPAModel m_Model = new HydroPAModel();
    
    /**
     * SPA enabling flag
     */
    private final AtomicBoolean m_SPAFlag = new AtomicBoolean(false);
    

    /**
     * Creates a new SPA Manager class, which uses the default model for HydroPA.
     * 
     * @see HydroPAModel
     * @see HydroPAProcessor#setDefaultValues(IHydroPAModel)
     */
    public SPACLIManager() {
        
        // Defaults are applied first so that the analog file chosen below, and any later option,
        // override them rather than being overwritten by them.
        HydroPAProcessor.setDefaultValues(m_Model);
        
        final String filePath = FileUtil.getInstallFilePath("/inputs"); //$NON-NLS-1$
        final File inputFile = new File(filePath);
        
        try {            
            // File.list returns null when the path is not a readable directory; Arrays.asList then
            // throws the NullPointerException caught below, and the model keeps its defaults.
            List<String> analog = Arrays.asList(inputFile.list());
            
            // Keeps names containing "analog" but not "gages": analog_stage.nc passes,
            // analog_gages.csv is dropped.
            analog = analog.stream().filter(S -> S.contains("analog") && !S.contains("gages")).collect(Collectors.toList());
            
            // With zero or several matches no default is set, so the choice is never ambiguous;
            // SPA_ANALOG_STAGE_FILE can still supply one.
            if(analog.size() == 1) {
                m_Model.setFilename(HydroPAViewEvents.ANALOGS_FILE, filePath + "/" + analog.get(0));
            }
        }
        catch(NullPointerException npe) {
            log.error("Unable to find default analog stage NetCDF file.", npe);
        }
    }
    
    /**
     * Gets the SPA flag to determine if SPA should be ran.
     * 
     * @return True if the SPA flag has been enabled via the {@link SPAOption#ENABLE_SPA_TOOL} option, otherwise false is returned
     */
    public boolean getSPAFlag() {
        
        return m_SPAFlag.get();
    }

    /**
     * Applies a command-line option to the model.
     * 
     * @return The exception raised while processing the option, if any
     */
    public Optional<Exception> handleOption(final SPAOption p_Command, final Optional<String> p_Argument) {

        try {

            switch(p_Command) {

            case ENABLE_SPA_TOOL:
                // Only recorded here and read back through getSPAFlag; runSPA does not consult it.
                m_SPAFlag.set(true);
                break;
                
            case SPA_ANALOG_STAGE_FILE:
                // Each file option calls Optional.get, so a missing argument throws
                // NoSuchElementException, which the catch below returns instead of propagating.
                m_Model.setFilename(HydroPAViewEvents.ANALOGS_FILE, p_Argument.get());
                break;

            case SPA_DAILY_RAINFALL_FILE:
                m_Model.setFilename(HydroPAViewEvents.RAIN_FILE, p_Argument.get());
                break;

            case SPA_DATE:
                m_DateString = p_Argument.get();
                
                // A string Constants.DATE_FORMATTER rejects throws here, and the exception is
                // returned with the model's start date unchanged.
                DateTime start = Constants.DATE_FORMATTER.parseDateTime(m_DateString);
                
                m_Model.setDateToStartWriting(start);

                break;

            case SPA_ENABLE_BATCH:

                // No argument enables batch mode; otherwise Boolean.parseBoolean decides, so
                // "TRUE" enables it while "yes" or "1" disable it.
                m_Model.setBatchEnabled(p_Argument.map(Boolean::parseBoolean).orElse(true));

                break;

            case SPA_GAGE_LOCATIONS_FILE:
                m_Model.setFilename(HydroPAViewEvents.GAGE_FILE, p_Argument.get());
                break;

            case SPA_INITIAL_STAGE_FILE:
                m_Model.setFilename(HydroPAViewEvents.INITIAL_STAGE_FILE, p_Argument.get());
                break;

            case SPA_OUTPUT_FILE:
                m_Model.setFilename(HydroPAViewEvents.OUT_FILE, p_Argument.get());
                break;

            case SPA_RAINFALL_ANOMALIES_FILE:
                m_Model.setFilename(HydroPAViewEvents.NOAA_FILE, p_Argument.get());
                break;

            default:
                // Every SPAOption constant has a case above, so this is reached only by a constant
                // added without one.
                throw new IllegalArgumentException(String.format("Unrecognized command: --%s", p_Command.name())); //$NON-NLS-1$
            }
        }
        catch(Exception e) {
            log.error("Unable to process command.", e);
            // The caller gets the already-logged exception and decides whether to stop; options
            // handled earlier stay applied.
            return Optional.of(e);
        }

        return Optional.empty();
    }

    /**
     * Runs the SPA tool using the settings provided.
     * 
     * @return IStatus indicating if the SPA tool executed successfully
     */
    public IStatus runSPA() {

        try {
            // Calling into LP Solve first forces its native library to load, so a missing library
            // is found before any model work starts.
            VersionInfo lpSolveVersion = LpSolve.lpSolveVersion();

            log.info(String.format("LP Solve %s.%s", lpSolveVersion.getMajorversion(), lpSolveVersion.getMinorversion())); //$NON-NLS-1$
        }
        catch(UnsatisfiedLinkError e) {

            log.error("LP Solve is required, but cannot be found.", e); //$NON-NLS-1$
            // Exits the JVM with status 1 instead of returning an IStatus, so callers never see
            // this case.
            System.exit(1);
        }

        HydroPAProcessor processor = null;

        
        try {
            // Construction failures are returned as an ERROR status carrying the exception but,
            // unlike run failures below, are not logged.
            processor = new HydroPAProcessor(m_Model);
        }
        catch(Exception e) {
            return new Status(IStatus.ERROR, "gov.fendabex.sfnrc.spa", "Error processing model. Check files passed in as input.", e);
        }

        try {
            final IStatus status = processor.runBlocking();
            
            return status;
        }
        catch(Exception e) {

            log.error("Unable to initialize/run model.", e);
            return new Status(IStatus.ERROR, "gov.fendabex.sfnrc.spa", "Unable to initialize/run model.", e);
        }
    }
    
    /**
     * The various required and optional settings for SPA.
     */
    public enum SPAParameter {
        ANALOG,
        ANOMALIES,
        DAILY,
        GAGE,
        INITIAL,
        OUTPUT;
    }
}
