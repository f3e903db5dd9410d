/*
 * Stand-in for the gov.usgs.jem.internal framework: a small working replacement of its processor
 * interface. A processor runs its work either as a scheduled job or in the calling thread.
 */
package gov.usgs.jem.internal.processor;

import org.eclipse.core.runtime.IStatus;

/**
 * A unit of work that can also run in the calling thread.
 */
public interface IProcessor {

    /**
     * Runs the work in the calling thread.
     *
     * @return the status of the work
     */
    IStatus runBlocking();
}
