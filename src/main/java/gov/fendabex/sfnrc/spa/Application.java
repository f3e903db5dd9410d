/*
 * The program's start. The application arguments are read as command-line options of CLIManager:
 * each --name is matched to an SPAOption, and the argument after it is taken when the option has
 * an argument format. An option that cannot be handled prints the option list and ends the run
 * with a non-zero exit code. With --enable-spa-tool the forecast runs without a window;
 * otherwise the workbench opens. The product version is kept here for the window title and the
 * output files.
 */
package gov.fendabex.sfnrc.spa;

import gov.fendabex.sfnrc.spa.cli.CLIManager;
import gov.fendabex.sfnrc.spa.cli.CLIManager.SPAOption;

import java.util.Arrays;
import java.util.Map;
import java.util.Optional;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

/**
 * This class controls all aspects of the application's execution.
 */
public class Application implements IApplication {

    /**
     * Exit code of a run that failed or of an option that could not be handled.
     */
    public static final Integer EXIT_ERROR = Integer.valueOf(1);

    /**
     * The product version, set by the Activator from the product manifest.
     */
    private static String s_ProductVersion;

    /**
     * Gets the product version.
     *
     * @return the product version, or null before the Activator has set it
     */
    public static String getProductVersion() {
        return s_ProductVersion;
    }

    /**
     * Sets the product version.
     *
     * @param pProductVersion
     *            the product version
     */
    public static void setProductVersion(String pProductVersion) {
        s_ProductVersion = pProductVersion;
    }

    /* (non-Javadoc)
     * @see org.eclipse.equinox.app.IApplication#start(org.eclipse.equinox.app.IApplicationContext)
     */
    @Override
    public Object start(IApplicationContext pContext) throws Exception {
        final Map<?, ?> contextArguments = pContext.getArguments();
        final String[] args = (String[]) contextArguments
                .get(IApplicationContext.APPLICATION_ARGS);
        final CLIManager cliManager = new CLIManager();
        for (int i = 0; args != null && i < args.length; i++) {
            if (!args[i].startsWith("--")) {
                continue;
            }
            final String name = args[i].substring(2);
            final Optional<SPAOption> option = Arrays.stream(SPAOption.values())
                    .filter(o -> o.getName().equals(name)).findFirst();
            if (!option.isPresent()) {
                return printOptions(String.format("Unknown option: %s", args[i]));
            }
            Optional<String> argument = Optional.empty();
            if (option.get().getArgumentFormat().isPresent() && i + 1 < args.length) {
                argument = Optional.of(args[++i]);
            }
            final Optional<Exception> error = cliManager.handleOption(option.get(), argument);
            if (error.isPresent()) {
                return printOptions(String.format("Unable to handle --%s: %s",
                        name, error.get()));
            }
        }
        if (cliManager.isEnabled()) {
            final IStatus status = cliManager.runSPA();
            System.out.println(status.getMessage());
            return status.isOK() ? EXIT_OK : EXIT_ERROR;
        }

        final Display display = PlatformUI.createDisplay();
        try {
            final int returnCode = PlatformUI.createAndRunWorkbench(display,
                    new ApplicationWorkbenchAdvisor());
            return returnCode == PlatformUI.RETURN_RESTART ? EXIT_RESTART : EXIT_OK;
        } finally {
            display.dispose();
        }
    }

    /* (non-Javadoc)
     * @see org.eclipse.equinox.app.IApplication#stop()
     */
    @Override
    public void stop() {
        if (!PlatformUI.isWorkbenchRunning()) {
            return;
        }
        final IWorkbench workbench = PlatformUI.getWorkbench();
        final Display display = workbench.getDisplay();
        display.syncExec(() -> {
            if (!display.isDisposed()) {
                workbench.close();
            }
        });
    }

    /**
     * Prints the error and each option with its argument format and description.
     *
     * @param pError
     *            the error
     * @return the exit code of a failed run
     */
    private static Integer printOptions(String pError) {
        System.err.println(pError);
        System.err.println("Options:");
        for (final SPAOption option : SPAOption.values()) {
            System.err.println(String.format("  --%s %s%n      %s", option.getName(),
                    option.getArgumentFormat().map(f -> "<" + f + ">").orElse(""),
                    option.getDescription()));
        }
        return EXIT_ERROR;
    }
}
