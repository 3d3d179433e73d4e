/*
 * Derives an album's name from the reverse-geocoded places of its media items. Cached GeoInfo of
 * each valid coordinate is merged into a tree keyed province, city, district, street. Uncached
 * coordinates are queued to the geocoder worker with this builder as callback, and onComplete
 * reports onLoaded so the window can run a new builder. A breadth-first pass with TextCollector
 * picks how many levels fit within maxLength, and TextAppender joins the parts with
 * level-dependent separators. Only a changed name is stored and reported through onUpdated.
 */
package com.obtatec.freya.gallery.app.story.window;

import com.obtatec.freya.gallery.app.story.data.StoryAlbum;
import com.obtatec.freya.gallery.app.story.geo.GeocodeCallback;
import com.obtatec.freya.gallery.app.story.geo.GeocodeRequest;
import com.obtatec.freya.gallery.app.story.geo.GeoInfo;
import com.obtatec.freya.gallery.app.story.geo.GeocodeWorker;
import com.obtatec.freya.gallery.app.story.geo.ReverseGeocoder;
import com.obtatec.freya.gallery.core.data.MediaItem;
import com.obtatec.freya.gallery.core.util.Task;
import com.obtatec.freya.gallery.core.util.TreeNode;
import com.obtatec.freya.gallery.core.util.TreeVisitor;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

public final class StoryTextBuilder
  implements GeocodeCallback, Task
{
  /**
   * Static, so every builder shares one limit; 0 means no limit and TextCollector never stops the
   * walk.
   */
  static volatile int maxLength = 0;
  private StoryAlbum storyEntry;
  private int index;
  SlotListener listener;

  public StoryTextBuilder(int index, StoryAlbum album)
  {
    this.index = index;
    this.storyEntry = album;
  }

  // separator put before an address part of the given level, depending on the level written before it
  static String getSeparator(int previousLevel, int level)
  {
    switch (level)
    {
    case 0:
      if (previousLevel != -1)
        return " ";
      break;
    case 1:
      if (previousLevel != 0)
        return " ";
      break;
    case 2:
      return previousLevel != 0 && previousLevel != 1 ? "\uff0c" : "";
    case 3:
      return previousLevel != 1 && previousLevel != 2 ? "\u3001" : "";
    default:
      break;
    }
    return "";
  }

  public static void setMaxLength(int length)
  {
    maxLength = length;
  }

  @Override
  public final void onComplete()
  {
    if (this.listener != null)
      this.listener.onLoaded(this.index);
  }

  @Override
  public final void run()
  {
    StoryAlbum source = this.storyEntry;
    double[] position = new double[2];
    TreeNode root = new TreeNode();
    ReverseGeocoder rg = ReverseGeocoder.getInstance();

    // getLatLong fills position with latitude then longitude for each item.
    for (MediaItem dateItem : (java.util.ArrayList<MediaItem>) source.getMediaItems(0, source.getMediaItemCount())) {
      dateItem.getLatLong(position);
      double latitude = position[0];
      double longitude = position[1];
      Integer dateLabel = index;

      GeoInfo info = null;
      // Items with invalid coordinates add nothing to the tree.
      if (ReverseGeocoder.isValidCoordinate(latitude, longitude)) {
        info = rg.getCached(latitude, longitude);
        // On a cache miss the request is queued and this run goes on without the item; its address
        // arrives in a later run.
        if (info == null) {
          GeocodeWorker worker = rg.worker;
          try {
            GeocodeRequest request = new GeocodeRequest(latitude, longitude, dateLabel, this);
            // putLast can block and throw InterruptedException; the item is then skipped after
            // printing the trace.
            worker.queue.putLast(request);
          } catch (InterruptedException ex) {
            ex.printStackTrace();
          }
        }
      }
      if (info != null) {
        // Null parts are skipped, so a missing city hangs the district straight under the
        // province: province P, city null, district D gives root, P, D.
        String[] entry = new String[] { info.province, info.city, info.district, info.street };

        TreeNode currentNode = root;
        for (String content : entry) {
          if (content != null) {
            // Items sharing a prefix share nodes, so two photos in one city give one city entry.
            TreeNode node = (TreeNode) currentNode.children.get(content);
            if (node == null) {
              node = new TreeNode();
              currentNode.children.put(content, node);
            }
            currentNode = node;
          }
        }
      }
    }

    // Starts at 3, the deepest of levels 0 to 3; held in an array so TextCollector can lower it
    // when text grows too long.
    int[] level = new int[1];
    level[0] = 3;

    // breadth-first walk of the address tree; MARKER separates the levels
    TreeVisitor collector = new TextCollector(this, level);
    Queue<TreeNode> queue = new LinkedList<TreeNode>();
    queue.offer(root);
    // MARKER ends level 0. Each time it is polled with nodes still queued it is re-queued and the
    // level count rises, so children of root are level 0, their children level 1.
    queue.offer(TreeNode.MARKER);

    int currentLevel = 0;
    while (!queue.isEmpty()) {
      TreeNode currentNode = (TreeNode) queue.poll();
      if (currentNode != TreeNode.MARKER) {
        boolean canContinue = true;
        Iterator localIterator = currentNode.children.entrySet().iterator();
        while (localIterator.hasNext()) {
          Map.Entry<Object, TreeNode> localEntry = (Map.Entry<Object, TreeNode>) localIterator.next();
          // A false from the collector ends the whole walk, with level[0] already set to the
          // previous level.
          if (!collector.visit(localEntry.getKey(), currentLevel)) {
            canContinue = false;
            break;
          } else {
            queue.offer((TreeNode) localEntry.getValue());
          }
        }
        if (!canContinue) {
          break;
        }
      } else {
        // A marker polled with nothing left means the last level has been visited.
        if (queue.isEmpty()) {
          break;
        }
        queue.offer(TreeNode.MARKER);
        currentLevel++;
      }
    }
    StringBuffer buffer = new StringBuffer();
    // The depth bounds passed are 0 and level[0], the limit chosen by the walk above.
    root.traverse(new TextAppender(this, buffer), 0, level[0]);

    // Writing and reporting only a changed name avoids setting needsDecode for a title that would
    // come out the same.
    if (!source.name.equals(buffer.toString()))
    {
      source.name = buffer.toString();
      if (listener != null)
        listener.onUpdated(index);
    }
  }
}
