/*
 * Stand-in for the gov.usgs.jem.internal framework: a small working replacement of its manager
 * holder. The implementing class decides how it keeps the manager.
 */
package gov.usgs.jem.internal.manager;

/**
 * Holds a manager.
 *
 * @param <T>
 *            the manager type
 */
public interface ManagerHandler<T> {

    /**
     * Gets the manager.
     *
     * @return the manager
     */
    T getManager();

    /**
     * Hands a manager to this holder.
     *
     * @param p_Manager
     *            the manager
     */
    void setManager(T p_Manager);
}
