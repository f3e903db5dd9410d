/*
 * Drives the spatial analysis tool from the command line. A single static model, shared by every
 * instance, is filled with defaults at class load. The constructor may then point its analog file
 * at the only analog file found in the install's inputs folder. Each option passed to handleOption
 * overwrites one model setting, and ENABLE_SPA_TOOL sets the flag read by isEnabled. runSPA checks
 * for the native LP Solve library, builds a HydroPAProcessor on the model and returns its status,
 * turning every failure into an error status instead of throwing.
 */
package gov.fendabex.sfnrc.spa.cli;

import gov.fendabex.sfnrc.spa.constants.Constants;
import gov.fendabex.sfnrc.spa.constants.SpaCsvFileType;
import gov.fendabex.sfnrc.spa.constants.SpaNcFileType;
import gov.fendabex.sfnrc.spa.models.HydroPAModels;
import gov.fendabex.sfnrc.spa.models.IHydroPAModel;
import gov.fendabex.sfnrc.spa.models.SpaCsvFile;
import gov.fendabex.sfnrc.spa.models.SpaNcFile;
import gov.fendabex.sfnrc.spa.processors.HydroPAProcessor;
import gov.usgs.jem.internal.cli.CLIOption;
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
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.DateTimeFormatterBuilder;
import org.joda.time.format.DateTimeParser;

public class CLIManager {

    private static final Logger log = Logger.getLogger(CLIManager.class);
    /**
     * Static, so every instance and the option descriptions share one set of settings; options
     * handled through one instance change what another instance runs.
     */
    private static final IHydroPAModel s_Model = HydroPAModels.create();

    static {
        // Defaults are applied once, when the class loads, so each option later replaces only its
        // own value.
        HydroPAModels.setDefaultValues(s_Model);
    }
    
    /**
     * Enumeration that represents the valid command line options. Each option
     * has:<br>
     * <b>Name</b>: The option name.<br>
     * <b>Argument Format</b>: [optional] The option argument format.<br>
     * <b>Description</b>: The option description.<br>
     *
     */
    public static enum SPAOption implements CLIOption<SPAOption> {
        
        ENABLE_SPA_TOOL {
            @Override
            public String getDescription() {
                return "(Optional) Enable the spatial analysis tool. See --spa-* options.";
            }
        },
        SPA_ANALOG_STAGE_FILE {
            @Override
            public Optional<String> getArgumentFormat() {
                return Optional.of("file");
            }

            @Override
            public String getDescription() {
                return String.format(
                        "(Required) EDEN analog stage file. Requires --%s ",
                        ENABLE_SPA_TOOL.getName());
            }
        },
        SPA_DAILY_RAINFALL_FILE  {
            @Override
            public Optional<String> getArgumentFormat() {
                return Optional.of("file");
            }

            @Override
            public String getDescription() {
                return String.format(
                        "(Optional) Daily rainfall .csv file. If no file is chosen then the bundled default (eden_daily_average_rainfall.csv) file will be used. Requires --%s",
                        ENABLE_SPA_TOOL.getName());
            }
        },
        SPA_DATE {
            @Override
            public Optional<String> getArgumentFormat() {
                return Optional.of("date");
            }

            @Override
            public String getDescription() {
                return String.format(
                        "(Required) Date to start central tendency, in YYYY-MM format. Requires --%s",
                        ENABLE_SPA_TOOL.getName());
            }
        },
        SPA_GAGE_LOCATIONS_FILE {
            @Override
            public Optional<String> getArgumentFormat() {
                return Optional.of("file");
            }

            @Override
            public String getDescription() {
                return String.format(
                        "(Optional) Gage locations .csv file. If no file is choosen, the gages.csv file bundled with Ever4Cast will be used. "
                        + "Requires --%s ",
                        ENABLE_SPA_TOOL.getName());
            }
        },
        SPA_INITIAL_STAGE_FILE {
            @Override
            public Optional<String> getArgumentFormat() {
                return Optional.of("file");
            }

            @Override
            public String getDescription() {
                return String.format(
                        "(Required) Initial stage NetCDF file,"
                        + " which includes the date preceeding the period to be simulated. "
                        + "Requires --%s ",
                        ENABLE_SPA_TOOL.getName());
            }
        },
        /**
         * The description reads the model's biweek count when called, so it shows the default only
         * until SPA_NUM_BIWEEKS has been handled.
         */
        SPA_NUM_BIWEEKS {
            @Override
            public Optional<String> getArgumentFormat() {
                return Optional.of("#");
            }

            @Override
            public String getDescription() {
                return String.format(
                        "(Optional) The number of biweeks that should be "
                        + "produced from the start date, "
                        + "max 26. Default: %s. Requires --%s",
                        s_Model.getBiweekCount(),
                        ENABLE_SPA_TOOL.getName());
            }
        },
        SPA_OUTPUT_FILE {
            @Override
            public Optional<String> getArgumentFormat() {
                return Optional.of("file");
            }

            @Override
            public String getDescription() {
                return String.format(
                        "(Optional) Output location. "
                        + "If no location is provided, "
                        + "output will be stored in the directory that "
                        + "Ever4Cast is running from. "
                        + "Requires --%s ",
                        ENABLE_SPA_TOOL.getName());
            }
        },
        SPA_RAINFALL_ANOMALIES_FILE {
            @Override
            public Optional<String> getArgumentFormat() {
                return Optional.of("file");
            }

            @Override
            public String getDescription() {
                return String.format(
                        "(Required) CSV file of the probability of excedence values."
                        + " Requires --%s ",
                        ENABLE_SPA_TOOL.getName());
            }
        };

