/*
 * A single-method callback that is handed a ResultCode for a request.
 */
package com.obtatec.sync.data.model;

public abstract interface ResultCallback
{
  public abstract void onResult(ResultCode resultCode);
}
