package com.mimevio.core.app;

import android.app.Application;
import android.content.Context;
import android.os.AsyncTask;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;

import com.mimevio.app.story.util.StoryInitializer;
import com.mimevio.core.util.AppInitializer;
import com.mimevio.core.util.LocalStore;
import com.obtatec.freya.gallery.core.util.ThreadPool;
import com.mimevio.core.data.DataManager;
import com.mimevio.core.data.DownloadCache;
import com.mimevio.core.data.MemoryCache;
import com.mimevio.core.log.LogConfig;

import java.io.File;

public class GalleryAppImpl extends Application implements AppComponents {

    private ThreadPool taskPool;

    private DataManager dataManager;

    private MemoryCache memoryCache;
    
	private MemoryCache safeImageCache;

    private DownloadCache downloadCache;

    private LocalStore localStore;

    /**
     * Guards only the two memory caches. The synchronized getters use the instance monitor, so
     * cache access does not wait on those getters.
     */
    private Object lock = new Object();

    private Looper taskLooper;
    
    ComponentHolder componentHolder;

    @Override
    public final synchronized DataManager getDataManager() {
        if (this.dataManager == null) {
            this.dataManager = new DataManager(this);
            // initialize() runs while holding the monitor, so other synchronized getters block
            // until it returns.
            this.dataManager.initialize();
        }
        return this.dataManager;
    }

    @Override
    public final MemoryCache getMemoryCache() {
        MemoryCache cache;

        synchronized (lock) {
            if (this.memoryCache == null) {
                this.memoryCache = new MemoryCache(this);
            }
            cache = this.memoryCache;
        }

        return cache;
    }

	@Override
	public final MemoryCache getSafeImageCache() {
		synchronized (lock) {
			if (this.safeImageCache == null) {
				this.safeImageCache = new MemoryCache(this, "safeimgcache");
			}
			return this.safeImageCache;
		}
	}

    @Override
    public final synchronized DownloadCache getDownloadCache() {
        if (this.downloadCache == null) {
            File file = new File(this.getExternalCacheDir(), "download");

            if (!file.isDirectory()) {
                file.mkdirs();
            }

            // Checked again after mkdirs, whose result is ignored. A cache is never built without
            // a usable directory.
            if (!file.isDirectory()) {
                throw new RuntimeException("fail to create: " + file.getAbsolutePath());
            }

            this.downloadCache = new DownloadCache(this, file);
        }

        return this.downloadCache;
    }

    @Override
    public final synchronized ThreadPool getTaskPool() {
        if (this.taskPool == null) {
            this.taskPool = new ThreadPool();
        }
        return this.taskPool;
    }

    @Override
    public final Context getAppContext() {
        return this;
    }

    public final synchronized LocalStore getLocalStore() {
        if (this.localStore == null) {
            this.localStore = new LocalStore();
        }
        return this.localStore;
    }

    @Override
	public void onCreate() {
		super.onCreate();
		// Created before any initializer runs.
		componentHolder = new ComponentHolder(this);

		// Ensure the main thread will have been loaded the
		// AsyncTask's handler.
		try {
			Class.forName(AsyncTask.class.getName());
		} catch (ClassNotFoundException e) {
			// Ignored
		}

		AppInitializer.initialize(this);

		LogConfig.configure();

		StoryInitializer.initialize(this);

		// Background-priority thread whose looper runs the app's tasks.
		if (taskLooper == null) {
			HandlerThread thread = new HandlerThread("youju-task",
					Process.THREAD_PRIORITY_BACKGROUND);
			thread.start();
			// getLooper waits until the started thread has prepared its looper, so start() must
			// come first.
			taskLooper = thread.getLooper();
		}
		// The looper must exist before this call, and start() runs only after both initialize
		// calls.
		AppInitializer.initialize(taskLooper);

		AppInitializer.start(this);
	}
}
