/*
 * Runs the home grid page. attach builds the grid, scrollbar, cover renderer, layout and title
 * windows, selection manager and action bar, and binds them all to one StoryDataCache over the
 * "/story/all" set. onEnter and onLeave start and stop the loader thread and switch both sliding
 * windows on and off; the active flag makes repeated calls do nothing. The helper listener classes
 * keep this controller and read its package-level fields directly. Item taps become handler
 * messages that open PhotoPage, and selection changes come back through onSelectionModeChange and
 * onSelectionChange to retitle the action bar.
 */
package com.obtatec.freya.gallery.app.home;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;

import com.obtatec.freya.gallery.R;
import com.obtatec.freya.gallery.app.story.data.DataLoader;
import com.obtatec.freya.gallery.app.story.data.StoryAlbumSet;
import com.obtatec.freya.gallery.app.story.data.StoryDataCache;
import com.obtatec.freya.gallery.app.story.window.SlidingWindowListener;
import com.obtatec.freya.gallery.app.story.window.StoryLayoutManager;
import com.obtatec.freya.gallery.app.story.window.StorySlidingWindow;
import com.obtatec.freya.gallery.app.story.window.StoryTitleController;
import com.obtatec.freya.gallery.app.story.window.StoryTitleSlidingWindow;
import com.obtatec.freya.gallery.app.story.window.TitleWindowListener;
import com.obtatec.freya.gallery.core.app.AbstractPage;
import com.obtatec.freya.gallery.core.app.AppComponents;
import com.obtatec.freya.gallery.core.app.ContentSource;
import com.obtatec.freya.gallery.core.app.GalleryActivity;
import com.obtatec.freya.gallery.core.app.GalleryAppImpl;
import com.obtatec.freya.gallery.core.app.StoryConfig;
import com.obtatec.freya.gallery.core.data.Album;
import com.obtatec.freya.gallery.core.data.CacheKey;
import com.obtatec.freya.gallery.core.data.MediaItem;
import com.obtatec.freya.gallery.core.gl.BitmapTexture;
import com.obtatec.freya.gallery.core.ui.ActionModeHelper;
import com.obtatec.freya.gallery.core.ui.ContentView;
import com.obtatec.freya.gallery.core.ui.GalleryHost;
import com.obtatec.freya.gallery.core.ui.GridViewConfig;
import com.obtatec.freya.gallery.core.ui.GroupListener;
import com.obtatec.freya.gallery.core.ui.ImageDecodeJob;
import com.obtatec.freya.gallery.core.ui.SelectionListener;
import com.obtatec.freya.gallery.core.data.BitmapPool;
import com.obtatec.freya.gallery.core.util.Assertions;
import com.obtatec.freya.gallery.core.util.IntentUtils;
import com.obtatec.freya.gallery.core.util.ThreadPool;

public final class HomeController implements HomePage, SelectionListener {
	GalleryActivity activity;
	protected GroupGridView pageView;

	protected GalleryHost selectionManager;
	protected ActionModeHelper actionBar;
	StoryLayoutManager storyLayoutManager;
	private StoryTitleController storyDetailController;
	private AbstractPage hostPage;
	GroupListener bottomView;
	boolean loading = true;	/* true while the media list is loading */
	/**
	 * HomeActionListener and HomeMessageHandler read this flag to drop taps and pending messages
	 * once the page has left.
	 */
	boolean active = false; /*记录Home module是否激活*/
	/**
	 * HomeVisibilityListener clears this when the first load ends.
	 */
	boolean firstRun = true;

	private ThreadPool threadPool;
	private ThemeLoadListener bitmapListener;

	/**
	 * Created with the controller, so getView works before attach; its onLayout positions pageView
	 * and bottomView, which are added in attach.
	 */
	private ContentView rootView = new HomeLayoutListener(this);

	/**
	 * Carries the codes HomeMessageHandler handles: 0 opens a tapped photo and 1 opens the theme
	 * loader's current item.
	 */
	Handler messageHandler;

	StoryDataCache mediaLoader;
	private Album mediaSet;
	CacheKey mediaSetPath;

	/**
	 * Null until attach assigns it, which is why HomeBitmapUpdater checks it before pushing
	 * bitmaps.
	 */
	PanoramaRenderer coverRenderer;

	/**
	 * While loading is true this returns the loading text. Otherwise it returns the plural count,
	 * so a count of 3 formats the quantity string chosen for 3 with the number 3.
	 */
	final String getSelectedCountText() {
		String iteratorText;
		if (loading) {
			// While the media list is still loading, show Loading...
			iteratorText = activity.getResources().getString(R.string.gn_selected_count_loading);
		} else {
			int count = selectionManager.getSelectedCount();
			String format = activity.getResources().getQuantityString(R.plurals.number_of_items_selected, count);
			iteratorText = String.format(format, count);
		}

		return iteratorText;
	}

