/*
 * A plain, mutable name/value pair whose public fields may be set directly and are read back
 * through the NamedValue getters.
 */
package com.obtatec.sync.data.model;

import com.obtatec.sync.task.NamedValue;

public final class NameValue implements NamedValue
{
	public String name;
	public String value;

	@Override
	public final String getName() {
		return this.name;
	}

	@Override
	public final String getValue() {
		return this.value;
	}
}