        /**
         * Defaults to empty for getArgumentFormat for implementations that do
         * not override.
         */
        @Override
        public Optional<String> getArgumentFormat() {
            // Options that take no argument, such as ENABLE_SPA_TOOL, fall back to this empty
            // format.
            return Optional.empty();
        }
    }

    /** Whether the SPA tool is enabled. */
    private final AtomicBoolean m_EnabledFlag = new AtomicBoolean(false);

    /**
     * Initializes the internal data structures.
     */
    public CLIManager() {
        String inputFolderPath = FileUtil.getInstallFilePath("/inputs");
        File inputFolder = new File(inputFolderPath);
        try {
            // File.list returns null when the folder is missing or is not a directory.
            // Arrays.asList then throws a NullPointerException, which is caught below, so the
            // default analog file is kept.
            List<String> analogFilePaths = Arrays.asList(inputFolder.list());
            // Keeps names containing "analog" but not "gages"; e.g. analog_stage.nc and
            // analog_gages.csv leave only analog_stage.nc.
            analogFilePaths = analogFilePaths.stream()
                    .filter(name -> name.contains("analog") && !name.contains("gages"))
                    .collect(Collectors.toList());
            if (!analogFilePaths.isEmpty()) {
                log.info(String.format(
                        "Analog files found: %n%s",
                        analogFilePaths
                        .stream()
                        .collect(Collectors.joining(String.format("%n - ")))));
            }
            // Only a single match is adopted; zero or several matches leave the model's current
            // analog file, and SPA_ANALOG_STAGE_FILE can still override it later.
            if (analogFilePaths.size() == 1) {
                String analogFilePath = analogFilePaths.get(0);
                log.info(String.format(
                        "Using analog file: %n%s", analogFilePath));
                // The builder is seeded from the current analog file, so its other settings are
                // kept and only the path changes.
                s_Model.setFile(SpaNcFileType.ANALOGS_FILE, SpaNcFile.builder(
                    s_Model.getFile(SpaNcFileType.ANALOGS_FILE))
                        .withFilePath(inputFolderPath + "/"
                                + analogFilePath).build());
            }
        } catch(NullPointerException e) {
            log.error("Unable to find default analog stage NetCDF file.", e);
        }
    }

    /** A formatter for reading the option for the spa date. */
    private final DateTimeFormatter m_SpaDateFormatter = new DateTimeFormatterBuilder()
        .append(
            Constants.DATE_FORMATTER_YYYY_MM.getPrinter(),
            new DateTimeParser[] {
                Constants.DATE_FORMATTER_YYYY_MM.getParser(),
                Constants.DATE_FORMATTER.getParser()
            })
        .toFormatter().withZoneUTC();
    
