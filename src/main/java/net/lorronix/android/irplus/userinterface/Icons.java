/*
 * Code points of icon font glyphs, each 0xf0000 above the font's own value, so they fall in the
 * supplementary private use plane that ButtonLabels removes from content descriptions.
 */
package net.lorronix.android.irplus.userinterface;

/**
 * Icon font code points, shifted up by 0xf0000 like the icons kept in labels.
 */
public class Icons {

    // actions
    public static final int ADD = 0xff415;
    /**
     * Every value is above 0xffff, so in a String each takes two chars, a surrogate pair, and code
     * that walks such text must step by code point.
     */
    public static final int DELETE = 0xff1c0;
    public static final int TRASH = 0xff5e8;
    public static final int EDIT = 0xff3eb;
    public static final int REFRESH = 0xff450;
    public static final int REPLACE = 0xff4e1;
    public static final int PASTE = 0xff192;
    public static final int IMPORT = 0xff1da;
    public static final int EXPORT = 0xff552;
    public static final int ADD_DEVICE = 0xff417;
    public static final int REMOVE_DEVICE = 0xff376;

    // states
    public static final int VISIBLE = 0xff208;
    /**
     * These are plain ints; turning one into text needs Character.toChars or
     * StringBuilder.appendCodePoint.
     */
    public static final int HIDDEN = 0xff209;
    public static final int EXPANDED = 0xff140;
    public static final int COLLAPSED = 0xff142;
    public static final int TRANSPARENCY = 0xff5cc;

    // navigation and objects
    public static final int MENU = 0xff35c;
    /**
     * Subtracting 0xf0000 gives the code point inside the icon font, for example 0xff35c maps to
     * 0xf35c.
     */
    public static final int ROOMS = 0xff2dc;
    public static final int MACROS = 0xff411;
    public static final int TIMER = 0xff51b;
    public static final int CLOCK = 0xff150;
    public static final int SETTINGS = 0xff493;
    public static final int INFO = 0xff2fc;
    public static final int FOLDER = 0xff24b;
    public static final int HARDWARE = 0xff61a;
    public static final int PHONE = 0xff3f2;
    public static final int REMOTE = 0xff454;
    public static final int IRPLUS_SITE = 0xff162;
    public static final int LIRC_SITE = 0xff337;

    // about, help and settings entries
    public static final int ICON_APP = 0xff4f7;
    /**
     * These lie between 0xff026 and 0xff5ca, well inside the private use plane, which ends at
     * 0xffffd.
     */
    public static final int ICON_WEBSITE = 0xff59f;
    public static final int ICON_DOCS = 0xff0ba;
    public static final int ICON_GITHUB = 0xff2a4;
    public static final int ICON_BETA = 0xff0a1;
    public static final int ICON_DISCLAIMER = 0xff026;
    public static final int ICON_REMOVE_ADS = 0xff0c3;
    public static final int ICON_CONTACT = 0xff1ee;
    public static final int ICON_HELP = 0xff2d7;
    public static final int ICON_LEARN = 0xff474;
    public static final int ICON_ONLINE_UPDATE = 0xff165;
    public static final int ICON_LANGUAGE = 0xff5ca;
    public static final int ICON_THEME = 0xff3d8;
    public static final int ICON_VIBRATION = 0xff566;
    public static final int ICON_ORIENTATION = 0xff563;
    public static final int ICON_SERVER = 0xff48b;
}
