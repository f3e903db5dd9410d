package gov.fendabex.sfnrc.spa.constants;

/**
 * Class to support the provision of file locations to the HydroPA
 * controller.
 * 
 */
public enum HydroPAKey
{
    /** Analogs file */
    ANALOGS_FILE,
    
    /** Gage data file */
    GAGE_FILE,
    
    /** Gage output file */
    GAGE_OUT_FILE,
    
    /** Initial stage date */
    INITIAL_STAGE_DATE,
    
    /** Initial stage file */
    INITIAL_STAGE_FILE,
    
    /** NOAA forecast file */
    NOAA_FILE,
    
    /** Output file */
    OUTPUT_FILE,
    
    /** Rainfall zone file */
    RAIN_FILE,
    
    /** Run Button */
    RUN_BUTTON;
}
