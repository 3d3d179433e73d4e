package com.obtatec.freya.gallery.core.app;

import android.content.Context;

import com.obtatec.freya.gallery.core.util.IntentUtils;

import java.util.HashMap;

/**
 * Subclass constructors fill columns, slot gap, top padding and placeholder color.
 */
public abstract class LayoutConfig {

	public int placeholderColor;
	public int paddingTop;
	/** 基类属性 */
	protected HashMap cache;
	protected int columns;
    protected int slotGap;

	protected LayoutConfig() {
		cache = new HashMap();
	}

	public final int getColumns() {
		return columns;
	}

	/**
	 * Computed once per width and then reused. The context matters only on the first miss, and
	 * nothing here evicts entries.
	 */
	public final SlotInfo getSlotInfo(Context context, int width) {
		Integer key = Integer.valueOf(width);
		SlotInfo cachedSlotInfo = (SlotInfo) cache.get(key);
		if (cachedSlotInfo == null) {
			cachedSlotInfo = IntentUtils.createSlotInfo(context, this, width);
			cache.put(key, cachedSlotInfo);
		}
		return cachedSlotInfo;
	}

	public final int getSlotGap() {
		return slotGap;
	}
}
