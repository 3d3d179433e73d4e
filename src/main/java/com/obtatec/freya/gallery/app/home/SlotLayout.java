/*
 * Computes the grouped slot grid's geometry. updateLayout asks the layout provider for column
 * count, gap, slot width and left padding at the current view width. It then rebuilds the host's
 * groups list with one GroupInfo per section set, each a title band followed by rows of square
 * slots, and derives contentHeight and scrollLimit. getSlotIndexAt maps a touch point to a global
 * item index and getSlotRect maps an index back to a rectangle. Both binary-search the groups, by
 * y or by item index, which relies on updateLayout having built them in ascending order.
 */
package com.obtatec.freya.gallery.app.home;

import android.graphics.Rect;

import com.obtatec.freya.gallery.app.story.window.StoryLayoutManager;
import com.obtatec.freya.gallery.core.data.Album;
import com.obtatec.freya.gallery.core.util.IntentUtils;

import java.util.ArrayList;

public final class SlotLayout {
    com.obtatec.freya.gallery.core.app.StoryConfig layoutProvider;
    int[] startBuffer;
    int[] endBuffer;
    int slotSpacing;
    int slotWidth;
    int slotOffset;
    ArrayList sectionSets;
    int columnCount;
    private int leftMargin;
    int slotHeight;
    int viewHeight;
    int visibleTitleEnd;
    private int contentHeight;
    int scrollLimit;
    /**
     * Added to a touch y to turn view coordinates into content coordinates.
     */
    int scrollOffset;
    int visibleTitleStart;
    int viewWidth;
    int groupCount;
    int visibleEnd;
    int slotCount;
    int visibleStart;
    final GroupGridView host;

    public SlotLayout(GroupGridView view) {
        host = view;
        startBuffer = new int[2];
        endBuffer = new int[2];
    }

    /**
     * left and right are the touch x and y. Returns -1 for points in the margin, in gaps, past the
     * last column or outside the visible range. With pressed set, titles and empty cells snap to a
     * nearby index instead.
     */
    public final int getSlotIndexAt(float left, float right, boolean pressed) {
        int pos;

        int index = -1;
        int x = Math.round(left);
        int y = Math.round(right) + scrollOffset;
        x -= leftMargin;

        if (x < 0 || y < 0) {
            return index;
        }

        // Example: leftMargin 8, slotWidth 100, slotSpacing 4, touch x 220: x becomes 212, column
        // is 212 / 104 = 2, and xi = 4 lies inside the slot; an xi of 100 to 103 falls in the gap.
        int column = x / (slotWidth + slotSpacing);
        if (column >= columnCount) {
            return index;
        }

        int xi = x % (slotWidth + slotSpacing);

        if (!(xi < slotWidth)) {
            return index;
        }

        // The row gap is measured from the group's first row; over a title it is negative and the
        // title is handled below.
        int yi = host.groups == null || host.groups.size() == 0 ? 0
                : (y - (findGroupAt(y).titleStartY + host.titleHeight)) % (slotHeight + slotSpacing);

        // A y in the gap below a row returns -1; because Java's % keeps the dividend's sign, a y
        // over a title gives a negative yi and passes.
        if (!(yi < slotHeight)) {
            return index;
        }

        // When pressed, a point past a group's last item or over its title snaps to one of the two
        // indexes beside that boundary, whichever lies toward range[0] as read from the selection
        // tracker. Example: group countToThisGroup 10, childSize 5: an empty cell after index 14
        // gives 14 if range[0] is 3 and 15 if it is 20. Over its title it gives 9 or 10, and over
        // the first group's title it gives 0.
        if (pressed) {
            if (host.groups != null && host.groups.size() != 0) {
                int baseY = host.titleHeight;
                int columnHeight = slotHeight + slotSpacing;
                int columnWidth = columnCount;
                GroupInfo slot = findGroupAt(y);
                pos = (y - (slot.titleStartY + baseY));
                int row;
                if (pos > 0) {
                    row = pos / columnHeight;
                    pos = (row * columnWidth) + column;
                    if (!(pos <= slot.childSize - 1)) {
                        int[] range = new int[2];
                        host.selectionTracker.readPositions(range);
                        float n = slot.countToThisGroup + slot.childSize - 1 + 0.5f;
                        if (n > range[0]) {
                            pos = (int) (n - 0.5f);
                        } else {
                            pos = (int) (n + 0.5f);
                        }
                    } else {
                        pos += slot.countToThisGroup;
                    }
                } else {
                    int[] range = new int[2];
                    host.selectionTracker.readPositions(range);
                    float n = slot.countToThisGroup - 0.5f;
                    if (n <= 0) {
                        pos = 0;
                    } else {
                        if (n > range[0]) {
                            pos = (int) (n - 0.5f);
                        } else {
                            pos = (int) (n + 0.5f);
                        }
                    }
                }
            } else {
                pos = -1;
            }

            // Here visibleEnd is exclusive, as in the non-pressed check below.
            if (pos < host.layout.visibleStart) {
                pos = -1;
            } else if (pos < host.layout.visibleEnd) {
            } else {
                pos = -1;
            }

        } else {
            if (host.groups != null && host.groups.size() != 0) {
                int titleHeight = host.titleHeight;
                int mItemHeight = slotHeight + slotSpacing;
                int columns = columnCount;
                GroupInfo slot = findGroupAt(y);
                pos = (y - (slot.titleStartY + titleHeight));
                int row;
                if (pos > 0) {
                    row = pos / mItemHeight;
                    pos = (row * columns) + column;
                    if (!(pos <= slot.childSize - 1)) {
                        pos = -1;
                    } else {
                        pos += slot.countToThisGroup;
                    }
                } else {
                    pos = -1;
                }
            } else {
                pos = -1;
            }

            if (pos != -1 && (pos < host.layout.visibleStart || pos >= host.layout.visibleEnd)) {
                return index;
            }
        }

        index = pos;
        return index;
    }