	@Override
	public void onEnter() {
		// A second onEnter before onLeave does nothing, so a second loader thread is not started
		// over the first.
		if (!active) {
			active = true;
			ThemeBitmapLoader homeState = GalleryAppImpl.getInstance().getHomeState();
			// A pending reload sends message 4 at once and clears the flag. Otherwise message 4 is
			// scheduled 10000 ms later, and onLeave removes it if it has not yet run.
			if (homeState.reloadPending) {
				homeState.handler.sendEmptyMessage(4);
				homeState.reloadPending = false;
			} else {
				homeState.handler.sendEmptyMessageDelayed(4, 10000L);
			}

			// onLeave undoes these three steps: it stops the thread, drops the reference and
			// removes the change notifier.
			StoryDataCache loader = mediaLoader;
			loader.source.addContentListener(loader.changeNotifier);
			loader.loaderThread = new DataLoader(loader);
			loader.loaderThread.start();

			StorySlidingWindow slidingWindow = storyLayoutManager.slidingWindow;
			slidingWindow.isActive = true;
			// The window keeps its current bounds and is re-applied under the new isActive value.
			slidingWindow.setContentWindow(slidingWindow.contentStart, slidingWindow.contentEnd);

			StoryTitleSlidingWindow titleWindow = storyDetailController.titleWindow;
			// The first enter only records the fields and yesterday. Later enters move the old pair
			// into previousFields and previousYesterday, and call onFieldsChanged only when the fields
			// differ.
			if (titleWindow.fields == null) {
				titleWindow.fields = IntentUtils.currentFields();
				titleWindow.yesterday = IntentUtils.yesterdayFields();
			} else {
				// Keep the previous values when the current ones have changed.
				int[] fields = IntentUtils.currentFields();
				if (!IntentUtils.equalFields(fields, titleWindow.fields)) {
					titleWindow.previousFields = titleWindow.fields;
					titleWindow.previousYesterday = titleWindow.yesterday;
					titleWindow.fields = fields;
					titleWindow.yesterday = IntentUtils.yesterdayFields();
					titleWindow.onFieldsChanged();
				}
			}
			titleWindow.isActive = true;
			titleWindow.setContentWindow(titleWindow.contentStart, titleWindow.contentEnd);

			// Focus index -1 starts the page with no focused item.
			storyLayoutManager.setFocusIndex(-1);
			actionBar.resume();
		}
	}

	/**
	 * Builds the sprite for the photo-open animation. Under the UI handler lock it finds the item,
	 * its slot texture and its on-screen bounds, then submits an ImageDecodeJob to the thread pool
	 * and wraps the job in a TransitionHolder. It returns null if the page is inactive, the item
	 * is not loaded or the slot has no texture yet.
	 */
	final ContentSource createTransitionSprite(int index) {
		activity.uiHandler.lock();
		// The finally block releases the lock on each of the four returns, including the three
		// null ones.
		try {
			if (!active)
				return null;
			MediaItem item = mediaLoader.getItem(index);
			if (item == null)
				return null;
			BitmapTexture content = storyLayoutManager.slidingWindow.getSlot(index).texture;
			if (content == null)
				return null;
			Rect rect = pageView.getItemBounds(index, getSlotView());
			// target covers the whole content view, for example 0,0 to 1080,1920 for a full-screen
			// view, while rect holds the slot's bounds inside it.
			Rect target = new Rect(0, 0, getSlotView().getWidth(), getSlotView().getHeight());

			ImageDecodeJob frame = new ImageDecodeJob(activity, item, content, index, rect, target,
					((AppComponents) activity.getApplication()).getImageCacheService());
			threadPool.submit(frame, null);
			return new TransitionHolder(frame);
		} finally {
			activity.uiHandler.unlock();
		}
	}

	private ContentView getSlotView() {
		// The page's content view sits at 0,0 of the root, so bounds in it are screen bounds.
		return hostPage.getContentView();
	}

	@Override
	public void onSelectionModeChange(int mode) {
		// Mode 1 passes the action bar footer height to setColumns and starts action mode. Mode 2
		// finishes action mode and sets that value back to 0. Modes 3 and 4 retitle the action bar
		// with the count and redraw. Other values are ignored.
		switch (mode) {
		case 1:
			pageView.setColumns(activity.actionBar.getFooterHeight());
			actionBar.startActionMode(hostPage);
			break;
		case 2:
			actionBar.finishActionMode();
			pageView.setColumns(0);
			pageView.invalidate();
			break;
		case 3:
			onSelectionChange();
			pageView.invalidate();
			break;
		case 4:
			onSelectionChange();
			pageView.invalidate();
			break;
		default:
			break;
		}
	}

	@Override
	public void onPageSelected(int page) {
		pageView.dragIndex = page;
		pageView.invalidate();
	}

