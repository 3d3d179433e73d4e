package com.obtatec.freya.gallery.app.story.window;

import com.obtatec.freya.gallery.core.util.TreeVisitor;

final class TextCollector
  implements TreeVisitor
{
  final StoryTextBuilder owner;
  final int[] countHolder;
  StringBuffer buffer;

  TextCollector(StoryTextBuilder paramStoryTextBuilder, int[] paramArrayOfInt)
  {
    this.owner = paramStoryTextBuilder;
    this.countHolder = paramArrayOfInt;
    this.buffer = new StringBuffer();
  }

  // stops the walk once the collected text is longer than the limit, keeping the levels before this one
  @Override
  public final boolean visit(Object paramObject, int paramInt)
  {
    boolean bool = false;
    String str = (String)paramObject;
    if (str != null)
    {
      this.buffer.append(str);
      this.buffer.append(",");
    }
    // Level 0 is never cut, so the top level always survives. For example, overflowing at level 2
    // keeps levels up to 1.
    if ((StoryTextBuilder.maxLength != 0) && (this.buffer.length() > StoryTextBuilder.maxLength) && (paramInt != 0))
      this.countHolder[0] = (paramInt - 1);
    else
      bool = true;
    return bool;
  }
}
