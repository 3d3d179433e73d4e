package com.obtatec.freya.gallery.app.story.window;

import com.obtatec.freya.gallery.core.util.TreeVisitor;

final class TextCollector
  implements TreeVisitor
{
  final StoryTextBuilder owner;
  final int[] countHolder;
  StringBuffer buffer;

  TextCollector(StoryTextBuilder owner, int[] countHolder)
  {
    this.owner = owner;
    this.countHolder = countHolder;
    this.buffer = new StringBuffer();
  }

  // stops the walk once the collected text is longer than the limit, keeping the levels before this one
  @Override
  public final boolean visit(Object key, int level)
  {
    boolean keepWalking = false;
    String part = (String)key;
    if (part != null)
    {
      this.buffer.append(part);
      this.buffer.append(",");
    }
    // Level 0 is never cut, so the top level always survives. For example, overflowing at level 2
    // keeps levels up to 1.
    if ((StoryTextBuilder.maxLength != 0) && (this.buffer.length() > StoryTextBuilder.maxLength) && (level != 0))
      this.countHolder[0] = (level - 1);
    else
      keepWalking = true;
    return keepWalking;
  }
}
