/*
 * Stand-in for the gov.usgs.jem.internal framework: a small working replacement of its presenter
 * base class. The constructor takes the model and the view from their factories, listens to both
 * and queues one refreshView on the UI thread, so the view shows the model's values once its
 * widgets exist. It also remembers the folder of the last chosen file for the next prompt.
 */
package gov.usgs.jem.internal.presenter.classes;

import gov.usgs.jem.internal.model.interfaces.IModel;
import gov.usgs.jem.internal.presenter.interfaces.IPresenter;
import gov.usgs.jem.internal.view.interfaces.IView;

import java.io.File;
import java.util.concurrent.Callable;

import org.apache.log4j.Logger;

/**
 * Base class for presenters.
 *
 * @param <M>
 *            the model type
 * @param <V>
 *            the view type
 */
public abstract class AbstractPresenter<M extends IModel, V extends IView> implements IPresenter<M, V> {

    /** Logger of the concrete presenter class. */
    protected final Logger log = Logger.getLogger(getClass());

    /** The model. */
    protected final M m_Model;

    /** The view. */
    protected final V m_View;

    /** Folder of the last chosen file, or null before the first choice. */
    private String m_LastFilterPath;

    /**
     * Creates the presenter, which listens to the model and the view from then on.
     *
     * @param p_ModelCallable
     *            gives the model
     * @param p_ViewCallable
     *            gives the view
     * @throws Exception
     *             if the model or the view cannot be had
     */
    public AbstractPresenter(final Callable<M> p_ModelCallable, final Callable<V> p_ViewCallable)
            throws Exception {
        m_Model = p_ModelCallable.call();
        m_View = p_ViewCallable.call();
        m_Model.addPropertyChangeListener(this);
        m_View.addPropertyChangeListener(this);
        // The view may not have its widgets yet (an Eclipse view builds them after init), so the
        // first refresh waits for the UI thread.
        m_View.runInAsyncUIThread(this::refreshView);
    }

    /**
     * Gets the folder of the last chosen file.
     *
     * @return the folder, or null if no file was chosen yet
     */
    public String getLastFilterPath() {
        return m_LastFilterPath;
    }

    @Override
    public M getModel() {
        return m_Model;
    }

    @Override
    public V getView() {
        return m_View;
    }

    /**
     * Remembers the folder of a chosen file for the next prompt.
     *
     * @param p_Path
     *            the chosen file
     */
    public void setLastFilterPath(final String p_Path) {
        m_LastFilterPath = new File(p_Path).getParent();
    }

    /**
     * Shows an error message on the view.
     *
     * @param p_Message
     *            the message
     */
    public void showErrorDialog(final String p_Message) {
        m_View.showErrorDialog(p_Message);
    }
}