    /**
     * Tries the cached host.group first, then binary-searches host.groups by item index and caches
     * the group it finds. Example: 4 columns, group countToThisGroup 10 with titleStartY 500,
     * index 17: offset 7, row 1, column 3. So left = leftMargin + 3 * (slotWidth + slotSpacing)
     * and top = 500 + titleHeight + slotHeight + slotSpacing. An index in no group gives column 0,
     * row 0, top 0.
     */
    public final Rect getSlotRect(int index, Rect out) {
        int columns = columnCount;
        GroupInfo slot = host.group;
        boolean found;
        int top;
        int col;
        int row;

        if (slot != null && index >= slot.countToThisGroup && index < slot.childSize + slot.countToThisGroup) {
            int offset = index - slot.countToThisGroup;
            top = slot.titleStartY;
            row = offset / columns;
            col = offset - row * columns;
            found = true;
        } else {
            found = false;
            top = 0;
            col = 0;
            row = 0;
        }

        // The cached group missed, so search all groups by item index
        if (!found) {
            ArrayList sections = host.groups;
            int last = sections.size() - 1;
            int first = 0;
            while (first <= last) {
                int middle = (first + last) / 2;
                GroupInfo group = (GroupInfo) sections.get(middle);
                int start = group.countToThisGroup;
                int count = group.childSize;
                if (index >= start && index < count + start) {
                    int offset = index - start;
                    top = group.titleStartY;
                    row = offset / columns;
                    host.group = group;
                    col = offset - row * columns;
                    break;
                }
                if (index < start) {
                    last = middle - 1;
                } else {
                    first = middle + 1;
                }
            }
        }

        int left = leftMargin + (col * (slotWidth + slotSpacing));
        int y = top + host.titleHeight + (row * (slotHeight + slotSpacing));
        // out is filled and returned; the rect is in content coordinates, with scrollOffset not
        // subtracted.
        out.set(left, y, slotWidth + left, slotHeight + y);
        return out;
    }

