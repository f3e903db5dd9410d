/*
 * Opens the workbench window in the program's perspective, with the window advisor that hands
 * the window to the startup manager.
 */
package gov.fendabex.sfnrc.spa;

import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

/**
 * The workbench advisor: the initial perspective and the window advisor.
 */
public class ApplicationWorkbenchAdvisor extends WorkbenchAdvisor {

    /* (non-Javadoc)
     * @see org.eclipse.ui.application.WorkbenchAdvisor#createWorkbenchWindowAdvisor(org.eclipse.ui.application.IWorkbenchWindowConfigurer)
     */
    @Override
    public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(
            IWorkbenchWindowConfigurer pConfigurer) {
        return new ApplicationWorkbenchWindowAdvisor(pConfigurer);
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.application.WorkbenchAdvisor#getInitialWindowPerspectiveId()
     */
    @Override
    public String getInitialWindowPerspectiveId() {
        return Perspective.ID;
    }
}
