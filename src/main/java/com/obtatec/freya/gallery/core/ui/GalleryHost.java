package com.obtatec.freya.gallery.core.ui;

import com.obtatec.freya.gallery.core.app.GalleryActivity;
import com.obtatec.freya.gallery.core.data.Album;
import com.obtatec.freya.gallery.core.data.CacheKey;
import com.obtatec.freya.gallery.core.data.PhotoItem;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Selection of one page over its source album: the paths of the selected items (or albums, for a
 * page showing a set of albums), and whether selection mode is on. After "select all" the set
 * holds the exceptions instead (inverseSelection). The listener hears of mode changes (1 entered,
 * 2 left, 3 all selected, 4 none selected) and of each selection change.
 * Used on the UI thread; the collect and getSelected methods may also run on a worker thread.
 */
public class GalleryHost {
    private static final int BATCH = 500;

    /** Leave selection mode when the last item is unselected. */
    public boolean autoLeaveSelectionMode = true;
    public boolean inSelectionMode;
    /** The source's entries are albums, selected as a whole. */
    public boolean inSetMode;
    /** The selected paths are the ones NOT selected (after select all). */
    public boolean inverseSelection;
    /**
     * Set before a long-press or range toggle: that toggle keeps selection mode even when it
     * leaves nothing selected. Cleared by the toggle.
     */
    public boolean keepSelectionMode;
    public SelectionListener listener;

    private final GalleryActivity activity;
    private final HashSet<CacheKey> clickedSet = new HashSet<CacheKey>();
    private Album sourceMediaSet;
    /** Entries of the source, -1 until counted. */
    private int total = -1;

    public GalleryHost(GalleryActivity activity, boolean isAlbumSet) {
        this.activity = activity;
        this.inSetMode = isAlbumSet;
    }

    public void setSourceMediaSet(Album set) {
        sourceMediaSet = set;
        total = -1;
    }

    private int getTotalCount() {
        if (sourceMediaSet == null) {
            return -1;
        }
        if (total < 0) {
            total = sourceMediaSet.getMediaItemCount();
        }
        return total;
    }

    public int getSelectedCount() {
        int count;
        synchronized (clickedSet) {
            count = clickedSet.size();
        }
        if (inverseSelection) {
            return Math.max(0, getTotalCount() - count);
        }
        return count;
    }

    public boolean isAllSelected() {
        if (inverseSelection) {
            synchronized (clickedSet) {
                return clickedSet.isEmpty();
            }
        }
        int all = getTotalCount();
        return all > 0 && getSelectedCount() == all;
    }

    public boolean isItemSelected(CacheKey path) {
        synchronized (clickedSet) {
            return inverseSelection ^ clickedSet.contains(path);
        }
    }

    private void enterSelectionMode() {
        if (inSelectionMode) {
            return;
        }
        inSelectionMode = true;
        if (listener != null) {
            listener.onSelectionModeChange(1);
        }
    }

    public void leaveSelectionMode() {
        if (!inSelectionMode) {
            return;
        }
        inSelectionMode = false;
        inverseSelection = false;
        synchronized (clickedSet) {
            clickedSet.clear();
        }
        if (listener != null) {
            listener.onSelectionModeChange(2);
        }
    }

    /** Selects every entry of the source (and enters selection mode). */
    public void selectAll() {
        inverseSelection = true;
        synchronized (clickedSet) {
            clickedSet.clear();
        }
        total = -1;
        enterSelectionMode();
        if (listener != null) {
            listener.onSelectionModeChange(3);
        }
    }

    /** Unselects everything; selection mode stays as it is. */
    public void clearSelection() {
        inverseSelection = false;
        synchronized (clickedSet) {
            clickedSet.clear();
        }
        if (listener != null) {
            listener.onSelectionModeChange(4);
        }
    }

    /**
     * Selects the path if it is not, else unselects it; enters selection mode. Selecting the last
     * unselected entry turns into select all; unselecting the last one leaves selection mode
     * (unless autoLeaveSelectionMode is off or keepSelectionMode was set for this toggle).
     */
    public void toggle(CacheKey path) {
        synchronized (clickedSet) {
            if (!clickedSet.remove(path)) {
                clickedSet.add(path);
            }
        }
        afterChange();
    }

    /** Selects the path (leaves it selected when it is); as toggle otherwise. */
    public void addPath(CacheKey path) {
        synchronized (clickedSet) {
            if (inverseSelection) {
                clickedSet.remove(path);
            } else {
                clickedSet.add(path);
            }
        }
        afterChange();
    }

