/*
 * Lists the change events the HydroPA model fires to its listeners.
 */
package gov.fendabex.sfnrc.spa.events;

public enum HydroPAModelEvents
{
	DATES_CHANGED, 
	SET_GAGE_FILE_TEXT, 
	SET_RAIN_FILE_TEXT;
}
