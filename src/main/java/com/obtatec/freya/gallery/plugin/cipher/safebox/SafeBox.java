/*
 * Keeps the safe box's key and password in the database and launches its screens. saveKey stores
 * the key in a new row 1 together with a random check blob, and updateKey rewrites it. hasKey
 * loads the key once through loadKey, which decrypts the s1 blob with DEFAULT_KEY, and caches both
 * the key and whether one exists. The password answer is encrypted with DEFAULT_KEY and
 * hex-encoded before savePasswordPair stores it beside the question, and verifyPassword repeats
 * that encoding to compare. Each database access opens a new LockDatabase under LockDatabase.LOCK
 * and closes it in a finally block.
 */
package com.obtatec.freya.gallery.plugin.cipher.safebox;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.util.Log;

import com.obtatec.freya.gallery.core.util.Assertions;
import com.obtatec.freya.gallery.plugin.cipher.app.ConfirmSafePwdActivity;
import com.obtatec.freya.gallery.plugin.cipher.app.SafeBoxActivity;
import com.obtatec.freya.gallery.plugin.cipher.app.SetSafePwdActivity;
import com.obtatec.freya.gallery.plugin.cipher.crypto.ByteCipher;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.util.Arrays;

/**
 * 保险箱相关业务逻辑
 *
 */
public final class SafeBox {

    /**
     * One array passed to ByteCipher both to encrypt and to decrypt the stored key blob, and to
     * encrypt the password answer.
     */
    public static final byte[] DEFAULT_KEY = "SAFE_BOX_KEY_PLACEHOLDER".getBytes();

    /**
     * Key held in memory, set by saveKey, updateKey and a successful hasKey; getKey returns null
     * until one of these has run.
     */
    private static byte[] key = null;

    /**
     * Set by the first hasKey call, after which answers come from keyPresent without another
     * query.
     */
    private static boolean keyLoaded = false;

    /**
     * Meaningful only once keyLoaded is set or saveKey has run.
     */
    private static boolean keyPresent = false;

    /**
     * 校验密码是否正确
     *
     * @param verfyPwd  需要验证的密码
     * @param shouldPwd 正确的密码
     * @return 是否一致
     */
    public static boolean verifyPassword(String verfyPwd, String shouldPwd) {
        // Encodes the candidate exactly as savePasswordPair does: UTF-8 bytes, ByteCipher.encrypt
        // with DEFAULT_KEY, then hex. shouldPwd must therefore be the stored p1 string, not the
        // plain answer.
        byte data[] = verfyPwd.getBytes(Charset.forName("UTF-8"));
        ByteCipher.encrypt(data, DEFAULT_KEY);
        verfyPwd = CipherManager.toHex(data);
        return shouldPwd.equals(verfyPwd);
    }

    /**
     * Returns true if the file already exists or was just created, and false if creation fails or
     * throws; the IOException is logged.
     */
    private static boolean ensureFile(File file) {
        if (!file.exists()) {
            try {
                return file.createNewFile();
            } catch (IOException e) {
                Log.w("SafeBox", e);
                return false;
            }
        }
        return true;
    }

    /**
     * 保存密码问题和答案
     *
     * @param question 密码问题
     * @param password 密码答案
     */
    public static void savePasswordPair(String question, String password) {
        // Only the hex string of the encrypted answer reaches p1, while the question goes into p2
        // unchanged.
        byte[] data = password.getBytes(Charset.forName("UTF-8"));
        ByteCipher.encrypt(data, DEFAULT_KEY);
        password = CipherManager.toHex(data);

        ContentValues values = new ContentValues();
        values.put("p2", question);
        values.put("p1", password);

        synchronized (LockDatabase.LOCK) {
            LockDatabase sql = new LockDatabase(SafeBoxPaths.DB_FILE);
            try {
                // Writes row 1 only, so nothing is stored if saveKey has not yet created that row.
                sql.updateFirst(values);
            } finally {
                CipherManager.closeDatabase(sql);
            }
        }
    }

    /**
     * 初始化密钥存储
     *
     * @param src 密钥
     */
    public static void saveKey(byte[] src) {
        // The copy is taken before src goes to ByteCipher.encrypt, so the cached key keeps the
        // bytes as passed in; the caller's own array is what gets encrypted and stored.
        key = Arrays.copyOf(src, src.length);
        ByteCipher.encrypt(src, DEFAULT_KEY);

        ContentValues values = new ContentValues();
        values.put("s1", src);

        // f1 receives 128 new random bytes, which LockDatabase.getCheckBlob reads back later.
        SecureRandom random = new SecureRandom();
        byte[] res1 = new byte[128];
        random.nextBytes(res1);
        values.put("f1", res1);

        boolean res;
        synchronized (LockDatabase.LOCK) {
            LockDatabase sql = new LockDatabase(SafeBoxPaths.DB_FILE);
            try {
                // insert returns the new row id, not a row count, so res is true only when this
                // row received _id 1, the row that every key and password lookup addresses. On an
                // empty table SQLite assigns 1.
                long rows = sql.insert(values);
                res = (rows == 1);
            } finally {
                CipherManager.closeDatabase(sql);
            }
        }
        Assertions.assertTrue(res);
        // Changes only keyPresent; keyLoaded stays as it was.
        keyPresent = true;
    }

