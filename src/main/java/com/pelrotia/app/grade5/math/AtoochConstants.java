/*
 * Holds a relative folder path built with the platform separator, and a font size chosen by device
 * type.
 */
package com.pelrotia.app.grade5.math;

import java.io.File;

import com.pelrotia.app.grade5.math.util.ui.DisplayUtils;

public class AtoochConstants {

    public static final String atoochPath = "pelrotia" + File.separator + "atooch" + File.separator;
    /**
     * The value is 11 on phones and 16 otherwise, fixed once when the class loads.
     */
    public static final int fontSize = DisplayUtils.isPhone() ? 11 : 16;

}
