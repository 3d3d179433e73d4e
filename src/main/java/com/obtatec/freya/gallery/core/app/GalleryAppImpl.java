/*
 * Serves as the process-wide application object and builds each shared service on first request,
 * then returns that same object on later calls. onCreate stores the static instance and prepares
 * the helper classes. The data manager, thread pool, task pool and home-state loader are created
 * under the instance monitor, while the two image caches use a separate lock object.
 */
package com.obtatec.freya.gallery.core.app;

import android.app.Application;
import android.content.Context;
import android.os.AsyncTask;

import com.obtatec.freya.gallery.app.home.ThemeBitmapLoader;
import com.obtatec.freya.gallery.app.story.data.CoverAlbumSet;
import com.obtatec.freya.gallery.app.story.data.StoryAlbumSet2;
import com.obtatec.freya.gallery.app.story.geo.ReverseGeocoder;
import com.obtatec.freya.gallery.app.story.geo.StoryUtils;
import com.obtatec.freya.gallery.app.trash.media.TrashRouter;
import com.obtatec.freya.gallery.core.data.ImageCacheService;
import com.obtatec.freya.gallery.core.h.PluginProvider;
import com.obtatec.freya.gallery.core.h.PluginRegistry;
import com.obtatec.freya.gallery.core.data.StateLock;
import com.obtatec.freya.gallery.core.util.ActionStrings;
import com.obtatec.freya.gallery.core.util.IntentUtils;
import com.obtatec.freya.gallery.core.util.TaskPool;
import com.obtatec.freya.gallery.core.util.ThreadPool;

/**
 * The Application: the app-wide services, each made on first use.
 */
public class GalleryAppImpl extends Application implements AppComponents {

    /**
     * Assigned only in onCreate, so it stays null until the platform has created and started the
     * application.
     */
    private static GalleryAppImpl instance;

    private ThreadPool threadPool;

    private TaskPool taskPool;

    private StateLock dataManager;

    private ImageCacheService imageCache;
    
	private ImageCacheService safeImageCache;

    private ThemeBitmapLoader homeState;

    /**
     * Guards only the two image caches. The synchronized getters use the instance monitor, so
     * cache access does not wait on those getters.
     */
    private Object lock = new Object();

    /**
     * Returns null if called before onCreate has run.
     */
    public static GalleryAppImpl getInstance() {
        return instance;
    }

    @Override
    public final synchronized StateLock getDataManager() {
        // The null check and the construction both happen under the monitor, so concurrent first
        // callers get one shared data manager rather than each building their own.
        if (this.dataManager == null) {
            this.dataManager = new StateLock(this);
            // initialize() runs while holding the monitor, so other synchronized getters block
            // until it returns.
            this.dataManager.initialize();
            // Sources are added only after initialize has returned.
            this.dataManager.addSource(new StoryAlbumSet2(this));
            this.dataManager.addSource(new CoverAlbumSet(this));
            // Each plug-in's media sources (the safe box's "/safebox/...") join the data manager.
            if (PluginRegistry.instance == null) {
                // Creates the shared registry when none exists yet, so the loop below always has a
                // registry to read.
                PluginRegistry.instance = new PluginRegistry();
            }
            for (Object plugin : PluginRegistry.instance.plugins) {
                this.dataManager.addSources(((PluginProvider) plugin).provide(this));
            }
            // The trash source is added after every plug-in source.
            this.dataManager.addSource(new TrashRouter(this));
        }
        return this.dataManager;
    }

    @Override
    public final ImageCacheService getImageCacheService() {
        ImageCacheService cache;

        // Checking and creating inside the block stops two threads from each building a cache;
        // because both cache getters share this lock, creating one cache makes the other getter
        // wait.
        synchronized (lock) {
            if (this.imageCache == null) {
                this.imageCache = new ImageCacheService(this);
            }
            cache = this.imageCache;
        }

        return cache;
    }

	@Override
	public final ImageCacheService getSafeImageCacheService() {
		synchronized (lock) {
			if (this.safeImageCache == null) {
				// Built as a separate cache instance named "safeimgcache", so its entries are kept
				// apart from the default cache.
				this.safeImageCache = new ImageCacheService(this, "safeimgcache");
			}
			return this.safeImageCache;
		}
	}

    @Override
    public final synchronized ThreadPool getThreadPool() {
        if (this.threadPool == null) {
            this.threadPool = new ThreadPool();
        }
        return this.threadPool;
    }

    public final synchronized TaskPool getTaskPool() {
        if (this.taskPool == null) {
            this.taskPool = new TaskPool();
        }
        return this.taskPool;
    }

    @Override
    public final synchronized ThemeBitmapLoader getHomeState() {
        if (this.homeState == null) {
            this.homeState = new ThemeBitmapLoader(this);
        }
        return this.homeState;
    }

    @Override
    public final Context getAppContext() {
        return this;
    }

    @Override
	public void onCreate() {
		super.onCreate();
		// Set before any initializer runs.
		instance = this;

		// Ensure the main thread will have been loaded the
		// AsyncTask's handler.
		try {
			Class.forName(AsyncTask.class.getName());
		} catch (ClassNotFoundException e) {
			// Ignored
		}

		// Both utilities receive the application context after the instance field is set, so any
		// code they run can already use getInstance.
		IntentUtils.init(this);
		ActionStrings.init(this);

		StoryUtils.initHideFolder(this);
		ReverseGeocoder.initialize(this);
	}
}
