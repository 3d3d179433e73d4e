/*
 * A closed set of result constants, each with a distinct int code drawn from a shared counter. The
 * private constructor prevents any other instances.
 */
package com.obtatec.sync.data.model;

import java.util.concurrent.atomic.AtomicInteger;

public final class ResultCode
{
    /**
     * The counter must stay declared above the constants, because static fields are initialized in
     * textual order. addAndGet returns the new value, so the codes are SUCCESS=101, FAILURE=102,
     * TIMEOUT=103, CANCELLED=104 and UNKNOWN=105. Reordering the constants changes their codes.
     */
    private static final AtomicInteger codeCounter = new AtomicInteger(100);
	
	public static final ResultCode SUCCESS = new ResultCode(ResultCode.codeCounter.addAndGet(1));
	public static final ResultCode FAILURE = new ResultCode(ResultCode.codeCounter.addAndGet(1));
	public static final ResultCode TIMEOUT = new ResultCode(ResultCode.codeCounter.addAndGet(1));
	public static final ResultCode CANCELLED = new ResultCode(ResultCode.codeCounter.addAndGet(1));
	public static final ResultCode UNKNOWN = new ResultCode(ResultCode.codeCounter.addAndGet(1));
	public int code;

	private ResultCode(int code) {
		this.code = code;
	}

	@Override
	public String toString() {
		return "ResultCode{mCode=" + this.code + "}";
	}
}
