/*
 * Constants shared so that screens exchanging intents, saved data and dialogs agree on the same
 * strings and codes. The help locations are all built from one base constant, and the flavour
 * names are compared with the app name resource.
 */
package net.lorronix.android.irplus.constants;

/**
 * Names shared across the app: web addresses, flavour app names, intent extras, request codes,
 * storage keys and dialog tags.
 */
public class AppNames {

    // web addresses
    public static final String WEBSITE_URL = "https://example.org/irremote/";
    /**
     * Built by appending paths to the base constant, so a change to the base moves all of these
     * together.
     */
    public static final String DOCS_URL = WEBSITE_URL + "docs/";
    public static final String HELP_URL = DOCS_URL + "add-device/";
    public static final String HELP_LEARN_DEVICE = DOCS_URL + "learn-device/";
    public static final String EDIT_LAYOUT_HELP = DOCS_URL + "edit-layout/";
    public static final String LICENCE_HELP_URL = DOCS_URL + "licence/";
    public static final String IRPLUS_SITE = WEBSITE_URL + "devices/";
    public static final String LIRC_SITE = "https://lirc-remotes.sourceforge.net/remotes-table.html";
    public static final String GITHUB_URL = "https://example.org/irremote/issues/";
    public static final String DEFAULT_BETA_URL = WEBSITE_URL + "beta/";
    public static final String BETA_URL = WEBSITE_URL + "beta/test/";
    public static final String CONTACT_EMAIL = "contact@example.org";

    /**
     * Online device list: lines "MANUFACTURER - DEVICE=address". The setting DEVICE_LIST_URL
     * overrides it.
     */
    public static final String DEVICE_LIST_URL = WEBSITE_URL + "devices.txt";
    /**
     * The key under which the settings may hold a replacement for the device list location.
     */
    public static final String DEVICE_LIST_URL_SETTING = "DEVICE_LIST_URL";

    // flavours, compared with R.string.app_name
    public static final String AUDIO_APP_NAME = "IR Remote Audio";
    public static final String NETWORK_APP_NAME = "IR Remote Network";
    public static final String BETA_APP_NAME = "IR Remote Beta";
    public static final int AUDIO_ICON = 0xff2c7;
    public static final int NETWORK_ICON = 0xff1e7;

    // intent extras; the add-device screen and the main screen read each other's values
    public static final String EXTRA_DEVICE = "EXTRA_DEVICE";
    public static final String EXTRA_FILTER_TEXT = "EXTRA_FILTER_TEXT";
    public static final String EXTRA_MANUFACTURER_POSITION = "EXTRA_MANUFACTURER_POSITION";
    public static final String EXTRA_DEVICE_POSITION = "EXTRA_DEVICE_POSITION";
    public static final String EXTRA_ROOM_NAME = "EXTRA_ROOM_NAME";

    /**
     * Must differ from the other request codes of the same activity, or their results could not be
     * told apart.
     */
    public static final int REQUEST_ADD_DEVICE = 1001;

    // storage keys
    public static final String DEVICE_CACHE_KEY = "online_device_list";
    /**
     * Renaming any of these keys loses the data saved under the old name.
     */
    public static final String UPDATED_AT_KEY = "online_device_list_date";
    public static final String LAST_IMPORT_PATH = "last_import_path";

    // dialog tags
    public static final String DIALOG_ADD_ROOM = "DIALOG_ADD_ROOM";
    /**
     * Tags that tell the two room dialogs apart, so each value must stay unique.
     */
    public static final String DIALOG_RENAME_ROOM = "DIALOG_RENAME_ROOM";

    /**
     * Online devices whose name ends with this are not listed.
     */
    public static final String HIDDEN_SUFFIX = "_hidden";
}
