/*
 * Stand-in for the gov.usgs.jem.internal framework: a small working replacement of its startup
 * manager. Before the window opens it gives the window its initial size and title; after the
 * window opens it creates the presenters.
 */
package gov.usgs.jem.internal.manager;

import gov.usgs.jem.internal.model.interfaces.IModel;
import gov.usgs.jem.internal.presenter.interfaces.IPresenter;
import gov.usgs.jem.internal.view.interfaces.IView;

import java.util.Collection;

import org.apache.log4j.Logger;
import org.eclipse.swt.graphics.Point;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;

/**
 * Sets up the application window and its presenters.
 *
 * @param <M>
 *            the model type
 * @param <V>
 *            the view type
 */
public abstract class AbstractStartupManager<M extends IModel, V extends IView> {

    /** Logger of the concrete manager class. */
    protected final Logger log = Logger.getLogger(getClass());

    /**
     * Gets the window's initial size.
     *
     * @return the size
     */
    protected abstract Point getInitialSize();

    /**
     * Gets the window title.
     *
     * @return the title
     */
    public abstract String getWindowTitle();

    /**
     * Creates the presenters.
     *
     * @return the presenters
     * @throws Exception
     *             if a presenter cannot be created
     */
    protected abstract Collection<? extends IPresenter<M, V>> initPresenters() throws Exception;

    /**
     * Creates the presenters once the window is open. A failure is logged.
     */
    public void postStartup() {
        try {
            final Collection<? extends IPresenter<M, V>> presenters = initPresenters();
            log.info(String.format("Presenters created: %s", presenters.size()));
        } catch (final Exception e) {
            log.error("Unable to create presenters.", e);
        }
    }

    /**
     * Gives the window its initial size and title before it opens.
     *
     * @param p_Configurer
     *            the window's configurer
     */
    public void setWorkbenchWindowConfigurer(final IWorkbenchWindowConfigurer p_Configurer) {
        p_Configurer.setInitialSize(getInitialSize());
        p_Configurer.setTitle(getWindowTitle());
    }
}