    /**
     * A group matches y from slotOffset above its titleStartY down to, but not including, its
     * endPosY. With no match, the first group is returned if the search ran off the top, otherwise
     * the last one, also for a y in a gap between two middle groups. groups must be non-empty,
     * which getSlotIndexAt checks before calling.
     */
    final GroupInfo findGroupAt(int y) {
        int i = 0;
        ArrayList sections = host.groups;
        int length = sections.size();
        int topOffset = slotOffset;
        int first = length - 1;

        while (i <= first) {
            int middle = (i + first) / 2;
            GroupInfo slot = (GroupInfo) sections.get(middle);
            int top = slot.titleStartY;
            int bottom = slot.endPosY;
            if (y >= top - topOffset && y < bottom) {
                return slot;
            }
            if (y < top) {
                first = middle - 1;
            } else {
                i = middle + 1;
            }
        }

        if (first < 0) {
            return (GroupInfo) sections.get(0);
        }

        return (GroupInfo) sections.get(length - 1);
    }

    final void updateLayout() {
        // With zero width or height nothing is measured yet and the layout is left as it is.
        if (viewWidth == 0 || viewHeight == 0) {
            return;
        }

        com.obtatec.freya.gallery.core.app.SlotInfo spec = layoutProvider.getSlotInfo(
                host.activity, viewWidth);
        columnCount = spec.columns;
        slotSpacing = spec.slotGap;
        slotWidth = spec.slotWidth;
        leftMargin = spec.leftPadding;
        // Slots are square.
        slotHeight = slotWidth;

        // Rows hold columnCount items, as getSlotRect and getSlotIndexAt place them.
        final int itemsPerRow = columnCount;

        // The slot renderer decodes its thumbnails at the slot size.
        if (host.itemDrawer instanceof StoryLayoutManager) {
            ((StoryLayoutManager) host.itemDrawer).setViewSize(slotWidth, slotHeight);
        }

        ArrayList groups = host.groups;
        groups.clear();
        host.group = null;
        int bottom;
        // A zero column count would divide by zero in the row count, so no groups are built.
        if (itemsPerRow == 0) {
            bottom = 0;
        } else {
            ArrayList sets = host.layout.sectionSets;
            if (sets == null) {
                bottom = 0;
            } else {
                int size = sets.size();
                if (size == 0) {
                    bottom = 0;
                } else {
                    int topOffset = host.layout.slotOffset;
                    // Stacking starts from host.scrollLimit, and each group's title begins
                    // slotOffset below the previous group's endPosY.
                    bottom = host.scrollLimit;
                    int spacing = host.layout.slotSpacing;
                    int titleHeight = host.titleHeight;
                    int start = 0;
                    for (int i = 0; i < size; i++) {
                        GroupInfo group = new GroupInfo((byte) 0);
                        group.countToThisGroup = start;
                        Album album = (Album) sets.get(i);
                        group.groupId = i;
                        int count = album.getMediaItemCount();
                        group.childSize = count;
                        start += count;
                        // rows is count divided by itemsPerRow, rounded up, and a group ends after
                        // its title and rows, with gaps only between rows. Example: titleStartY 0,
                        // titleHeight 60, 7 items, 3 per row, slotWidth 100, spacing 4: rows 3,
                        // endPosY = 2 * 4 + 0 + 60 + 300 = 368.
                        int rows = (count + itemsPerRow - 1) / itemsPerRow;
                        group.titleStartY = bottom + topOffset;
                        group.endPosY = (rows - 1) * spacing + (group.titleStartY + titleHeight + rows * slotWidth);
                        bottom = group.endPosY;
                        groups.add(group);
                    }
                }
            }
        }
        contentHeight = bottom;
        updateScrollLimit();
    }

    /**
     * Example: contentHeight 3000, viewHeight 1800, host.columns 40 and a navigation bar of 120
     * give 1360; contentHeight 1000 with the same values gives -640, clamped to 0.
     */
    public final void updateScrollLimit() {
        int limit = contentHeight - viewHeight + host.columns
                + IntentUtils.getNavigationBarHeight();
        scrollLimit = limit > 0 ? limit : 0;
    }
}
