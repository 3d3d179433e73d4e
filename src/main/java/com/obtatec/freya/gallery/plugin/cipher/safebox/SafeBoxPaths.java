/*
 * Fixes the safe box's layout on disk: a hidden folder under the public Pictures directory,
 * holding the media subfolder si, the database im.db and two marker files that prepareDirs
 * creates. toDisplayPath calls StorageManager.getVolumeList and StorageVolume.getPath and
 * getDescription through reflection, to swap a volume's root path for its description.
 */
package com.obtatec.freya.gallery.plugin.cipher.safebox;

import android.content.Context;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.util.Log;

import java.io.File;
import java.lang.reflect.Method;

/**
 * 保险箱使用的文件路径
 *
 */
public final class SafeBoxPaths {
    public static final File PICTURES_DIR = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
    /**
     * File treats the leading slash as a child name, so a Pictures folder at
     * /storage/sdcard0/Pictures gives /storage/sdcard0/Pictures/.AmiAlbumSafe.
     */
    public static final File SAFE_DIR = new File(PICTURES_DIR, "/.AmiAlbumSafe");

    /*保险箱备份时，备份整个文件夹*/
    public static final File BACKUP_NOTICE = new File(SAFE_DIR, "_备份时请备份整个文件夹_Do_Backup_All_Files");

    public static final File NO_DELETE_MARK = new File(SAFE_DIR, "_请勿删除_Do_Not_Delete");

    public static final File FILES_DIR = new File(SAFE_DIR, "/si");
    public static final File DB_FILE = new File(SAFE_DIR, "/im.db");

    /**
     * 利用反射，以卷的描述名称替换原路径的卷路径
     *
     * @param context 上下文
     * @param path    指定卷上的文件路径
     * @return 替换了卷名称的路径
     */
    public static String toDisplayPath(Context context, String path) {
        // For example, path "/storage/sdcard1/Pictures/a.jpg" on a volume "/storage/sdcard1"
        // becomes that volume's description followed by "/Pictures/a.jpg".
        StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        if (sm == null) return path;

        try {
            Class StorageVolume = Class.forName("android.os.storage.StorageVolume");

            Method getVolumeList = StorageManager.class.getDeclaredMethod("getVolumeList");
            Object volumes[] = (Object[]) getVolumeList.invoke(sm);
            if (volumes != null) {
                int length = volumes.length;

                Method getPath = StorageVolume.getDeclaredMethod("getPath");
                for (int i = 0; i < length; i++) {
                    String item_path = (String) getPath.invoke(volumes[i]);
                    // The first volume in list order whose path is a prefix of path wins.
                    if (path.startsWith(item_path)) {
                        Method getDescription = StorageVolume.getDeclaredMethod("getDescription", Context.class);
                        return (String) getDescription.invoke(volumes[i], context) + path.substring(item_path.length(), path.length());
                    }
                }
            }
        } catch (Exception e) {
            // Any reflection failure is logged, and the path is then returned unchanged, as it
            // also is when no volume matches.
            Log.d("FilePathHelper", "customName fail", e);
        }

        return path;
    }
}
