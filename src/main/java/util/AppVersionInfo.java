package util;

import java.util.regex.Pattern;

/**
 * The running app's version, filled in by DashboardActivity before the version check, and the
 * pattern that picks a shop URL out of text shared with the app.
 */
public class AppVersionInfo {

    /** An http(s) URL; group 1 is the address without the scheme. */
    public static final Pattern urlPattern = Pattern.compile("https?://([^\\s\"'<>]+)");

    public static String versionName;

    public static int versionCode;
}
