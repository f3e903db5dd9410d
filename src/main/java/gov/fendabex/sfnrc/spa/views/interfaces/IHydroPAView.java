/*
 * Defines what a view must offer beyond IView: it takes a list of DateTime values, an Integer
 * index and a current DateTime, and reads or writes String text keyed by HydroPAKey; the
 * implementing class decides how these calls relate.
 */
package gov.fendabex.sfnrc.spa.views.interfaces;

import gov.fendabex.sfnrc.spa.constants.HydroPAKey;
import gov.usgs.jem.internal.view.interfaces.IView;

import java.util.List;

import org.joda.time.DateTime;

public interface IHydroPAView extends IView {
    //TODO: Finish documentation.
    void setDates(List<DateTime> dates);

    /**
     * The index is a boxed Integer, so callers may pass null; the implementing view decides how
     * null or an out-of-range index is handled.
     */
    void setDateIndex(Integer dateIndex);

    /**
     * The result is a boxed Integer, so callers that unbox it should allow for null.
     */
    Integer getDateIndex();

    DateTime getDate();

    /**
	  * Updates the value of a GUI element based on the given key.
	  *
	  * @param key Enum corresponding to a particular GUI element.
	  * @param value Text with which to set the GUI element.
	  */
	  //TODO: Not sure if an enum is the best way to do this or if it should be better
	  //done with a suitable data structure, such as a list;
	 void setText(HydroPAKey key, String value);

	 /**
	  * Retrieves the text associated with a particular GUI element.
	  *
	  * @param key Enum corresponding to a particular GUI element.
	  */
	 String getText(HydroPAKey key);
}