	@Override
	public void onScrollChanged(int scrollState, int index) {
		if (scrollState == 1) {
			pageView.ensureItemVisible(index);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// With a successful result, a confirm_result of 0 replays the encrypt action; a missing
		// extra reads as -1 and does nothing.
		case 10:
			if (resultCode == Activity.RESULT_OK && data != null) {
				int result = data.getIntExtra("confirm_result", -1);
				if (result == 0) {
					actionBar.performAction(R.id.action_encrypt);
				}
			}
			break;
		// Code 8 is the request code HomeMessageHandler uses to start PhotoPage. The returned
		// index-hint is scrolled into view, defaulting to item 0.
		case 8: {
			if (data != null) {
				int index = data.getIntExtra("return-index-hint", 0);
				pageView.ensureItemVisible(index);
			}
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Must run before onEnter, onLeave, onPause and the other callbacks, which use the objects
	 * built here without null checks.
	 */
	@Override
	public void attach(GalleryActivity context, AbstractPage page) {
		this.activity = context;
		this.hostPage = page;
		threadPool = activity.getThreadPool();

		bitmapListener = new HomeBitmapUpdater(this);
		// The bitmaps already displayed at this point are applied at the end of this method,
		// because earlier updates are dropped while coverRenderer is null.
		GalleryAppImpl.getInstance().getHomeState().addListener(bitmapListener);
		selectionManager = new GalleryHost(activity, false);
		selectionManager.listener = this;

		StoryConfig config = StoryConfig.getInstance(activity);
		GridViewConfig emptyView = new GridViewConfig(context);
		emptyView.settingClickListener = new AlbumSettingClickListener(this);

		// Create the grid view.
		pageView = new GroupGridView(context, selectionManager, emptyView);
		rootView.addComponent(pageView);

		storyLayoutManager = new StoryLayoutManager(context, pageView, selectionManager, config.getSlotGap());
		PanoramaRenderer coverGroup = new PanoramaRenderer(pageView);
		pageView.overlay = coverGroup;					// Set our header overlay.
		coverGroup.setViewSize(pageView.getWidth(), pageView.scrollLimit);

		// Create the scrollbar view.
		bottomView = new GroupListener(context);
		bottomView.slotView = pageView;
		rootView.addComponent(bottomView);
		pageView.listener = bottomView;

		this.coverRenderer = coverGroup;
		this.coverRenderer.animation = new HomeExitListener(this);
		pageView.itemDrawer = storyLayoutManager;
		if (pageView.itemDrawer != null) {
			storyLayoutManager.setViewSize(pageView.layout.slotWidth, pageView.layout.slotHeight);
		}
		pageView.setEnabled(true);

		storyDetailController = new StoryTitleController(context, pageView);
		pageView.headerDrawer = storyDetailController;
		pageView.selector = new HomeActionListener(this);
		actionBar = new HomeActionModeCallback(context, selectionManager, false);
		actionBar.menuListener = new HomeMenuListener(this);

		mediaSetPath = CacheKey.fromString("/story/all");
		// The loader below casts this set to StoryAlbumSet, so the path must resolve to that type;
		// a null set is only logged.
		mediaSet = activity.getDataManager().getMediaSet(mediaSetPath);
		if (mediaSet == null) {
			Assertions.warn("MediaSet is null. Path = %s", new Object[]{mediaSetPath});
		}
		selectionManager.setSourceMediaSet(mediaSet);

		// Create media list.
		mediaLoader = new StoryDataCache(activity, (StoryAlbumSet) mediaSet);
		mediaLoader.rangeListener = pageView;
		mediaLoader.loadingListener = new HomeVisibilityListener(this);

		// Bind the title window to the media list.
		StoryTitleController titleController = storyDetailController;
		StoryDataCache titleLoader = mediaLoader;
		// Any existing window first loses its listener so it stops reporting, then a new window
		// over mediaLoader replaces it. The sliding window below is rebound the same way.
		if (titleController.titleWindow != null) {
			titleController.titleWindow.listener = null;
			titleController.titleWindow = null;
		}
		if (titleLoader != null) {
			titleController.titleWindow = new StoryTitleSlidingWindow(titleController.activity, titleLoader);
			titleController.titleWindow.listener = new TitleWindowListener(titleController);
		}

		// Bind the sliding window to the media list.
		StoryLayoutManager layoutManager = storyLayoutManager;
		StoryDataCache slidingLoader = mediaLoader;
		if (layoutManager.slidingWindow != null) {
			layoutManager.slidingWindow.listener = null;
			layoutManager.slidingWindow = null;
		}
		if (slidingLoader != null) {
			layoutManager.slidingWindow = new StorySlidingWindow(layoutManager.activity, slidingLoader);
			layoutManager.slidingWindow.listener = new SlidingWindowListener(layoutManager);
		}

		messageHandler = new HomeMessageHandler(this, activity.uiHandler);
		Bitmap[] bitmapTexture = GalleryAppImpl.getInstance().getHomeState().displayedBitmaps;
		// Both bitmaps must exist; otherwise the cover waits for the next onBitmapsUpdated.
		if (bitmapTexture[0] != null && bitmapTexture[1] != null) {
			coverRenderer.setBitmaps(bitmapTexture[0], bitmapTexture[1]);
		}
	}

	@Override
	public void onPause() {
		// Unhooks this page from the loader, both windows, the action bar and the theme loader.
		if (mediaLoader != null) {
			mediaLoader.dataChangedListener = null;
			mediaLoader.loadingListener = null;
		}
		StorySlidingWindow slidingWindow = storyLayoutManager.slidingWindow;
		// The identity check clears the source's listener only when this window installed it,
		// leaving any other listener in place.
		if (slidingWindow.source.itemLoadedListener == slidingWindow.sourceListener) {
			slidingWindow.source.itemLoadedListener = null;
		}
		StoryTitleSlidingWindow titleWindow = storyDetailController.titleWindow;
		if (titleWindow.source.dataChangedListener == titleWindow.sourceListener) {
			titleWindow.source.dataChangedListener = null;
		}
		actionBar.destroy();
		GalleryAppImpl.getInstance().getHomeState().removeListener(bitmapListener);
	}

	@Override
	public void setCallback(ContentSource layerManager) {
		// For a TransitionHolder this cancels its decode job.
		layerManager.notifyDataChanged();
	}

	@Override
	public Rect getItemRect(int index) {
		// Scrolls first, so the bounds returned are those of a visible slot in content-view
		// coordinates.
		pageView.ensureItemVisible(index);
		return pageView.getItemBounds(index, getSlotView());
	}

	@Override
	public void onLeave() {
		if (active) {
			active = false;
			ThemeBitmapLoader bitmaps = GalleryAppImpl.getInstance().getHomeState();
			Handler handler = bitmaps.handler;
			// Removes message 4 if onEnter scheduled it and it has not run yet.
			handler.removeMessages(4);
			actionBar.pause();

			StoryDataCache loader = mediaLoader;
			// Stopping and dropping the thread here lets the next onEnter start a fresh
			// DataLoader.
			loader.loaderThread.stopLoading();
			loader.loaderThread = null;
			loader.source.removeContentListener(loader.changeNotifier);

			StorySlidingWindow slidingWindow = storyLayoutManager.slidingWindow;
			slidingWindow.isActive = false;
			slidingWindow.setContentWindow(slidingWindow.contentStart, slidingWindow.contentEnd);

			StoryTitleSlidingWindow titleWindow = storyDetailController.titleWindow;
			titleWindow.isActive = false;
			titleWindow.setContentWindow(titleWindow.contentStart, titleWindow.contentEnd);

			BitmapPool.clearAll();
		}
	}
	
	public HomeController(){}

	/**
	 * Toggles rather than selects each loaded item from first to last inclusive, so already
	 * selected items in the range become unselected. For example, first 2 and last 4 toggles items
	 * 2, 3 and 4. Unloaded indexes are skipped, and first greater than last only redraws. The
	 * result is always true.
	 */
	public final boolean selectRange(int first, int last) {
		for (int i = first; i <= last; i++) {
			MediaItem tile = mediaLoader.getItem(i);
			if (tile == null)
				continue;
			selectionManager.keepSelectionMode = true;
			selectionManager.toggle(tile.path);
		}
		pageView.invalidate();
		return true;
	}

	/**
	 * Toggles one item on a long press; an unloaded index changes nothing and skips the redraw.
	 */
	public final void boxSelect(int index) {
		MediaItem tile = mediaLoader.getItem(index);
		if (tile == null)
			return;
		selectionManager.keepSelectionMode = true;
		selectionManager.toggle(tile.path);
		pageView.invalidate();
	}

	@Override
	public boolean isTransitioning() {
		return selectionManager.inSelectionMode;
	}

	@Override
	public ContentView getView() {
		return rootView;
	}

	/**
	 * Returns true only when it had to leave selection mode, so a first call exits selection and a
	 * second call returns false.
	 */
	@Override
	public boolean hasContent() {
		if (selectionManager.inSelectionMode) {
			selectionManager.leaveSelectionMode();
			return true;
		}
		return false;
	}

	@Override
	public void onSelectionChange() {
		actionBar.setTitle(getSelectedCountText());
		actionBar.refresh();
	}

	/**
	 * Posts message 1, which opens PhotoPage for the theme loader's current item, only while the
	 * page is active and not selecting.
	 */
	public final void requestRefresh() {
		if (active && !selectionManager.inSelectionMode)
			messageHandler.sendEmptyMessage(1);
	}
}
