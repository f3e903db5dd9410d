package gov.fendabex.sfnrc.spa.constants;

/**
 * Types of the NetCDF files used by SPA.
 */
public enum SpaNcFileType
{
    /** Analogs file */
    ANALOGS_FILE,
    
    /** Initial stage file */
    INITIAL_STAGE_FILE,
    
    /** Output file */
    OUTPUT_FILE;
}
