/*
 * Appends each non-empty address part, preceded by the separator getSeparator picks from the last
 * appended part's level and this one's.
 */
package com.obtatec.freya.gallery.app.story.window;

import com.obtatec.freya.gallery.core.util.TreeVisitor;

final class TextAppender
  implements TreeVisitor
{
  final StoryTextBuilder owner;
  final StringBuffer buffer;
  int lastSeparatorType;

  TextAppender(StoryTextBuilder owner, StringBuffer buffer)
  {
    this.owner = owner;
    this.buffer = buffer;
    this.lastSeparatorType = -1;
  }

  @Override
  public final boolean visit(Object key, int level)
  {
    String part = (String)key;
    if ((part != null) && (!part.isEmpty()))
    {
      String separator = StoryTextBuilder.getSeparator(this.lastSeparatorType, level);
      this.buffer.append(separator).append(part);
      this.lastSeparatorType = level;
    }
    // Always true, so the whole allowed depth is appended.
    return true;
  }
}
