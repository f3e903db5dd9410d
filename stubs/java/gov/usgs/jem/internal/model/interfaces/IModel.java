/*
 * Stand-in for the gov.usgs.jem.internal framework: a small working replacement of its model
 * interface. A model can validate its state and tells property change listeners about changes.
 */
package gov.usgs.jem.internal.model.interfaces;

import java.beans.PropertyChangeListener;

/**
 * A model that holds data for a presenter and reports changes to its listeners.
 */
public interface IModel {

    /**
     * Adds a listener that is told about every property change of this model.
     *
     * @param p_Listener
     *            the listener
     */
    void addPropertyChangeListener(PropertyChangeListener p_Listener);

    /**
     * Removes a listener added with {@link #addPropertyChangeListener}.
     *
     * @param p_Listener
     *            the listener
     */
    void removePropertyChangeListener(PropertyChangeListener p_Listener);

    /**
     * Checks that the model holds what it needs before its data is used.
     *
     * @throws Exception
     *             if the model is not valid
     */
    void validateModel() throws Exception;
}
