/*
 * Gives each workbench window an action bar advisor that contributes no actions of its own and
 * simply passes the configurer to the base class.
 */
package gov.fendabex.sfnrc.spa;

import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;

/**
 * An action bar advisor is responsible for creating, adding, and disposing of
 * the actions added to a workbench window. Each window will be populated with
 * new actions.
 */
public class ApplicationActionBarAdvisor extends ActionBarAdvisor {

    /**
     * Constructs a new application action bar advisor.
     *
     * @param pConfigurer
     *            an object for configuring the action bars
     */
    public ApplicationActionBarAdvisor(IActionBarConfigurer pConfigurer) {
        super(pConfigurer);
    }

}
