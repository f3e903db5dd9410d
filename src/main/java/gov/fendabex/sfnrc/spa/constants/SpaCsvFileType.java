package gov.fendabex.sfnrc.spa.constants;

/**
 * Class to support the provision of file locations to the SPA
 * controller.
 * 
 */
public enum SpaCsvFileType
{
    /** Gage data file */
    GAGE_FILE,
    
    /** Gage output file */
    GAGE_OUT_FILE,
    
    /** NOAA forecast file */
    NOAA_FILE,
    
    /** Rainfall zone file */
    RAIN_FILE;
}