    private void afterChange() {
        final boolean keep = keepSelectionMode;
        keepSelectionMode = false;
        int count = getSelectedCount();
        if (count > 0) {
            enterSelectionMode();
        }
        if (count > 0 && count == getTotalCount() && !inverseSelection) {
            selectAll();
        }
        if (listener != null) {
            listener.onSelectionChange();
        }
        if (count == 0) {
            if (inverseSelection) {
                // Everything was unselected one by one after select all.
                inverseSelection = false;
                synchronized (clickedSet) {
                    clickedSet.clear();
                }
            }
            if (autoLeaveSelectionMode && !keep) {
                leaveSelectionMode();
            }
        }
    }

    /**
     * Brings the selection in step with the reloaded source: entries that are gone are dropped,
     * and selection mode ends when nothing is left selected.
     */
    public void updateSelection() {
        total = -1;
        Album source = sourceMediaSet;
        if (source == null) {
            return;
        }
        HashSet<CacheKey> present = new HashSet<CacheKey>();
        int count = getTotalCount();
        for (int start = 0; start < count; start += BATCH) {
            for (Object object : source.getMediaItems(start, Math.min(BATCH, count - start))) {
                present.add(((PhotoItem) object).path);
            }
        }
        synchronized (clickedSet) {
            clickedSet.retainAll(present);
        }
        if (inSelectionMode && listener != null) {
            listener.onSelectionChange();
        }
        if (inSelectionMode && autoLeaveSelectionMode && getSelectedCount() == 0) {
            leaveSelectionMode();
        }
    }

    /**
     * The selection as paths, at most max of them (null when there are more). With expandSets, a
     * selected album stands for its items.
     */
    public ArrayList<CacheKey> getSelected(boolean expandSets, int max) {
        if (inverseSelection) {
            return inSetMode ? collectInverseSets(expandSets, max) : collectInverseItems(expandSets, max);
        }
        if (inSetMode && expandSets) {
            ArrayList<CacheKey> sets = collectSelectedSets(Integer.MAX_VALUE);
            ArrayList<CacheKey> selected = new ArrayList<CacheKey>();
            for (CacheKey key : sets) {
                Album album = activity.getDataManager().getMediaSet(key);
                if (album != null && !addItemsOf(album, selected, max)) {
                    return null;
                }
            }
            return selected;
        }
        return inSetMode ? collectSelectedSets(max) : collectSelectedItems(max);
    }

    /** The selected item paths (not after select all), at most max (null when there are more). */
    public ArrayList<CacheKey> collectSelectedItems(int max) {
        synchronized (clickedSet) {
            if (clickedSet.size() > max) {
                return null;
            }
            return new ArrayList<CacheKey>(clickedSet);
        }
    }

    /** The selected album paths (not after select all), at most max (null when there are more). */
    public ArrayList<CacheKey> collectSelectedSets(int max) {
        return collectSelectedItems(max);
    }

    /**
     * After select all: the paths of the source's albums that are not excepted, or with
     * expandSets the items of those albums; null past max.
     */
    public ArrayList<CacheKey> collectInverseSets(boolean expandSets, int max) {
        return collectInverse(expandSets, max);
    }

    /**
     * After select all: the source's items that are not excepted (albums among them stand for
     * their items with expandSets); null past max.
     */
    public ArrayList<CacheKey> collectInverseItems(boolean expandSets, int max) {
        return collectInverse(expandSets, max);
    }

    private ArrayList<CacheKey> collectInverse(boolean expandSets, int max) {
        ArrayList<CacheKey> selected = new ArrayList<CacheKey>();
        Album source = sourceMediaSet;
        if (source == null) {
            return selected;
        }
        HashSet<CacheKey> excepted;
        synchronized (clickedSet) {
            excepted = new HashSet<CacheKey>(clickedSet);
        }
        int count = source.getMediaItemCount();
        for (int start = 0; start < count; start += BATCH) {
            for (Object object : source.getMediaItems(start, Math.min(BATCH, count - start))) {
                PhotoItem entry = (PhotoItem) object;
                if (excepted.contains(entry.path)) {
                    continue;
                }
                if (expandSets && entry instanceof Album) {
                    if (!addItemsOf((Album) entry, selected, max)) {
                        return null;
                    }
                } else {
                    selected.add(entry.path);
                    if (selected.size() > max) {
                        return null;
                    }
                }
            }
        }
        return selected;
    }

    /** Adds the paths of the album's items (of sub-albums too); false past max. */
    private static boolean addItemsOf(Album album, ArrayList<CacheKey> out, int max) {
        int count = album.getMediaItemCount();
        for (int start = 0; start < count; start += BATCH) {
            for (Object object : album.getMediaItems(start, Math.min(BATCH, count - start))) {
                if (object instanceof Album) {
                    if (!addItemsOf((Album) object, out, max)) {
                        return false;
                    }
                } else {
                    out.add(((PhotoItem) object).path);
                    if (out.size() > max) {
                        return false;
                    }
                }
            }
        }
        return true;
    }
}
