/*
 * Static entry points for HydroPA models: a factory that hides the package-private implementation,
 * and a routine that fills a new model with bundled input files, NetCDF variable names and units,
 * and a biweek count. Only the gage file's existence decides whether the bundled CSV paths are
 * used at all.
 */
package gov.fendabex.sfnrc.spa.models;

import gov.fendabex.sfnrc.spa.constants.Constants;
import gov.fendabex.sfnrc.spa.constants.SpaCsvFileType;
import gov.fendabex.sfnrc.spa.constants.SpaNcFileType;
import gov.usgs.jem.internal.io.FileUtil;

import java.io.File;
import java.util.Objects;

import org.apache.log4j.Logger;

/**
 * This class provides static helper methods for HydroPA models.
 */
public final class HydroPAModels
{
	private static final Logger log = Logger.getLogger(HydroPAModels.class);

	public static final String OUTPUT_VARIABLE_NAME = "central_tendency";
    public static final String OUTPUT_VARIABLE_UNITS = "mm";
    public static final String STAGE_VARIABLE_NAME = "stage";

    public static IHydroPAModel create()
	{
		return new HydroPAModel();
	}

    /**
     * Throws NullPointerException with a message when the install path for /inputs cannot be
     * resolved.
     */
    public static void setDefaultValues(IHydroPAModel p_Model)
	{
		// set some reasonable default values
        String rootPath = "/inputs";

        // parse file names
        String filePath = Objects.requireNonNull(FileUtil.getInstallFilePath(rootPath),
        		String.format("Unable to locate install file path %s", rootPath));

        String gageFilename = filePath + File.separator + Constants.GAGE_FILE_NAME;
        log.info("Gages file: " + gageFilename);
        File gageFile = new File(gageFilename);

        String rainFilename = filePath + File.separator + Constants.EDEN_RAIN_FILE_NAME;
        log.info("Rainfall file: " + rainFilename);
        File rainFile = new File(rainFilename);

        String gageOutListFilename = filePath + File.separator + Constants.GAGE_OUT_FILE_NAME;
        log.info("Gage output file: " + gageOutListFilename);
        File gageOutFile = new File(gageOutListFilename);

        // Only the gage file is checked. If it exists, the rain and gage-output paths are set as
        // well, even when those files are absent. If it is missing, all three CSV entries are left
        // as they were.
        if (!gageFile.exists())
        {
        	log.warn(Constants.DEFAULT_FILE_MISSING_MSG);
        }
        else
        {
        	p_Model.setFile(SpaCsvFileType.GAGE_FILE, SpaCsvFile.builder().withFilePath(gageFile.getAbsolutePath()).build());
        	p_Model.setFile(SpaCsvFileType.RAIN_FILE, SpaCsvFile.builder().withFilePath(rainFile.getAbsolutePath()).build());
        	p_Model.setFile(SpaCsvFileType.GAGE_OUT_FILE, SpaCsvFile.builder().withFilePath(gageOutFile.getAbsolutePath()).build());
        }

        // set pre-defined variable names
        p_Model.setFile(SpaNcFileType.INITIAL_STAGE_FILE, SpaNcFile.builder(p_Model.getFile(SpaNcFileType.INITIAL_STAGE_FILE))
        		.withVariableName(STAGE_VARIABLE_NAME).build());
        // Each NetCDF entry is rebuilt from its current value, so a path set earlier is kept and
        // only the variable name (and units for output) is overwritten. getFile supplies an empty
        // entry when none exists.
        p_Model.setFile(SpaNcFileType.ANALOGS_FILE, SpaNcFile.builder(p_Model.getFile(SpaNcFileType.ANALOGS_FILE))
        		.withVariableName(STAGE_VARIABLE_NAME).build());
        p_Model.setFile(SpaNcFileType.OUTPUT_FILE, SpaNcFile.builder(p_Model.getFile(SpaNcFileType.OUTPUT_FILE))
        		.withVariableName(OUTPUT_VARIABLE_NAME)
        		.withVariableUnits(OUTPUT_VARIABLE_UNITS).build());

        // set default biweek count
        p_Model.setBiweekCount(14);
	}

	private HydroPAModels() // util class
	{
		// empty block
	}
}
