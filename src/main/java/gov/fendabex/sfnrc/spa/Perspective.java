/*
 * Lays out a fixed page with the editor area hidden and one untitled, standalone placeholder for
 * HydroPAView to the left of the editor area. ID is the lower-cased class name,
 * gov.fendabex.sfnrc.spa.perspective.
 */
package gov.fendabex.sfnrc.spa;

import gov.fendabex.sfnrc.spa.views.HydroPAView;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

/**
 * A perspective factory defines the initial set and layout of views in the
 * Workbench page.  It is only used when a new page is created. The factory is
 * responsible for defining the initial layout of views in a page. Its only
 * responsibility is populating the page with views and layouts based on the
 * page's defined view set.
 */
public class Perspective implements IPerspectiveFactory {

    /**
     * The unique identifier.
     */
    public static final String ID = Perspective.class.getName().toLowerCase();

    /* (non-Javadoc)
     * @see org.eclipse.ui.IPerspectiveFactory#createInitialLayout(org.eclipse.ui.IPageLayout)
     */
    @Override
    public void createInitialLayout(IPageLayout pLayout) {
        pLayout.setEditorAreaVisible(false);
        pLayout.setFixed(true);
        // Ratio 0 with the editor area hidden leaves the page to the view; the final false
        // suppresses the view title.
        pLayout.addStandaloneViewPlaceholder(HydroPAView.ID, IPageLayout.LEFT,
                0, pLayout.getEditorArea(), false);
    }
}
