/*
 * Storage checks over a set of media keys. One check asks whether the data partition keeps a 2 GiB
 * reserve after the items' size is added. The other asks whether the items alone exceed 1 GiB. The
 * single-key methods wrap the key in a one-element list and defer to the list forms, and all sizes
 * come from totalSize.
 */
package com.obtatec.freya.gallery.app.trash.util;

import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import com.obtatec.freya.gallery.core.app.GalleryAppImpl;
import com.obtatec.freya.gallery.core.data.CacheKey;
import com.obtatec.freya.gallery.core.data.Folder;
import com.obtatec.freya.gallery.core.data.PhotoItem;
import com.obtatec.freya.gallery.core.data.StateLock;

import java.util.ArrayList;

public final class TrashStorage {
	private static long threshold1Gb;
	private static long threshold2Gb;
	static {
		// 1073741824 is 2^30 bytes (1 GiB); threshold2Gb is twice that.
		threshold1Gb = 1073741824L;
		threshold2Gb = 2147483648L;
	}

	public static boolean hasSpaceFor(CacheKey photoItemCacheKey) {
		final ArrayList<CacheKey> photoItemCacheKeys = new ArrayList<CacheKey>(
				1);
		photoItemCacheKeys.add(photoItemCacheKey);
		return hasSpaceForAll(photoItemCacheKeys);
	}

	public static boolean hasSpaceForAll(ArrayList<CacheKey> fileList) {
		final StatFs statFs = new StatFs(Environment.getDataDirectory()
				.getPath());
		long availableBlocks = 0;
		long blockSize = 0;
		// getBlockSizeLong and getAvailableBlocksLong exist only from API 18, so older releases
		// fall back to the int getters.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			blockSize = statFs.getBlockSizeLong();
			availableBlocks = statFs.getAvailableBlocksLong();
		} else {
			blockSize = statFs.getBlockSize();
			availableBlocks = statFs.getAvailableBlocks();
		}
		long freeStorage = blockSize * availableBlocks;

		long waterMark = threshold2Gb;
		long itemSize = totalSize(fileList);

		// For example, 0.5 GiB of items with 3 GiB free gives 0.5 + 2 = 2.5 <= 3, so the result is
		// true; with 2.4 GiB free it is false.
		return itemSize + waterMark <= freeStorage;
	}

	/**
	 * 判断是否超过上限， 1G 1GB
	 */
	public static boolean exceedsLimit(CacheKey photoItemCacheKey) {
		final ArrayList<CacheKey> photoItemCacheKeys = new ArrayList<CacheKey>(
				1);
		photoItemCacheKeys.add(photoItemCacheKey);
		return exceedsLimitAll(photoItemCacheKeys);
	}

	public static boolean exceedsLimitAll(ArrayList<CacheKey> photoItemCacheKeys) {
		return totalSize(photoItemCacheKeys) > threshold1Gb;
	}

	private static long totalSize(ArrayList<CacheKey> cacheKeys) {
		long size = 0;
		if (cacheKeys != null) {
			final StateLock dataManager = GalleryAppImpl.getInstance().getDataManager();
			for (CacheKey key : cacheKeys) {
				final PhotoItem object = dataManager.getMediaObject(key);
				// Only keys resolving to a Folder contribute, through its fileSize. Other types
				// and keys that resolve to null add nothing, and a null list sums to 0.
				if (object instanceof Folder) {
					size += ((Folder) object).fileSize;
				}
			}
		}

		return size;
	}

}
