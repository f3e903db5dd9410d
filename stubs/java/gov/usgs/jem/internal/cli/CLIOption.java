/*
 * Stand-in for the gov.usgs.jem.internal framework: a small working replacement of its command
 * line option type, implemented by enums. An option's name is its constant's name in lower case
 * with '-' for '_', so SPA_DATE is given as --spa-date.
 */
package gov.usgs.jem.internal.cli;

import java.util.Locale;
import java.util.Optional;

/**
 * A command line option.
 *
 * @param <E>
 *            the enum that implements the options
 */
public interface CLIOption<E extends Enum<E> & CLIOption<E>> {

    /**
     * Gets the kind of argument the option takes, such as "file".
     *
     * @return the argument format, or empty when the option is a switch
     */
    Optional<String> getArgumentFormat();

    /**
     * Gets the help text of the option.
     *
     * @return the description
     */
    String getDescription();

    /**
     * Gets the option's name as given on the command line, without the leading "--".
     *
     * @return the name
     */
    default String getName() {
        return name().toLowerCase(Locale.ROOT).replace('_', '-');
    }

    /**
     * Gets the enum constant's name.
     *
     * @return the constant's name
     */
    String name();
}
