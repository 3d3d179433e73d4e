/*
 * Request data copied field by field from a RequestBuilder. The constructor is package-private, so
 * code outside this package gets one through RequestBuilder.build().
 */
package com.obtatec.sync.data.model;

import java.util.List;

public final class Request
{
	public String key;
	public String summary;
	public ResultCallback callback;
    public String tag;

	public List<Object> items;
	/**
	 * The constructor always overwrites this -1 with the builder's timeout, which is 0 unless set
	 * from inside this package.
	 */
	public long timeout = -1L;

	Request(RequestBuilder builder) {
		this.key = builder.key;
		this.summary = builder.summary;
		this.timeout = builder.timeout;
		this.callback = builder.callback;
        this.tag = builder.tag;
		this.items = builder.items;
	}
}
