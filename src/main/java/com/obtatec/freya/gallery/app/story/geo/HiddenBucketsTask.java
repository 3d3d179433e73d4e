/*
 * Background job that records one bucket id for every hidden-folder path under every storage root.
 * It gets the ids from StoryUtils.computeBucketIds, wraps each one in a row under the
 * other_bucket_id column, and bulk-inserts all rows into the provider in one call.
 */
package com.obtatec.freya.gallery.app.story.geo;

import android.content.ContentValues;
import android.content.Context;

import com.obtatec.freya.gallery.app.story.provider.OtherFolderColumns;
import com.obtatec.freya.gallery.core.util.CancelSignal;
import com.obtatec.freya.gallery.core.util.Job;

final class HiddenBucketsTask implements Job {
   final Context context;

   HiddenBucketsTask(Context context) {
      this.context = context;
   }

   @Override
   public final Object run(CancelSignal cancel) {
      int[] bucketIds = StoryUtils.computeBucketIds(this.context);
      ContentValues[] valuesList = new ContentValues[bucketIds.length];
      int count = valuesList.length;

      for(int i = 0; i < count; ++i) {
         valuesList[i] = new ContentValues();
         valuesList[i].put("other_bucket_id", Integer.valueOf(bucketIds[i]));
      }

      this.context.getContentResolver().bulkInsert(OtherFolderColumns.contentUri, valuesList);
      return null;
   }
}
