/*
 * Stand-in for the gov.usgs.jem.internal framework: a small working replacement of its manager
 * handler factory. createHandler builds the handler and the manager through their no-argument
 * constructors and hands the manager to the handler.
 */
package gov.usgs.jem.internal.manager;

import java.lang.reflect.InvocationTargetException;

/**
 * Creates a manager handler together with its manager.
 *
 * @param <H>
 *            the handler type
 * @param <T>
 *            the manager type
 */
public final class ManagerHandlerFactory<H extends ManagerHandler<T>, T> {

    /**
     * Gets a factory for the given handler and manager classes.
     *
     * @param <H>
     *            the handler type
     * @param <T>
     *            the manager type
     * @param p_HandlerClass
     *            the handler class
     * @param p_ManagerClass
     *            the manager class
     * @return the factory
     */
    public static <H extends ManagerHandler<T>, T> ManagerHandlerFactory<H, T> create(
            final Class<H> p_HandlerClass, final Class<T> p_ManagerClass) {
        return new ManagerHandlerFactory<>(p_HandlerClass, p_ManagerClass);
    }

    /** The handler class. */
    private final Class<H> m_HandlerClass;

    /** The manager class. */
    private final Class<T> m_ManagerClass;

    /**
     * Instantiates a new factory.
     *
     * @param p_HandlerClass
     *            the handler class
     * @param p_ManagerClass
     *            the manager class
     */
    private ManagerHandlerFactory(final Class<H> p_HandlerClass, final Class<T> p_ManagerClass) {
        m_HandlerClass = p_HandlerClass;
        m_ManagerClass = p_ManagerClass;
    }

    /**
     * Creates the handler and a manager, and hands the manager to the handler.
     *
     * @return the handler
     * @throws InstantiationException
     *             if a class is abstract
     * @throws IllegalAccessException
     *             if a constructor is not accessible
     * @throws InvocationTargetException
     *             if a constructor throws
     * @throws NoSuchMethodException
     *             if a class has no no-argument constructor
     */
    public H createHandler() throws InstantiationException, IllegalAccessException,
            InvocationTargetException, NoSuchMethodException {
        final H handler = m_HandlerClass.getDeclaredConstructor().newInstance();
        handler.setManager(m_ManagerClass.getDeclaredConstructor().newInstance());
        return handler;
    }
}
