/*
 * Stand-in for the gov.usgs.jem.internal framework: a small working replacement of its processor
 * base class. As an Eclipse job it runs initialize and, when that returns an OK status, runLogic;
 * runBlocking does the same in the calling thread.
 */
package gov.usgs.jem.internal.processor;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Base class for processors: a job in two steps, initialize then runLogic.
 */
public abstract class AbstractProcessor extends Job implements IProcessor {

    /** The plug-in the statuses belong to. */
    protected final String m_PluginId;

    /**
     * Instantiates a new processor.
     *
     * @param p_PluginId
     *            the plug-in id
     * @param p_Name
     *            the job name shown to the user
     */
    public AbstractProcessor(final String p_PluginId, final String p_Name) {
        super(p_Name);
        m_PluginId = p_PluginId;
    }

    /**
     * Begins a task on the monitor.
     *
     * @param p_Monitor
     *            the monitor
     * @param p_Name
     *            the task name
     * @param p_TotalWork
     *            the amount of work, or IProgressMonitor.UNKNOWN
     */
    protected void beginTask(final IProgressMonitor p_Monitor, final String p_Name,
            final int p_TotalWork) {
        p_Monitor.beginTask(p_Name, p_TotalWork);
    }

    /**
     * Prepares the work.
     *
     * @param p_Monitor
     *            the monitor
     * @return the status; runLogic runs only when it is OK
     */
    protected abstract IStatus initialize(IProgressMonitor p_Monitor);

    /**
     * Does the work.
     *
     * @param p_Monitor
     *            the monitor
     * @return the status of the work
     */
    protected abstract IStatus runLogic(IProgressMonitor p_Monitor);

    @Override
    protected IStatus run(final IProgressMonitor p_Monitor) {
        IStatus status = initialize(p_Monitor);
        if (status.isOK()) {
            status = runLogic(p_Monitor);
        }
        p_Monitor.done();
        return status;
    }

    @Override
    public IStatus runBlocking() {
        return run(new NullProgressMonitor());
    }
}
