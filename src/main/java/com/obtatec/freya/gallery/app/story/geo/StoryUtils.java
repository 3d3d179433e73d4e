/*
 * Static helpers for the story and gallery screens. They feed touch events to a GestureTracker,
 * and they copy a file into a folder under a name made unique by a "(n)" counter, then ask the
 * media scanner to index it. They also find storage roots through the StorageManager and derive
 * the hidden-folder bucket ids that HiddenBucketsTask inserts. The rest read or write small
 * preference values such as cover paths, unselected paths, auto-rotate and one-time flags.
 */
package com.obtatec.freya.gallery.app.story.geo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MotionEvent;

import com.obtatec.freya.gallery.R;
import com.obtatec.freya.gallery.core.app.AppComponents;
import com.obtatec.freya.gallery.core.data.CacheKey;
import com.obtatec.freya.gallery.core.util.Assertions;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StoryUtils {
   /**
    * Relative folder paths, each starting with a slash, that computeBucketIds appends to every
    * storage root; they are used only through the hash of the joined, lowercased path.
    */
   public static final String[] HIDDEN_FOLDERS = new String[]{"/tencent/MobileQQ/qbiz/html5/278/gamecenter.qq.com/gamecenter/img", "/tencent/MobileQQ/qbiz/html5/278/gamecenter.qq.com/gamecenter/img/gift", "/tencent/MobileQQ/qbiz/html5/278/gamecenter.qq.com/gamecenter/img/index", "/tencent/MobileQQ/qbiz/html5/278/gamecenter.qq.com/gamecenter/img/global", "/tencent/MobileQQ/qbiz/html5/278/gamecenter.qq.com/gamecenter/img/detail", "/tencent/MobileQQ/qbiz/html5/278/gamecenter.qq.com/gamecenter/img/detail/tuji-dialog", "/tencent/MobileQQ/qbiz/html5/278/gamecenter.qq.com/gamecenter/img/newgame-ad", "/tencent/MobileQQ/qbiz/html5/293/imgcache.gtimg.cn/club/themes/mobile/color_ring/img", "/tencent/MobileQQ/qbiz/html5/122/imgcache.gtimg.cn/club/themes/mobile/bubble/img", "/tencent/MobileQQ/qbiz/html5/102/imgcache.gtimg.cn/club/themes/mobile/bq/img", "/tencent/MobileQQ/qbiz/html5/233/imgcache.qq.com/ac/vasstyle/health/v2/img_package/component", "/tencent/MobileQQ/qbiz/html5/233/imgcache.qq.com/ac/vasstyle/health/v2/img_package/home", "/tencent/MobileQQ/qbiz/html5/128/pub.idqqimg.com/qqun/xiaoqu/mobile/img/person", "/tencent/MobileQQ/qbiz/html5/128/pub.idqqimg.com/qqun/xiaoqu/mobile/img/wsq", "/tencent/MobileQQ/qbiz/html5/128/pub.idqqimg.com/qqun/xiaoqu/mobile/img/temp-bar-icon", "/tencent/MobileQQ/qbiz/html5/128/pub.idqqimg.com/qqun/xiaoqu/mobile/img/index_find", "/tencent/MobileQQ/qbiz/html5/2186/buluo.qq.com/xylm/business/blxy/img", "/tencent/MobileQQ/qbiz/html5/2186/buluo.qq.com/xylm/business/personal_center/img", "/tencent/MobileQQ/qbiz/html5/2186/buluo.qq.com/xylm/business/website/img", "/tencent/MobileQQ/qbiz/html5/2186/buluo.qq.com/xylm/business/pay/img", "/tencent/MobileQQ/qbiz/html5/2146/s1.url.cn/qqun/qun/homework/features/img"};
   public static boolean shownFlag = false;
   /**
    * Relative to a storage root; this is the default result of getCameraFolderPath.
    */
   public static final String CAMERA_FOLDER = "/" + Environment.DIRECTORY_DCIM + "/Camera";
   /**
    * In-memory copy of the saved hide-folder flag, loaded and set by initHideFolder.
    */
   private static boolean hideFolderFlag = false;

   /**
    * Feeds one touch event into the tracker and returns its mode. The mode is 0 while the gesture
    * stays inside the slop, then 1 for mainly horizontal or 2 otherwise, and it stays fixed until
    * the next down event.
    */
   public static int handleGesture(GestureTracker tracker, MotionEvent ev) {
      float x = ev.getX();
      float y = ev.getY();
      switch(ev.getAction()) {
      case MotionEvent.ACTION_DOWN:
         // A down event resets the tracker and then falls through to the break, so it never
         // reaches the move branch.
         tracker.onDown(x, y);
      case MotionEvent.ACTION_UP:
      default:
         break;
      case MotionEvent.ACTION_MOVE:
         // onMove must run first so that resolveDirection measures the travel up to this event.
         tracker.onMove(x, y);
         tracker.resolveDirection();
      }

      return tracker.mode;
   }

   // Creates a file that does not exist yet by adding or incrementing a "(n)" counter before the extension
   private static File uniqueFile(File file, String baseFolder) {
      if(file.exists()) {
         String name = file.getName();
         int indDot = name.lastIndexOf(".");
         if(indDot == -1) {
            // A name without a dot takes its counter at its end: a becomes a(1), a(1) becomes a(2).
            indDot = name.length();
         }
         int indRB = name.lastIndexOf(")");
         int indLB = name.lastIndexOf("(");
         // A counter is recognised only when ")" comes right before the last dot (or ends a name
         // without one).
         if(indRB != -1 && indLB != -1 && indRB > indLB && indDot == indRB + 1) {
            // Counter case: if photo(2).jpg exists, the next try is photo(3).jpg, and the
            // recursion keeps counting until a name is free.
            String newName = name.substring(indLB + 1, indRB);
            Pattern pattern = Pattern.compile("[0-9]+");
            Matcher matcher = pattern.matcher(newName);
            long number;
            if(matcher.matches()) {
               number = (long)(Integer.parseInt(newName) + 1L);
               newName = number + "";
               newName = name.substring(0, indLB + 1) + newName + name.substring(indRB, name.length());
               file = new File(baseFolder + "/" + newName);
               file = uniqueFile(file, baseFolder);
            } else {
               // A bracket with no digits gets a new counter after it: photo(ab).jpg becomes
               // photo(ab)(1).jpg.
               number = 1L;
               newName = number + "";
               newName = name.substring(0, indRB + 1) + "(" + newName + ")" + name.substring(indDot, name.length());
               file = new File(baseFolder + "/" + newName);
               file = uniqueFile(file, baseFolder);
            }
         } else {
            // No counter yet: photo.jpg becomes photo(1).jpg.
            String i = 1 + "";
            String newName1 = name.substring(0, indDot) + "(" + i + ")" + name.substring(indDot, name.length());
            file = new File(baseFolder + "/" + newName1);
            file = uniqueFile(file, baseFolder);
         }
      } else {
         try {
            // Creating the empty file reserves the name before copyFileAndScan writes into it. An
            // IOException yields null, which the caller treats as failure.
            file.createNewFile();
         } catch (IOException e) {
            file = null;
         }
      }

      return file;
   }

   /**
    * Strips the folder and the last extension, so a/b.tar.gz gives b.tar. A path without a slash,
    * or one that is null or empty, is returned unchanged.
    */
   public static String fileBaseName(String path) {
      if(path != null && path.length() > 0) {
         int slashPos = path.lastIndexOf("/");
         if(slashPos != -1) {
            path = path.substring(slashPos + 1);

            int dotPos = path.lastIndexOf(".");
            if(dotPos != -1) {
               path = path.substring(0, dotPos);
            }
         }
      }

      return path;
   }

   /**
    * Stores a colon-separated list under the key that getUnselectedPaths splits; commit writes
    * synchronously before returning.
    */
   public static void setUnselectedPath(Context context, String path) {
      SharedPreferences sp = context.getSharedPreferences("story_path_file", Context.MODE_PRIVATE);
      Editor editor = sp.edit();
      editor.putString("story_unselected_path_key", path);
      editor.commit();
   }

   /**
    * Read back by isPhotoAutoRotate, which defaults to true when nothing is stored.
    */
   public static void setPhotoAutoRotate(Context context, boolean enable) {
      SharedPreferences sp = context.getSharedPreferences("photo_page_auto_rotate_file", Context.MODE_PRIVATE);
      Editor editor = sp.edit();
      editor.putBoolean("photo_page_auto_rotate_key", enable);
      editor.commit();
   }

   /**
    * Queues the hidden-folder insert only when the saved flag is false. The flag is saved as true
    * before the task is queued, so later calls and later launches skip it.
    */
   public static void initHideFolder(AppComponents comp) {
      Context context = comp.getAppContext();
      hideFolderFlag = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("hide_folder_flag_key", false);
      if(!hideFolderFlag) {
         hideFolderFlag = true;
         PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("hide_folder_flag_key", hideFolderFlag).commit();
         comp.getThreadPool().submit(new HiddenBucketsTask(context), null);
      }

   }

   /**
    * Adds every volume path the StorageManager reports, then always adds the primary external
    * storage path; the set keeps only one copy of a path reported both ways.
    */
   public static void collectStorageVolumes(HashSet result, Context context) {
      try {
         StorageManager storageManager = (StorageManager)context.getSystemService(Context.STORAGE_SERVICE);
         // getVolumePaths is looked up by reflection. If the lookup or the call throws, the error
         // is logged and only the external storage path is added.
         Method method = StorageManager.class.getDeclaredMethod("getVolumePaths", new Class[0]);
         String[] volumes = (String[])method.invoke(storageManager, new Object[0]);
         String[] list = volumes;
         int count = volumes.length;

         for(int i = 0; i < count; ++i) {
            String path = list[i];
            result.add(path);
         }
      } catch (Exception ex) {
         Log.e("StoryUtils", "", ex);
      }

      File externalStorage = Environment.getExternalStorageDirectory();
      if(externalStorage != null) {
         result.add(externalStorage.getPath());
      }

   }

   /**
    * Returns false without copying when the source already sits in the destination folder;
    * otherwise it delegates to copyFileAndScan.
    */
   public static boolean copyFileToFolder(Activity activity, String srcPath, String dstFolderPath, String suffix) {
      File srcFile = new File(srcPath);
      String parentPath = srcFile.getParent();
      // This is an exact string comparison, so the destination must be written the same way
      // getParent returns it, for example without a trailing slash.
      if(parentPath.equals(dstFolderPath)) {
         return false;
      } else {
         return copyFileAndScan(activity, srcPath, dstFolderPath, suffix);
      }
   }

   /**
    * Returns false only when both lists are null or empty, or when they have the same nonzero
    * length and every path equals the string form of some selected key. Every other case returns
    * true.
    */
   public static boolean matchesSelection(String[] paths, ArrayList selectedPaths) {
      boolean ret = true;
      if(paths != null && paths.length != 0) {
         if(selectedPaths != null && selectedPaths.size() != 0 && selectedPaths.size() == paths.length) {
            String[] list = paths;
            int count = paths.length;

            for(int i = 0; i < count; ++i) {
               String path = list[i];
               boolean exists = false;
               Iterator iterator = selectedPaths.iterator();

               while(iterator.hasNext()) {
                  // Selected entries must be CacheKey objects. Membership is checked in one
                  // direction only, so paths {a, a} against keys {a, b} also give false.
                  CacheKey key = (CacheKey)iterator.next();
                  if(path.equals(key.toString())) {
                     exists = true;
                     break;
                  }
               }

               if(!exists) {
                  ret = true;
                  break;
               }

               ret = false;
            }
         }
      } else {
         ret = selectedPaths != null && selectedPaths.size() != 0;
      }

      return ret;
   }

   /**
    * Unlike collectStorageVolumes, this falls back to the external storage path only when
    * reflection yields no volumes, and it can return an empty list.
    */
   private static ArrayList listStorageRoots(Context context) {
      ArrayList volumes = new ArrayList();

      try {
         StorageManager storageManager = (StorageManager)context.getSystemService(Context.STORAGE_SERVICE);
         Method method = StorageManager.class.getDeclaredMethod("getVolumePaths", new Class[0]);
         String[] paths = (String[])method.invoke(storageManager, new Object[0]);
         String[] list = paths;
         int count = paths.length;

         for(int i = 0; i < count; ++i) {
            String path = list[i];
            volumes.add(path);
         }
      } catch (Exception ex) {
         Log.e("StoryUtils", "", ex);
      }

      if(volumes.size() <= 0) {
         File externalStorage = Environment.getExternalStorageDirectory();
         if(externalStorage != null) {
            volumes.add(externalStorage.getPath());
         }
      }

      return volumes;
   }

   /**
    * Builds one id for each pair of storage root and hidden folder, root by root. For example, two
    * roots and the 21 folders give 42 ids.
    */
   public static int[] computeBucketIds(Context context) {
      ArrayList roots = listStorageRoots(context);
      String[] folders = HIDDEN_FOLDERS;
      int result[] = new int[roots.size() * folders.length];
      int k = 0;
      Iterator iterator = roots.iterator();

      while(iterator.hasNext()) {
         String root = (String)iterator.next();
         String[] list = folders;
         int count = folders.length;

         for(int i = 0; i < count; ++i) {
            String relPath = list[i];
            String absPath = root + relPath;
            // The id is the String hash of the lowercased absolute path, so paths that differ only
            // in case get the same id.
            result[k++] = absPath.toLowerCase().hashCode();
         }
      }

      return result;
   }

   /**
    * Returns a folder path relative to a storage root. A few devices, matched on Build.DEVICE
    * without regard to case, and one model, matched on Build.MODEL, get their own folder; every
    * other device gets CAMERA_FOLDER.
    */
   public static String getCameraFolderPath(Context context) {
      Resources res = context.getResources();
      return "htc".equalsIgnoreCase(Build.DEVICE)?"/" + Environment.DIRECTORY_DCIM + "/100MEDIA":("zte".equalsIgnoreCase(Build.DEVICE)?"/Photo":("mx3".equalsIgnoreCase(Build.DEVICE)?"/Camera":("vivo Xplay3S".equalsIgnoreCase(Build.MODEL)?"/" + res.getString(R.string.camera_folder_for_vivo_xplay3s):CAMERA_FOLDER)));
   }

   public static void setCoverPath(Context context, String path) {
      SharedPreferences sp = context.getSharedPreferences("story_path_file", Context.MODE_PRIVATE);
      Editor editor = sp.edit();
      editor.putString("story_cover_path_key", path);
      editor.commit();
   }

   public static void setHideFolderDialogShown(Context context, boolean isShown) {
      PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("already_pop_hide_folder_manager_dialog", isShown).commit();
   }

   /**
    * Copies srcPath into dstFolderPath, creating the folder if needed, and returns true only when
    * the whole copy finished. Only then is the media scanner asked to index the new file.
    */
   public static boolean copyFileAndScan(Activity activity, String srcPath, String dstFolderPath, String suffix) {
      boolean ret = false;
      File srcFile = new File(srcPath);
      File dstFolder = new File(dstFolderPath);
      if(dstFolder.exists() || dstFolder.mkdirs()) {
         // The suffix goes after the full source name, so a.jpg with suffix .bak becomes a.jpg.bak
         // before uniqueFile makes it unique.
         File dstFile = new File(dstFolderPath + "/" + srcFile.getName() + suffix);
         dstFile = uniqueFile(dstFile, dstFolderPath);
         if(dstFile != null) {
            FileInputStream in = null;
            FileOutputStream out = null;

            try {
               in = new FileInputStream(srcFile);
               out = new FileOutputStream(dstFile);
               byte[] buffer = new byte[1024];

               int len;
               // read returns -1 at end of file, which ends the loop.
               while((len = in.read(buffer)) > 0) {
                  out.write(buffer, 0, len);
               }

               ret = true;
            } catch (Throwable ignored) {
               ;
            } finally {
               Assertions.closeSilently(in);
               Assertions.closeSilently(out);
            }

            if(ret) {
               Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
               scanIntent.setData(Uri.fromFile(dstFile));
               activity.sendBroadcast(scanIntent);
            }
         }
      }

      return ret;
   }

   /**
    * Splits the stored cover list on colons. A missing value, or one of a single character, yields
    * null instead of an array.
    */
   public static String[] getCoverPaths(Context context) {
      String[] ret = null;
      SharedPreferences sp = context.getSharedPreferences("story_path_file", Context.MODE_PRIVATE);
      String paths = sp.getString("story_cover_path_key", "");
      if(paths.length() > 1) {
         ret = paths.split(":");
      }

      return ret;
   }

   /**
    * Same format and null rule as getCoverPaths, applied to the unselected list.
    */
   public static String[] getUnselectedPaths(Context context) {
      String[] ret = null;
      SharedPreferences sp = context.getSharedPreferences("story_path_file", Context.MODE_PRIVATE);
      String paths = sp.getString("story_unselected_path_key", "");
      if(paths.length() > 1) {
         ret = paths.split(":");
      }

      return ret;
   }

   public static boolean isPhotoAutoRotate(Context context) {
      SharedPreferences sp = context.getSharedPreferences("photo_page_auto_rotate_file", Context.MODE_PRIVATE);
      return sp.getBoolean("photo_page_auto_rotate_key", true);
   }

   /**
    * True until markPrivateAlbumTipShown stores false.
    */
   public static boolean shouldShowPrivateAlbumTip(Context context) {
      return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("private_album_enter_tip", true);
   }

   public static void markPrivateAlbumTipShown(Context context) {
      PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("private_album_enter_tip", false).commit();
   }

   /**
    * False until setHideFolderDialogShown stores true.
    */
   public static boolean isHideFolderDialogShown(Context context) {
      return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("already_pop_hide_folder_manager_dialog", false);
   }
}
