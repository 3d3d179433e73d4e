/*
 * A read-only view of a string name paired with a string value.
 */
package com.obtatec.sync.task;

public abstract interface NamedValue
{
  public abstract String getName();

  public abstract String getValue();
}
