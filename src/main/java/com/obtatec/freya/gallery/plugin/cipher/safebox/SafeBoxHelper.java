/*
 * Decides whether the safe box folder exists only on internal storage, and shows a help dialog.
 * isOnInternalOnly answers true when external storage is emulated. Otherwise it gathers volume
 * paths through StoryUtils, drops the primary volume, and asks existsInVolumes whether the safe
 * folder's path, taken relative to primary storage, exists on any remaining volume.
 */
package com.obtatec.freya.gallery.plugin.cipher.safebox;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Environment;

import com.obtatec.freya.gallery.R;
import com.obtatec.freya.gallery.app.story.geo.StoryUtils;
import com.obtatec.freya.gallery.core.util.Assertions;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

public final class SafeBoxHelper {
    public static boolean isOnInternalOnly(Context context) {
        boolean res;
        // Emulated external storage is backed by internal storage, so true is returned without
        // checking other volumes.
        if (Environment.isExternalStorageEmulated()) {
            res = true;
        } else {
            HashSet<String> paths = new HashSet<>();
            StoryUtils.collectStorageVolumes(paths, context);

            ArrayList<String> volumes = new ArrayList<>(paths);
            String defaultPath = Environment.getExternalStorageDirectory().getAbsolutePath();

            for (Iterator<String> iter = volumes.iterator(); iter.hasNext(); ) {
                String vPath = iter.next();
                // Removes every volume whose path is a prefix of the primary storage path, which
                // leaves only secondary volumes.
                if (defaultPath.startsWith(vPath)) {
                    iter.remove();
                }
            }

            String[] pathRes;

            if (volumes.size() == 0) {
                pathRes = new String[0];
            } else {
                pathRes = volumes.toArray(new String[volumes.size()]);
            }

            // True when no secondary volume holds the folder, including the case where no
            // secondary volume remains.
            res = !existsInVolumes(pathRes);
        }
        return res;
    }

    private static boolean existsInVolumes(String volumes[]) {
        boolean res;

        File defaultStorageDir;
        defaultStorageDir = Environment.getExternalStorageDirectory();
        String safeboxDirPath = SafeBoxPaths.SAFE_DIR.getAbsolutePath();
        String defaultStoragePath = defaultStorageDir.getAbsolutePath();

        // For example, primary storage "/storage/sdcard0" and safe folder
        // "/storage/sdcard0/Pictures/.AmiAlbumSafe" give index 0. Skipping the 16 characters and
        // the slash leaves "Pictures/.AmiAlbumSafe", which is then looked up under each volume.
        int index = safeboxDirPath.indexOf(defaultStoragePath);

        if (index == 0) {
            index += defaultStoragePath.length();
            if (safeboxDirPath.charAt(index) == '/') {
                ++index;
            }
            String safeBoxPath = safeboxDirPath.substring(index);

            res = false;
            for (String volume : volumes) {
                File baseDir = new File(volume);
                if (new File(baseDir, safeBoxPath).exists()) {
                    res = true;
                    break;
                }
            }
        } else {
            // If the safe folder is not under primary storage, this is reported through an
            // assertion and the result is false.
            Assertions.assertTrue(false);
            res = false;
        }
        return res;
    }

    public static void showHelpDialog(Context context) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
        dialog.setPositiveButton(R.string.ok, null);
        dialog.setMessage(R.string.safe_help_msg);
        dialog.show();
    }
}
