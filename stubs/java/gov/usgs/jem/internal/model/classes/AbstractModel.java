/*
 * Stand-in for the gov.usgs.jem.internal framework: a small working replacement of its model base
 * class. It keeps the listeners and fires events named after enum constants, with the model as
 * the event source.
 */
package gov.usgs.jem.internal.model.classes;

import gov.usgs.jem.internal.model.interfaces.IModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import org.apache.log4j.Logger;

/**
 * Base class for models: listener handling and event firing.
 */
public abstract class AbstractModel implements IModel {

    /** Logger of the concrete model class. */
    protected final Logger log = Logger.getLogger(getClass());

    /** Listeners of this model; events carry this model as their source. */
    private final PropertyChangeSupport m_PropertyChangeSupport = new PropertyChangeSupport(this);

    @Override
    public void addPropertyChangeListener(final PropertyChangeListener p_Listener) {
        m_PropertyChangeSupport.addPropertyChangeListener(p_Listener);
    }

    @Override
    public void removePropertyChangeListener(final PropertyChangeListener p_Listener) {
        m_PropertyChangeSupport.removePropertyChangeListener(p_Listener);
    }

    /**
     * Tells the listeners about an event. The property name is the constant's name, so a listener
     * can turn it back into the constant with valueOf; the new value is the constant itself.
     *
     * @param p_Event
     *            the event constant
     */
    protected void firePropertyChange(final Enum<?> p_Event) {
        m_PropertyChangeSupport.firePropertyChange(
                new PropertyChangeEvent(this, p_Event.name(), null, p_Event));
    }
}
