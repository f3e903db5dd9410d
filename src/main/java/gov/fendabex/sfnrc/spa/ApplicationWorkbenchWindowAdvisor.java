/*
 * Ties the window lifecycle to a StartupManager. Before the window opens, the manager is obtained
 * from a Handler built by ManagerHandlerFactory and is given the window configurer. After the
 * window opens, its postStartup is called. Action bars come from ApplicationActionBarAdvisor.
 */
package gov.fendabex.sfnrc.spa;

import gov.fendabex.sfnrc.spa.managers.Handler;
import gov.fendabex.sfnrc.spa.managers.StartupManager;
import gov.usgs.jem.internal.manager.ManagerHandlerFactory;

import java.lang.reflect.InvocationTargetException;

import org.apache.log4j.Logger;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

/**
 * The workbench window advisor allows control over the initial size and
 * appearance of a workbench window, and to hook workbench and window lifecycle
 * events. Since there is one window advisor object per window, instance fields
 * of this class may be used to hold per-window state.
 */
public class ApplicationWorkbenchWindowAdvisor extends WorkbenchWindowAdvisor {

    /**
     * Set in preWindowOpen and read in postWindowOpen, so it depends on the workbench calling them
     * in that order; it stays null when creation fails.
     */
    protected StartupManager m_Manager;

    /**
     * Constructs a new application workbench window advisor.
     *
     * @param pConfigurer
     *            the workbench window configurer
     */
    public ApplicationWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer pConfigurer) {
        super(pConfigurer);
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.application.WorkbenchWindowAdvisor#createActionBarAdvisor(org.eclipse.ui.application.IActionBarConfigurer)
     */
    @Override
    public ActionBarAdvisor createActionBarAdvisor(
            IActionBarConfigurer pConfigurer) {
        return new ApplicationActionBarAdvisor(pConfigurer);
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.application.WorkbenchWindowAdvisor#postWindowOpen()
     */
    @Override
    public void postWindowOpen() {
        // Hands post-open work to the manager created in preWindowOpen.
        m_Manager.postStartup();
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.application.WorkbenchWindowAdvisor#preWindowOpen()
     */
    @Override
    public void preWindowOpen() {
        try {
            m_Manager = ManagerHandlerFactory
                    .create(Handler.class, StartupManager.class)
                    .createHandler().getManager();
            // The manager gets the configurer before the window is shown, so it can still affect
            // the window's initial setup.
            m_Manager.setWorkbenchWindowConfigurer(getWindowConfigurer());
        } catch (InstantiationException | IllegalAccessException
                | IllegalArgumentException | InvocationTargetException
                | NoSuchMethodException | SecurityException e) {
            // Reflection failures while building the handler are only logged, so the window still
            // opens.
            Logger.getLogger(ApplicationWorkbenchWindowAdvisor.class).error(e);
        }
    }
}
