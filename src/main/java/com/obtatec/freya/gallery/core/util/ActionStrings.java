package com.obtatec.freya.gallery.core.util;

import android.content.Context;

/**
 * Analytics event names. Each field is filled on first use from a string resource through
 * {@link #getString(int)}, then kept for the life of the process.
 */
public final class ActionStrings {

    public static String albumAction;
    public static String albumSetting;
    public static String copyPictureEvent;
    public static String coverAction;
    public static String createNewFolderEvent;
    public static String cutPictureEvent;
    public static String deleteText;
    public static String encryptPictureEvent;
    public static String hideFolderAction;
    public static String photoPageTuya;
    public static String renameFolderEvent;
    public static String settingAction;

    private static Context appContext;

    private ActionStrings() {
    }

    /**
     * Keeps the application Context the strings are loaded from. Called from the Application's
     * onCreate.
     */
    public static void init(Context context) {
        Context app = context.getApplicationContext();
        appContext = app != null ? app : context;
    }

    /**
     * Loads the string resource with the given id; null before {@link #init(Context)}, so the
     * caller tries again next time.
     */
    public static String getString(int resId) {
        Context context = appContext;
        return context == null ? null : context.getString(resId);
    }
}
