package com.obtatec.freya.gallery.core.app;

/**
 * LayoutConfig.getSlotInfo caches and shares instances, so a field change reaches every later
 * caller for the same width.
 */
public final class SlotInfo {
	public int columns;
	public int slotWidth;
	public int slotGap;
	public int leftPadding;
	public int rightPadding;

	@Override
	public final String toString() {
		return (new StringBuilder()).append("columns = ").append(columns)
				.append(",slotWidth = ").append(slotWidth)
				.append(",slotGap = ").append(slotGap).append(
						", leftPadding = ").append(
						leftPadding).append(", rightPadding = ").append(
						rightPadding).toString();
	}
}
