/*
 * Stand-in for the gov.usgs.jem.internal framework: a small working replacement of its file
 * helpers. The install folder is the osgi.install.area system property, which the Equinox
 * launcher sets as a file: URL; a plain path is taken as it is.
 */
package gov.usgs.jem.internal.io;

import java.io.File;

import org.apache.commons.io.FilenameUtils;

/**
 * File helpers.
 */
public final class FileUtil {

    /** The property holding the program's install folder. */
    private static final String INSTALL_AREA_PROPERTY = "osgi.install.area";

    /**
     * Gets a path inside the program's install folder, whether or not it exists.
     *
     * @param p_Path
     *            the path relative to the install folder, such as /inputs
     * @return the absolute path, or null when no install folder is known
     */
    public static String getInstallFilePath(final String p_Path) {
        final String installArea = System.getProperty(INSTALL_AREA_PROPERTY);
        if (installArea == null) {
            return null;
        }
        // file:/opt/spa/ gives /opt/spa/; File folds the extra slashes of file:///opt/spa/.
        final String folder = installArea.startsWith("file:")
                ? installArea.substring("file:".length())
                : installArea;
        return new File(folder, p_Path).getAbsolutePath();
    }

    /**
     * Tells whether a file can be written: an existing file that is writable, or a new file in a
     * writable folder.
     *
     * @param p_Path
     *            the file path
     * @return true if the file can be written
     */
    public static boolean isWriteAccessible(final String p_Path) {
        final File file = new File(p_Path).getAbsoluteFile();
        if (file.exists()) {
            return file.canWrite();
        }
        final File folder = file.getParentFile();
        return folder != null && folder.isDirectory() && folder.canWrite();
    }

    /**
     * Replaces a path's file extension, or adds it when the file name has none: /data/out.txt
     * with .nc gives /data/out.nc.
     *
     * @param p_Path
     *            the path, or null
     * @param p_Extension
     *            the new extension with its dot, such as .nc
     * @return the new path, or null when the path is null
     */
    public static String renameFileExtension(final String p_Path, final String p_Extension) {
        if (p_Path == null) {
            return null;
        }
        return FilenameUtils.removeExtension(p_Path) + p_Extension;
    }

    private FileUtil() {
        // util class
    }
}
