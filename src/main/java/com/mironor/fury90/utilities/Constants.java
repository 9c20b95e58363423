/*
 * Constant values shared across the app: session type codes, asset font paths, the shared-image
 * folder, the web service base URL, share file names and the package names of social apps.
 */
package com.mironor.fury90.utilities;

import android.os.Environment;

public class Constants {

    public static final String SESSION_EMAIL = "1";
    public static final String SESSION_FACEBOOK = "2";
    public static final String SESSION_GOOGLE = "3";

    public static final String PATH_FONT_TITILIUM_LIGHT = "fonts/titilium/Titillium-Light.otf";
    public static final String PATH_FONT_TITILIUM_BOLD = "fonts/titilium/Titillium-Bold.otf";
    public static final String PATH_FONT_TITILIUM_BOLD_ITALIC = "fonts/titilium/Titillium-BoldItalic.otf";
    public static final String PATH_FONT_PILLGOTHIC_BOLD_OBQ = "fonts/pillgothic/PillGothic300mg-BoldObq.ttf";
    /**
     * Built once, when the class is first loaded, from the external storage root followed by the
     * app's images/shared folder.
     */
    public static final String PATH_SHARED_IMAGES = Environment.getExternalStorageDirectory().toString() + "/Android/data/com.mironor.fury90/images/shared";

    /**
     * The game's server, which WebServices calls; it points at this machine.
     */
    public static final String URL_WEB_SERVICES = "http://localhost:8090/";

    /**
     * Name and file name of the fans-count PNG image used when sharing.
     */
    public static final String SHARE_FANS_COUNT_NAME = "FansCount";
    public static final String SHARE_FANS_COUNT_FILE = "FansCount.png";

    public static final String PACKAGE_NAME_FACEBOOK = "com.facebook.katana";
    public static final String PACKAGE_NAME_TWITTER = "com.twitter.android";
    public static final String PACKAGE_NAME_INSTAGRAM = "com.instagram.android";
}
