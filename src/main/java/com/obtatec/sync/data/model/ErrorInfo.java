/*
 * Holds a numeric error code and message, and prints both for logging.
 */
package com.obtatec.sync.data.model;

public final class ErrorInfo
{
	public int errorCode;
	public String errorMsg;

	@Override
	public final String toString() {
		return "mErrorCode = " + this.errorCode + "; mErrorMsg = " + this.errorMsg;
	}
}
