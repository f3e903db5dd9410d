/*
 * Stand-in for the gov.usgs.jem.internal framework: a small working replacement of its Eclipse
 * view base class. Prompts and dialogs open on the view's shell; UI-thread work goes through the
 * view's display. Subclasses fire their user actions through m_PropertyChangeSupport, whose
 * source is the view.
 */
package gov.usgs.jem.internal.view.classes;

import gov.usgs.jem.internal.util.RunnableChecked;
import gov.usgs.jem.internal.view.interfaces.IView;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import org.apache.log4j.Logger;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.ui.part.ViewPart;

/**
 * Base class for Eclipse views driven by a presenter.
 */
public abstract class AbstractViewPart extends ViewPart implements IView {

    /** Logger of the concrete view class. */
    protected final Logger log = Logger.getLogger(getClass());

    /** Listeners of this view; events carry this view as their source. */
    protected final PropertyChangeSupport m_PropertyChangeSupport = new PropertyChangeSupport(this);

    @Override
    public void addPropertyChangeListener(final PropertyChangeListener p_Listener) {
        m_PropertyChangeSupport.addPropertyChangeListener(p_Listener);
    }

    @Override
    public void removePropertyChangeListener(final PropertyChangeListener p_Listener) {
        m_PropertyChangeSupport.removePropertyChangeListener(p_Listener);
    }

    @Override
    public void runInSyncUIThread(final RunnableChecked p_Runnable) {
        getSite().getShell().getDisplay().syncExec(p_Runnable);
    }

    @Override
    public void runInAsyncUIThread(final RunnableChecked p_Runnable) {
        getSite().getShell().getDisplay().asyncExec(p_Runnable);
    }

    @Override
    public void showErrorDialog(final String p_Message) {
        MessageDialog.openError(getSite().getShell(), "Error", p_Message);
    }

    @Override
    public String showFilePrompt(final String p_Title, final int p_Style,
            final String[] p_FilterNames, final String[] p_FilterExtensions,
            final String p_FilterPath) {
        final FileDialog dialog = new FileDialog(getSite().getShell(), p_Style);
        dialog.setText(p_Title);
        dialog.setFilterNames(p_FilterNames);
        dialog.setFilterExtensions(p_FilterExtensions);
        dialog.setFilterPath(p_FilterPath);
        return dialog.open();
    }

    @Override
    public void showInfoDialog(final String p_Title, final String p_Message) {
        MessageDialog.openInformation(getSite().getShell(), p_Title, p_Message);
    }
}
