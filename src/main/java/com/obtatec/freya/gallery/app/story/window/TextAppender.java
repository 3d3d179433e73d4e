package com.obtatec.freya.gallery.app.story.window;

import com.obtatec.freya.gallery.core.util.TreeVisitor;

/**
 * Joins address parts, choosing each separator from the level of the part written before it. -1
 * means nothing has been written yet.
 */
final class TextAppender
  implements TreeVisitor
{
  final StoryTextBuilder owner;
  final StringBuffer buffer;
  int lastSeparatorType;

  TextAppender(StoryTextBuilder paramStoryTextBuilder, StringBuffer paramStringBuffer)
  {
    this.owner = paramStoryTextBuilder;
    this.buffer = paramStringBuffer;
    this.lastSeparatorType = -1;
  }

  @Override
  public final boolean visit(Object paramObject, int paramInt)
  {
    String str1 = (String)paramObject;
    // Null or empty parts write nothing and leave the previous level unchanged.
    if ((str1 != null) && (!str1.isEmpty()))
    {
      String str2 = StoryTextBuilder.getSeparator(this.lastSeparatorType, paramInt);
      this.buffer.append(str2).append(str1);
      this.lastSeparatorType = paramInt;
    }
    return true;
  }
}
