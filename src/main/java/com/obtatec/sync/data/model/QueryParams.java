/*
 * A mutable holder for a search keyword and the page index to fetch.
 */
package com.obtatec.sync.data.model;

public final class QueryParams
{
	public String keyword;
	public int pageIndex;
}
