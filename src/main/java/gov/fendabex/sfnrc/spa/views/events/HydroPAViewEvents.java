/*
 * Keys for the model's per-event dataset, filename, grid and variable lookups.
 */
package gov.fendabex.sfnrc.spa.views.events;

public enum HydroPAViewEvents {
    ANALOGS_FILE,
    EDEN_GAGE_FILE,
    GAGE_FILE,
    GAGE_OUT_FILE,
    INITIAL_STAGE_DATE,
    INITIAL_STAGE_FILE,
    NOAA_FILE,
    OUT_FILE,
    RAIN_FILE,
    RUN_BUTTON
}
