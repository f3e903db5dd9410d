/*
 * Stand-in for the gov.usgs.jem.internal framework: a small working replacement of its view
 * interface: what a presenter asks of any view (prompts, dialogs, work on the UI thread) and the
 * property change listeners through which the view reports user actions.
 */
package gov.usgs.jem.internal.view.interfaces;

import gov.usgs.jem.internal.util.RunnableChecked;

import java.beans.PropertyChangeListener;

/**
 * A view driven by a presenter.
 */
public interface IView {

    /**
     * Adds a listener that is told about user actions in this view.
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
     * Runs a task on the UI thread and returns when it has run.
     *
     * @param p_Runnable
     *            the task
     */
    void runInSyncUIThread(RunnableChecked p_Runnable);

    /**
     * Queues a task to run on the UI thread and returns at once.
     *
     * @param p_Runnable
     *            the task
     */
    void runInAsyncUIThread(RunnableChecked p_Runnable);

    /**
     * Shows an error message.
     *
     * @param p_Message
     *            the message
     */
    void showErrorDialog(String p_Message);

    /**
     * Asks the user for a file.
     *
     * @param p_Title
     *            the prompt's title
     * @param p_Style
     *            the prompt's style, SWT.OPEN or SWT.SAVE
     * @param p_FilterNames
     *            the names of the file filters
     * @param p_FilterExtensions
     *            the file filters, such as *.nc
     * @param p_FilterPath
     *            the folder the prompt starts in, or null
     * @return the chosen path, or null if the prompt was cancelled
     */
    String showFilePrompt(String p_Title, int p_Style, String[] p_FilterNames,
            String[] p_FilterExtensions, String p_FilterPath);

    /**
     * Shows an information message.
     *
     * @param p_Title
     *            the title
     * @param p_Message
     *            the message
     */
    void showInfoDialog(String p_Title, String p_Message);
}