    /**
     * 是否已设置过保险箱密码
     *
     * @return true :密码已设置; false:未设置
     */
    public static boolean isPasswordSet() {
        // The time from opening to closing the database is logged at debug level under the tag
        // "time".
        long t0 = System.currentTimeMillis();
        synchronized (LockDatabase.LOCK) {
            LockDatabase database = new LockDatabase(SafeBoxPaths.DB_FILE);
            try {
                // A password counts as set only when row 1 has both a non-empty question and a
                // non-empty answer. Exceptions are logged and give false.
                return database.getPassword() != null;
            } catch (Exception ex) {
                Log.w("SafeBox", ex);
            } finally {
                CipherManager.closeDatabase(database);
                long t1 = System.currentTimeMillis();
                Log.d("time", "t = " + (t1 - t0));
            }
            return false;
        }
    }

    /**
     * 获取密码问题和密码答案
     *
     * @return 密码答案,null 未设置
     */
    public static SafePassword getPasswordPair() {
        long t0 = System.currentTimeMillis();
        synchronized (LockDatabase.LOCK) {
            LockDatabase database = new LockDatabase(SafeBoxPaths.DB_FILE);
            try {
                // Returns null when no password is set or the read fails.
                return database.getPassword();
            } catch (Exception ex) {
                Log.w("SafeBox", ex);
            } finally {
                CipherManager.closeDatabase(database);
                long t1 = System.currentTimeMillis();
                Log.d("time", "t = " + (t1 - t0));
            }
            return null;
        }
    }

    /**
     * 获取密钥
     *
     * @return 密钥
     */
    public static byte[] getKey() {
        return key;
    }

    /**
     * 跳转到设置密码界面
     *
     * @param activity 调用者页面
     * @return 是否跳转成功
     */
    public static boolean startSetPassword(Activity activity) {
        try {
            Intent intent = new Intent(activity, SetSafePwdActivity.class);
            activity.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            Log.w("SafeBox", "error", e);
        }
        return false;
    }

    /**
     * 跳转到设置密码界面,带回调
     *
     * @param activity 调用者页面
     * @return 是否跳转成功
     */
    public static boolean startSetPasswordForResult(Activity activity) {
        try {
            Intent intent = new Intent(activity, SetSafePwdActivity.class);
            // Request code 10 marks this launch in the caller's onActivityResult;
            // startConfirmPassword uses 11.
            activity.startActivityForResult(intent, 10);
            return true;
        } catch (ActivityNotFoundException e) {
            Log.w("SafeBox", "error", e);
        }
        return false;
    }

    /**
     * 跳转到确认密码页
     *
     * @param activity 调用页面
     * @return 是否跳转成功
     */
    public static boolean startConfirmPassword(Activity activity) {
        try {
            Intent intent = new Intent(activity, ConfirmSafePwdActivity.class);
            activity.startActivityForResult(intent, 11);
            return true;
        } catch (ActivityNotFoundException e) {
            Log.w("SafeBox", "error", e);
        }
        return false;
    }

    /**
     * 进入保险箱界面
     *
     * @param activity 调用者页面
     */
    public static void startSafeBox(Activity activity) {
        Intent intent = new Intent(activity, SafeBoxActivity.class);
        // With CLEAR_TOP, an existing SafeBoxActivity in the task is brought forward and the
        // activities above it are closed, instead of a second copy being stacked.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    public static void updateKey(byte[] src) {
        // Skips the write when src equals the cached key. Arrays.equals is false when key is null
        // and src is not, so the write happens in that case.
        if (!Arrays.equals(key, src)) {
            key = Arrays.copyOf(src, src.length);
            ByteCipher.encrypt(src, DEFAULT_KEY);
            ContentValues values = new ContentValues();
            values.put("s1", src);
            synchronized (LockDatabase.LOCK) {
                LockDatabase sql = new LockDatabase(SafeBoxPaths.DB_FILE);
                try {
                    sql.updateFirst(values);
                } finally {
                    CipherManager.closeDatabase(sql);
                }
            }
        }
    }

    public static boolean hasKey() {
        // After the first call, the answer comes from keyPresent, which afterwards only saveKey
        // changes.
        if (keyLoaded) {
            return keyPresent;
        }

        // Set before loading, so a load that yields no key is cached as well.
        keyLoaded = true;
        byte blob[] = loadKey();
        if (blob == null) {
            keyPresent = false;
            return false;
        } else {
            keyPresent = true;
            key = blob;
            return true;
        }
    }

    /**
     * Reads s1 under the lock and returns null on any exception after logging it. Decryption
     * happens outside the lock, after the database is closed.
     */
    private static byte[] loadKey() {
        byte[] blob = null;
        synchronized (LockDatabase.LOCK) {
            LockDatabase sql = new LockDatabase(SafeBoxPaths.DB_FILE);
            try {
                blob = sql.getKeyBlob();
            } catch (Exception ex) {
                Log.w("SafeBox", ex);
                blob = null;
            } finally {
                CipherManager.closeDatabase(sql);
            }
        }
        if (blob != null) {
            // Decrypts the whole blob with DEFAULT_KEY, the key saveKey and updateKey used before
            // storing it.
            ByteCipher.decrypt(blob, 0, blob.length, DEFAULT_KEY);
        }
        return blob;
    }

    /**
     * 创建保险箱功能需要的文件夹和文件
     *
     * @return 是否成功
     */
    public static boolean prepareDirs() {
        // Each step runs only if the previous one succeeded, and && stops at the first marker file
        // that cannot be created, so false does not tell which step failed.
        boolean result = true;
        File file = SafeBoxPaths.SAFE_DIR;
        if (!file.exists()) {
            result = file.mkdirs();
        }

        if (result) {
            file = SafeBoxPaths.FILES_DIR;
            if (!file.exists()) {
                result = file.mkdirs();
            }
        }

        if (result) {
            result = ensureFile(SafeBoxPaths.NO_DELETE_MARK) && ensureFile(SafeBoxPaths.BACKUP_NOTICE);
        }

        return result;
    }
}
