/*
 * Stand-in for the gov.usgs.jem.internal framework: a small working replacement of its runnable
 * that may throw. As a Runnable it runs runChecked and logs whatever that throws, so a failure on
 * another thread is not lost.
 */
package gov.usgs.jem.internal.util;

import org.apache.log4j.Logger;

/**
 * A task whose body may throw a checked exception.
 */
@FunctionalInterface
public interface RunnableChecked extends Runnable {

    /**
     * The task's body.
     *
     * @throws Exception
     *             if the task fails
     */
    void runChecked() throws Exception;

    /**
     * Runs {@link #runChecked()} and logs an exception it throws.
     */
    @Override
    default void run() {
        try {
            runChecked();
        } catch (final Exception e) {
            Logger.getLogger(RunnableChecked.class).error("Task failed.", e);
        }
    }
}
