/*
 * A mutable builder whose fields are copied into a new Request; tag defaults to an empty string
 * and timeout to 0.
 */
package com.obtatec.sync.data.model;

import java.util.List;

public final class RequestBuilder
{
	public String key;
	public String summary;
	public ResultCallback callback;
    String tag = "";
	long timeout;
	public List<Object> items;

	public final Request build() {
		return new Request(this);
	}
}
