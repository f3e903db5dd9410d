/*
 * A checked exception signalling that an operation lacks the data it needs. Its four constructors
 * only pass a message and a cause on to Exception, so it carries no state of its own.
 */
package gov.fendabex.sfnrc.spa.exceptions;

/**
 * Throw when a method requires more data to be satisfied
 */
public class NotEnoughDataException extends Exception {

    /**
     * Exception is Serializable, so a fixed id keeps serialized instances readable across
     * recompilations that would otherwise change the computed id.
     */
    private static final long serialVersionUID = 8905512632428863263L;

    /**
     * Constructs an instance of
     * <code>NotEnoughDataException</code> with the specified detail message.
     *
     * @param msg the detail message.
     */
    public NotEnoughDataException(String msg) {
        // Message only; getCause stays null until initCause is called.
        super(msg);
    }

    /**
     * Constructs a <code>NotEnoughDataException</code> with no
     * detail message.
     */
    public NotEnoughDataException() {
    }

    /**
     * Constructs a <code>NotEnoughDataException</code> with the
     * specified detail message and cause.
     * <p>
     * Note that the detail message associated with {@code cause} is
     * <i>not</i> automatically incorporated into this
     * exception's detail message.
     *
     * @param message The detail message (which is saved for later
     * retrieval by the {@link #getMessage()} method).
     *
     * @param cause The cause (which is saved for later retrieval
     * by the {@link #getCause()} method). (A null value is
     * permitted, and indicates that the cause is nonexistent or
     * unknown.)
     */
    public NotEnoughDataException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Constructs a <code>NotEnoughDataException</code> with the
     * specified cause and a detail message of (cause==null ?
     * null : cause.toString()) (which typically
     * contains the class and detail message of
     * cause).
     *
     * @param cause The cause (which is saved for later retrieval
     * by the {@link #getCause()} method). (A null value
     * is permitted, and indicates that the cause is
     * nonexistent or unknown.)
     */
    public NotEnoughDataException(Throwable cause) {
        // The message becomes cause.toString(), or null when cause is null, as the Throwable
        // constructor defines.
        super(cause);
    }

}
