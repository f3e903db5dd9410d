/*
 * Defines the nine command-line options the SPA manager understands. Each supplies help text and,
 * through getArgumentFormat, the kind of value it expects. Only ENABLE_SPA_TOOL keeps the default
 * empty format, marking it as a switch without a value; every other constant names a file, a date
 * or a boolean. The descriptions insert the enabling option's name from ENABLE_SPA_TOOL.getName()
 * rather than a literal. SPACLIManager.handleOption consumes these constants and has one case for
 * each.
 */
package gov.fendabex.sfnrc.spa.cli;

import gov.usgs.jem.internal.cli.CLIOption;

import java.util.Optional;

/**
 * Enumerated possible command-line options for {@link SPACLIManager}.
 */
public enum SPAOption implements CLIOption<SPAOption> {

    /**
     * Enable the spatial analysis tool
     */
    ENABLE_SPA_TOOL {
        @Override
        public String getDescription() {
            
            // The (Required) and (Optional) prefixes here and below are description text only;
            // handleOption applies each option on its own and checks neither them nor the stated
            // Requires dependency.
            return "(Optional) Enable the spatial analysis tool. See --spa-* options."; //$NON-NLS-1$
        }
    },

    /**
     * Analog stage file
     */
    SPA_ANALOG_STAGE_FILE {

        @Override
        public Optional<String> getArgumentFormat() {

            // File-valued options reach the model's setFilename as the raw string; handleOption
            // does not check that the path exists.
            return Optional.of("file"); //$NON-NLS-1$
        }

        @Override
        public String getDescription() {

            return String.format("(Required) EDEN analog stage file. Requires --%s ", ENABLE_SPA_TOOL.getName()); //$NON-NLS-1$
        }
    },

    /**
     * Daily rainfall file
     */
    SPA_DAILY_RAINFALL_FILE {

        @Override
        public Optional<String> getArgumentFormat() {

            return Optional.of("file"); //$NON-NLS-1$
        }

        @Override
        public String getDescription() {

            // When this option is absent, handleOption leaves the rain file as set by the
            // processor defaults in the SPACLIManager constructor.
            return String.format("(Optional) Daily rainfall .csv file. If no file is chosen then the bundled default (eden_daily_average_rainfall.csv) file will be used. Requires --%s", ENABLE_SPA_TOOL.getName()); //$NON-NLS-1$
        }
    },

    /**
     * The date to start the SPA simulation
     */
    SPA_DATE {

        @Override
        public Optional<String> getArgumentFormat() {

            // Parsed by Constants.DATE_FORMATTER in handleOption; the YYYY-MM-DD shape stated
            // below is not checked here.
            return Optional.of("date"); //$NON-NLS-1$
        }

        @Override
        public String getDescription() {

            return String.format("(Required) Date to start simulation, in YYYY-MM-DD format. Requires --%s", ENABLE_SPA_TOOL.getName()); //$NON-NLS-1$
        }
    },

    /**
     * Batch processing option
     */
    SPA_ENABLE_BATCH {

        @Override
        public Optional<String> getArgumentFormat() {

            // handleOption treats a missing value as true, and any value other than true, ignoring
            // case, as false.
            return Optional.of("boolean"); //$NON-NLS-1$
        }

        @Override
        public String getDescription() {

            return String.format("(Optional) Enables batch processing. Pass in true to enable, otherwise batch processing is disabled. Requires --%s", ENABLE_SPA_TOOL.getName()); //$NON-NLS-1$
        }
    },

    /**
     * Gage locations file
     */
    SPA_GAGE_LOCATIONS_FILE {

        @Override
        public Optional<String> getArgumentFormat() {

            return Optional.of("file"); //$NON-NLS-1$
        }

        @Override
        public String getDescription() {

            return String.format("(Optional) Gage locations .csv file. If no file is choosen, the gages.csv file bundled with Ever4Cast will be used. Requires --%s ", ENABLE_SPA_TOOL.getName()); //$NON-NLS-1$
        }
    },

    /**
     * Initial stage file
     */
    SPA_INITIAL_STAGE_FILE {

        @Override
        public Optional<String> getArgumentFormat() {

            return Optional.of("file"); //$NON-NLS-1$
        }

        @Override
        public String getDescription() {

            return String.format("(Required) Initial stage NetCDF file, which includes the date preceeding the period to be simulated. Requires --%s ", ENABLE_SPA_TOOL.getName()); //$NON-NLS-1$
        }
    },

    /**
     * Output location for SPA
     */
    SPA_OUTPUT_FILE {

        @Override
        public Optional<String> getArgumentFormat() {

            return Optional.of("file"); //$NON-NLS-1$
        }

        @Override
        public String getDescription() {

            // handleOption sets the output file only when this option is given; otherwise the
            // model keeps whatever the defaults set.
            return String.format("(Optional) Output location. If no location is provided, output will be stored in the directory that Ever4Cast is running from. Requires --%s ", ENABLE_SPA_TOOL.getName()); //$NON-NLS-1$
        }
    },

    /**
     * Rainfall anomalies file (probability of exceedance values)
     */
    SPA_RAINFALL_ANOMALIES_FILE {

        @Override
        public Optional<String> getArgumentFormat() {

            return Optional.of("file"); //$NON-NLS-1$
        }

        @Override
        public String getDescription() {

            return String.format("(Required) CSV file of the probability of excedence values. Requires --%s ", ENABLE_SPA_TOOL.getName()); //$NON-NLS-1$
        }
    };

    private SPAOption() {
    }

    @Override
    public Optional<String> getArgumentFormat() {

        // Base format for constants that do not override it; an empty Optional means the option
        // takes no value.
        return Optional.empty();
    }
}
