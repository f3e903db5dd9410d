/*
 * Stand-in for the resource helper that the SWT form designer generates into a project: it hands
 * out one cached Font for each name, height and style, so repeated calls share a font.
 */
package org.eclipse.wb.swt;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Display;

/**
 * Caches SWT fonts.
 */
public class SWTResourceManager {

    /** The fonts made so far, by name, height and style. */
    private static final Map<String, Font> s_FontMap = new HashMap<>();

    /**
     * Gets the font for the name, height and style, making it on first use.
     *
     * @param p_Name
     *            the font name
     * @param p_Height
     *            the height in points
     * @param p_Style
     *            the SWT style (SWT.NORMAL, SWT.BOLD, SWT.ITALIC)
     * @return the font
     */
    public static Font getFont(String p_Name, int p_Height, int p_Style) {
        return s_FontMap.computeIfAbsent(p_Name + '|' + p_Height + '|' + p_Style,
                p_Key -> new Font(Display.getCurrent(),
                        new FontData(p_Name, p_Height, p_Style)));
    }
}