    /**
     * Handle command line option.
     *
     * @param pCommand
     *            the {@link SPAOption}.
     * @param pArgument
     *            the argument if one was suppiled for the command.
     * @return the exception thrown from processing the command, if one
     *         occured.
     */
    @SuppressWarnings("nls")
    public Optional<Exception> handleOption(final SPAOption pCommand,
            final Optional<String> pArgument) {
        // Echoes each option as typed, with an empty argument when none was given.
        log.info(String.format(
                "--%s %s",
                pCommand.getName(), pArgument.orElse("")));
        // Every failure is returned rather than thrown: a missing argument (Optional.get throws
        // NoSuchElementException), an unparseable date or a non-numeric count.
        try {
            switch (pCommand) {
                case ENABLE_SPA_TOOL:
                    // Only sets the flag; the other options are accepted whether or not this one
                    // came first.
                    m_EnabledFlag.set(true);
                    break;
                case SPA_ANALOG_STAGE_FILE:
                    s_Model.setFile(SpaNcFileType.ANALOGS_FILE, SpaNcFile
                            .builder(s_Model.getFile(
                                    SpaNcFileType.ANALOGS_FILE))
                            .withFilePath(pArgument.get()).build());
                    break;
                case SPA_DAILY_RAINFALL_FILE:
                    // CSV entries start from an empty builder, so only the path is set, whereas
                    // the NetCDF entries copy the existing file's settings.
                    s_Model.setFile(SpaCsvFileType.RAIN_FILE,
                            SpaCsvFile.builder().withFilePath(pArgument.get())
                            .build());
                    break;
                case SPA_DATE:
                    // The parser tries YYYY-MM first, then the Constants.DATE_FORMATTER form; e.g.
                    // "2020-05" parses to 1 May 2020.
                    final DateTime startDateArgument =
                            m_SpaDateFormatter.parseDateTime(pArgument.get());
                    // Forces the first of the month, so a full date falling on the 17th becomes
                    // the 1st of that month.
                    final DateTime startDateAdjusted =
                            startDateArgument.withDayOfMonth(1);
                    log.info(String.format(
                        "Provided date: %s", startDateArgument));
                    log.info(String.format(
                        "Adjusted date: %s", startDateAdjusted));
                    s_Model.setOutputDateStart(startDateAdjusted);
                    break;
                case SPA_GAGE_LOCATIONS_FILE:
                    s_Model.setFile(SpaCsvFileType.GAGE_FILE,
                            SpaCsvFile.builder().withFilePath(pArgument.get())
                            .build());
                    break;
                case SPA_INITIAL_STAGE_FILE:
                    s_Model.setFile(SpaNcFileType.INITIAL_STAGE_FILE, SpaNcFile
                            .builder(s_Model.getFile(
                                    SpaNcFileType.INITIAL_STAGE_FILE))
                            .withFilePath(pArgument.get()).build());
                    break;
                case SPA_NUM_BIWEEKS:
                    // A non-integer argument raises NumberFormatException, which is returned by
                    // the catch below.
                    s_Model.setBiweekCount(
                            Integer.parseInt(
                                    pArgument.get()));
                    break;
                case SPA_OUTPUT_FILE:
                    s_Model.setFile(SpaNcFileType.OUTPUT_FILE, SpaNcFile
                            .builder(
                                s_Model.getFile(SpaNcFileType.OUTPUT_FILE))
                            .withFilePath(pArgument.get()).build());
                    break;
                case SPA_RAINFALL_ANOMALIES_FILE:
                    s_Model.setFile(SpaCsvFileType.NOAA_FILE,
                            SpaCsvFile.builder().withFilePath(pArgument.get())
                            .build());
                    break;
                default:
                    throw new IllegalArgumentException(
                            String.format(
                                    "Unrecognized command: --%s",
                                    pCommand.name()));
            }
        } catch (Exception e) {
            log.error(
                    "Unable to process command.",
                    e);
            // The caller receives the exception after it has been logged, and decides whether to
            // stop.
            return Optional.of(e);
        }
        return Optional.empty();
    }

    /**
     * Determines if the run is enabled.
     *
     * @return true if the run is enabled.
     */
    public boolean isEnabled() {
        // Only true once ENABLE_SPA_TOOL has been handled by this instance.
        return m_EnabledFlag.get();
    }

    /**
     * Run SPA using internal structures.
     *
     * @return the response status of the run.
     */
    public IStatus runSPA() {

        // Assigned once, on whichever failure path returns.
        final String message;

        /* Check for LP Solve */
        try {
            // A missing native library surfaces as UnsatisfiedLinkError, an Error rather than an
            // Exception, so it needs its own catch and becomes an ERROR status instead of ending
            // the program.
            final VersionInfo lpSolveVersion = LpSolve.lpSolveVersion();
            log.info(String.format(
                "LP Solve %s.%s",
                lpSolveVersion.getMajorversion(),
                lpSolveVersion.getMinorversion()));
        } catch (final UnsatisfiedLinkError e) {
            message = "LP Solve is required, but cannot be found.";
            log.error(message, e);
            return new Status(
                    IStatus.ERROR,
                    Constants.PLUGIN_ID,
                    message,
                    e);
        }

        /* Create the processor. */
        HydroPAProcessor processor = null;
        try {
            // The processor takes the shared model as left by earlier handleOption calls.
            processor = new HydroPAProcessor(s_Model);
        } catch (final Exception e) {
            message = "Unable to instantiate processor instance.";
            log.error(message, e);
            return new Status(
                    IStatus.ERROR,
                    Constants.PLUGIN_ID,
                    message,
                    e);
        }

        try {
            // Blocks until the run finishes and returns the processor's own status; any exception
            // becomes an ERROR status under this plug-in's id.
            return processor.runBlocking();
        } catch (final Exception e) {
            message = "Unable to initialize/run model.";
            log.error(message, e);
            return new Status(
                    IStatus.ERROR,
                    Constants.PLUGIN_ID,
                    message,
                    e);
        }
    }

}
