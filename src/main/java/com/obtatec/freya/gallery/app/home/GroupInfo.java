/*
 * Mutable record for one group, holding its item count, title start and end positions, and the
 * number of items in earlier groups, which the grid's visibility math reads.
 */
package com.obtatec.freya.gallery.app.home;

final class GroupInfo {
    public int groupId;
    public int childSize;
    public int titleStartY;
    public int endPosY;
    public int countToThisGroup;

    private GroupInfo() {}

    GroupInfo(byte ignored) {
        this();
    }

    @Override
    public final String toString() {
        return "mGroupId = " + groupId + ",mGChildSize = " + childSize + ",mTitleStartY = " + titleStartY + ",mEndPosY = " + endPosY
                + ",mCountToThisGroup = " + countToThisGroup;
    }
}
