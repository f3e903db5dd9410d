/*
 * Runs as the plug-in's life-cycle object. Its constructor builds one summary string from two
 * sources: the product version read from the bundled product manifest, and the defining bundle's
 * version. Only when this plug-in defines the running product does it then configure log4j and log
 * that summary. The product version is stored in Application for other code to read. start and
 * stop publish and clear the shared instance, so getDefault returns null outside the started
 * period.
 */
package gov.fendabex.sfnrc.spa;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

import java.io.File;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The activator class controls the plug-in life cycle.
 * 
 */
public class Activator extends AbstractUIPlugin {

    /**
     * The standard constant to hold the path to the log configuration file.
     */
    public static final String LOG_CONFIG_PATH = "/log4j.properties";

    /**
     * The unique plug-in identifier.
     */
    public static final String PLUGIN_ID = Activator.class.getName()
            .replace("." + Activator.class.getSimpleName(), "");

    /**
     * The standard constant to hold the path to the product manifest.
     */
    public static final String PRODUCT_FILE_PATH = "/spa.product";

    /**
     * Assigned in start and cleared in stop, so getDefault returns null before start or after
     * stop.
     */
    private static Activator plugin;

    /**
     * Gets the default.
     *
     * @return Activator the plugin
     */
    public static Activator getDefault() {
        return plugin;
    }

    /**
     * Returns an image descriptor for the image file at the given plug-in
     * relative path.
     *
     * @param path
     *            the path
     * @return the image descriptor
     */
    public static ImageDescriptor getImageDescriptor(String path) {
        // PLUGIN_ID is the class name with ".Activator" removed, e.g. gov.fendabex.sfnrc.spa.Activator
        // becomes gov.fendabex.sfnrc.spa, so the path is resolved inside this bundle.
        return imageDescriptorFromPlugin(PLUGIN_ID, path);
    }

    @SuppressWarnings("nls")
    public Activator() {
        final MoreObjects.ToStringHelper appInfo = MoreObjects
                .toStringHelper(Platform.getProduct().getName());
        final Bundle productBundle = Platform.getBundle(PLUGIN_ID);

        /*
         * Get the value of the version tag from the product manifest.
         */
        try {
            final Path productFilePath = new Path(PRODUCT_FILE_PATH);
            final URL productFileURL = FileLocator.find(productBundle,
                    productFilePath, null);
            // toFileURL turns the bundle URL into a file URL so the manifest can be parsed from
            // disk; a null URL from find makes this throw, which lands in the catch below.
            final String productFile = new File(
                    FileLocator.toFileURL(productFileURL).getPath())
                            .getAbsolutePath();
            final DocumentBuilder dBuilder = DocumentBuilderFactory
                    .newInstance().newDocumentBuilder();
            final Document doc = dBuilder.parse(productFile);
            final NodeList nodeList = doc.getElementsByTagName("product");
            // Uses the first product element only; an empty list or a missing version attribute
            // throws a NullPointerException, recorded by the catch.
            final Node versionNode = nodeList.item(0).getAttributes()
                    .getNamedItem("version");
            Application.setProductVersion(versionNode.getNodeValue());
            appInfo.add("version", Application.getProductVersion());
        } catch (final Exception e) {
            // The failure is stored in the summary in place of the value, and is not rethrown, so
            // construction carries on.
            appInfo.add("version", e);
        }

        // Ensures Application never holds a null version after construction, even when parsing
        // failed.
        Application.setProductVersion(
                MoreObjects.firstNonNull(Application.getProductVersion(), ""));

        /*
         * Get the value of the version for the product plug-in.
         */
        try {
            appInfo.add("pluginVersion", Platform.getProduct()
                    .getDefiningBundle().getVersion());
        } catch (final Exception e) {
            appInfo.add("pluginVersion", e);
        }
        /*
         * Try to configure log4j from a custom configuration file.
         */
        final URL url = FileLocator.find(productBundle,
                new Path(LOG_CONFIG_PATH), null);
        final String symbolicName = Platform.getProduct()
                .getDefiningBundle().getSymbolicName();
        /*
         * Only configure logging when this plugin defines the product.
         */
        if (!Objects.equal(symbolicName, PLUGIN_ID)) {
            // Returning here skips both the log4j setup and the summary log line, so when another
            // bundle defines the product the gathered summary is dropped.
            return;
        }
        if (url != null) {
            // A properties file bundled at LOG_CONFIG_PATH takes precedence over the basic console
            // setup.
            PropertyConfigurator.configure(url);
            appInfo.add("logging", "custom");
        } else {
            // If no configuration file was found, use basic configuration.
            BasicConfigurator.configure();
            appInfo.add("logging", "basic");
        }

        // Logged as the product name followed by braces holding version, pluginVersion and logging
        // entries, with an exception shown in place of any value that failed.
        Logger.getRootLogger().info(appInfo.toString());
    }

    @Override
    public void start(BundleContext context) throws Exception {
        super.start(context);
        // Published only after super.start succeeds; stop clears it before super.stop, so no
        // caller gets a half-stopped plug-in.
        plugin = this;
    }

    @Override
    public void stop(BundleContext context) throws Exception {
        plugin = null;
        super.stop(context);
    }

}
