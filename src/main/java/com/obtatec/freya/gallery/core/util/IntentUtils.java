package com.obtatec.freya.gallery.core.util;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.obtatec.freya.gallery.R;
import com.obtatec.freya.gallery.core.app.LayoutConfig;
import com.obtatec.freya.gallery.core.app.SlotInfo;

import java.io.File;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

/**
 * Static screen, system bar, date and device helpers. The sizes are read once from the
 * application Context given to {@link #init(Context)}, which the Application calls in onCreate;
 * the helpers that get a Context fill them on first use when init has not run yet.
 */
public final class IntentUtils {

    private static final String TAG = "IntentUtils";

    /** Fallback status bar height in dp when the platform does not name one. */
    private static final int DEFAULT_STATUS_BAR_DP = 25;

    private static Context appContext;
    private static int screenWidth;
    private static int screenHeight;
    private static int statusBarHeight;
    private static int navigationBarHeight;
    private static int actionBarHeight;

    private IntentUtils() {
    }

    /**
     * Reads the screen size, the system bar heights and the action bar height from the
     * application's resources. Called from the Application's onCreate.
     */
    public static synchronized void init(Context context) {
        Context app = context.getApplicationContext();
        appContext = app != null ? app : context;
        Resources res = appContext.getResources();
        DisplayMetrics metrics = res.getDisplayMetrics();
        // The short side is the width, so the values do not depend on the orientation at start.
        screenWidth = Math.min(metrics.widthPixels, metrics.heightPixels);
        screenHeight = Math.max(metrics.widthPixels, metrics.heightPixels);

        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        statusBarHeight = id > 0 ? res.getDimensionPixelSize(id)
                : Math.round(DEFAULT_STATUS_BAR_DP * metrics.density);

        // Devices with hardware keys show no navigation bar and get no bottom inset.
        int showId = res.getIdentifier("config_showNavigationBar", "bool", "android");
        boolean hasNavigationBar = showId > 0 && res.getBoolean(showId);
        int navId = res.getIdentifier("navigation_bar_height", "dimen", "android");
        navigationBarHeight = hasNavigationBar && navId > 0 ? res.getDimensionPixelSize(navId) : 0;

        // The app's own action bar head (core.ui.FreyaActionBar).
        actionBarHeight = res.getDimensionPixelSize(R.dimen.freya_action_bar_head_height);
    }

    private static void ensureInit(Context context) {
        if (appContext == null && context != null) {
            init(context);
        }
    }

    /**
     * Lays the activity out under translucent system bars and pads the view with the given id by
     * the status bar height at the top and the navigation bar height at the bottom.
     */
    public static void adjustForSystemBars(Activity activity, int viewId) {
        ensureInit(activity);
        Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            if (navigationBarHeight > 0) {
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            }
        }
        View view = activity.findViewById(viewId);
        if (view != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + statusBarHeight,
                    view.getPaddingRight(), view.getPaddingBottom() + navigationBarHeight);
        }
    }

    /**
     * Database and file work belongs on a worker thread; a call from the main thread is logged.
     */
    public static void checkThread() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Log.w(TAG, "should not be called on the main thread", new Throwable());
        }
    }

    /**
     * Works out the slot grid for a view width: the config's column count and gap, equal slots,
     * a gap on both outer edges, and the pixels left over shared between the left and right
     * padding.
     */
    public static SlotInfo createSlotInfo(Context context, LayoutConfig config, int width) {
        ensureInit(context);
        int columns = Math.max(1, config.getColumns());
        int gap = Math.max(0, config.getSlotGap());
        SlotInfo info = new SlotInfo();
        info.columns = columns;
        info.slotGap = gap;
        info.slotWidth = Math.max(0, (width - (columns + 1) * gap) / columns);
        int remainder = Math.max(0, width - (columns + 1) * gap - columns * info.slotWidth);
        info.leftPadding = gap + remainder / 2;
        info.rightPadding = gap + (remainder - remainder / 2);
        return info;
    }

    /**
     * Today's date as {year, month (1-12), day of month}, like {@link #toDateFields(long)}.
     */
    public static int[] currentFields() {
        return toDateFields(System.currentTimeMillis());
    }

    /**
     * Yesterday's date as {year, month (1-12), day of month}.
     */
    public static int[] yesterdayFields() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        return toDateFields(calendar);
    }

    /**
     * The local date of the time as {year, month (1-12), day of month}.
     */
    public static int[] toDateFields(long timeMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMillis);
        return toDateFields(calendar);
    }

    private static int[] toDateFields(Calendar calendar) {
        return new int[] { calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH) };
    }

    /**
     * True when both date-field arrays name the same day; false when either is null.
     */
    public static boolean equalFields(int[] fields, int[] other) {
        return fields != null && other != null && Arrays.equals(fields, other);
    }

    public static int getActionBarHeight() {
        return actionBarHeight;
    }

    public static Locale getDefaultLocale() {
        return Locale.getDefault();
    }

    /**
     * Height of the navigation bar the content is laid out above, 0 when the device has none.
     */
    public static int getNavigationBarHeight() {
        return navigationBarHeight;
    }

    /**
     * Short side of the screen in pixels.
     */
    public static int getScreenWidth() {
        return screenWidth;
    }

    /**
     * Long side of the screen in pixels.
     */
    public static int getScreenHeight() {
        return screenHeight;
    }

    public static int getStatusBarHeight() {
        return statusBarHeight;
    }

    public static boolean isChineseLocale() {
        return "zh".equals(Locale.getDefault().getLanguage());
    }

    /**
     * Whether the header theme may be loaded now: the screen size it is sized from is known and
     * the shared media can be read.
     */
    public static boolean isLoadAllowed() {
        return screenWidth > 0 && screenHeight > 0 && canReadMedia();
    }

    /**
     * Whether the story timeline can be built, which needs read access to the shared media.
     */
    public static boolean isStoryEnabled() {
        return canReadMedia();
    }

    private static boolean canReadMedia() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        if (appContext == null) {
            return false;
        }
        // The app targets SDK 25, so the storage permission grants the media on every release.
        return appContext.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        if (packageName == null) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Whether READ_PHONE_STATE has been granted (always true below Android 6).
     */
    public static boolean isPhoneStateGranted() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        return appContext != null && appContext.checkSelfPermission(Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Sets the 4x4 column-major matrix to the view transform about the pivot (cx, cy): move the
     * pivot to the origin, apply no transform there, and move it back. The result is the
     * identity, which the root views multiply in each frame.
     */
    public static void prepareMatrix(float[] matrix, float cx, float cy) {
        for (int i = 0; i < 16; i++) {
            matrix[i] = (i % 5 == 0) ? 1f : 0f;
        }
        translateMatrix(matrix, cx, cy);
        translateMatrix(matrix, -cx, -cy);
    }

    private static void translateMatrix(float[] m, float x, float y) {
        for (int i = 0; i < 4; i++) {
            m[12 + i] += m[i] * x + m[4 + i] * y;
        }
    }

    /**
     * Asks the media scanner to add the file to the MediaStore.
     */
    public static void scanFile(Context context, File file) {
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
    }

    /**
     * Opens the system chooser for the intent; a context that is not an activity starts it in a
     * new task.
     */
    public static void startChooser(Context context, Intent intent) {
        Intent chooser = Intent.createChooser(intent, null);
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(chooser);
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "no activity for " + intent, e);
        }
    }
}
