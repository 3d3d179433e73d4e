/*
 * Keeps this device's feedback records in SQLite, in three tables linked by _id and content_id.
 * insert and insertAll run upsert inside one transaction and call the manager's notifyDataChanged
 * only after it commits, so listeners never see a half-finished batch. markRepliesRead notifies
 * only when some row changed, and delete notifies after its own transaction. upsert looks for a
 * row first by local row id and then by server content id, so a record sent from here and later
 * fetched back updates one row instead of adding a second. queryAll reads all feedback rows first
 * and then runs attachment and reply queries per record.
 */
package com.obtatec.sync.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obtatec.sync.data.model.FeedbackInfo;
import com.obtatec.sync.data.model.ReplyInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The feedback records on this device: table feedback (one row per sent or unsent feedback,
 * content_id = the server's id, 0 while not sent), attachment (paths per feedback) and reply
 * (the developer's replies per content_id, is_read 'true'/'false'). Every write tells the
 * manager, which passes the records on to its listeners.
 */
public final class FeedbackDatabase extends SQLiteOpenHelper {
    private static final String NAME = "feedback.db";
    /**
     * Raising VERSION makes onUpgrade drop all three tables and recreate them, whatever the old
     * version was, so stored records and read states are lost.
     */
    private static final int VERSION = 1;

    /**
     * Stored without a check; insert, insertAll, markRepliesRead and delete all call it, so it
     * must not be null.
     */
    private final DataManager manager;

    /**
     * Only code in this package can build it; SQLiteOpenHelper opens or creates the file on the
     * first getReadableDatabase or getWritableDatabase call.
     */
    FeedbackDatabase(Context context, DataManager manager) {
        super(context, NAME, null, VERSION);
        this.manager = manager;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // content_id defaults to 0 so a feedback stored before it is sent still gets a row; the
        // code elsewhere uses content_id > 0 to mean the record has a server id.
        db.execSQL("create table feedback (_id integer primary key autoincrement,"
                + " content_id integer not null default 0, content text, contact text,"
                + " send_time text)");
        // feedback_id holds feedback._id with no foreign key, so delete has to remove attachments
        // itself.
        db.execSQL("create table attachment (_id integer primary key autoincrement,"
                + " feedback_id integer not null, path text)");
        // reply_id is unique, which lets upsert's conflict-ignoring insert skip replies already
        // stored; is_read is text 'true' or 'false', not an integer.
        db.execSQL("create table reply (_id integer primary key autoincrement,"
                + " reply_id integer unique, content_id integer not null, reply_time integer,"
                + " reply_person text, reply_content text, is_read text not null default 'false')");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("drop table if exists feedback");
        db.execSQL("drop table if exists attachment");
        db.execSQL("drop table if exists reply");
        onCreate(db);
    }

    /** Whether the count query sql (first column of the first row) with args is above 0. */
    public boolean hasRecords(String sql, String[] args) {
        // The caller supplies the whole SQL and only args are bound; for example the test's
        // "select count(*) from reply where is_read = ?" with {"false"} is true while any unread
        // reply exists.
        Cursor cursor = getReadableDatabase().rawQuery(sql, args);
        try {
            // An empty result counts as no records instead of throwing.
            return cursor.moveToFirst() && cursor.getLong(0) > 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * Stores one feedback: updates its row (by feedbackId, else by contentId) or adds one and
     * sets feedbackId.
     */
    public void insert(FeedbackInfo info) {
        SQLiteDatabase db = getWritableDatabase();
        // If upsert throws, setTransactionSuccessful is skipped and endTransaction rolls back the
        // feedback, attachment and reply writes together; the exception then propagates and the
        // manager is not told.
        db.beginTransaction();
        try {
            upsert(db, info);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        manager.notifyDataChanged();
    }

    /** Stores fetched records with their replies; new replies are unread. */
    public void insertAll(FeedbackInfo[] infos) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            // All records commit or none do; a null array throws here.
            for (FeedbackInfo info : infos) {
                upsert(db, info);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // Listeners are told once for the whole batch, not once per record.
        manager.notifyDataChanged();
    }

    private static void upsert(SQLiteDatabase db, FeedbackInfo info) {
        // Null fields are left out of values, so an update keeps what the row already holds; for
        // example a fetched record with no contact keeps the contact typed on this device.
        ContentValues values = new ContentValues();
        values.put("content_id", info.contentId);
        if (info.content != null) {
            values.put("content", info.content);
        }
        if (info.userContact != null) {
            values.put("contact", info.userContact);
        }
        if (info.sendTime != null) {
            values.put("send_time", info.sendTime);
        }
        long rowId = -1;
        // update returns the number of rows changed, so a feedbackId whose row was deleted (0
        // rows) falls through to the content_id lookup.
        if (info.feedbackId > 0 && db.update("feedback", values, "_id = ?",
                new String[] { String.valueOf(info.feedbackId) }) > 0) {
            rowId = info.feedbackId;
        }
        // Fetched records arrive with feedbackId 0, so they are matched here by the server's id.
        if (rowId < 0 && info.contentId > 0) {
            Cursor cursor = db.query("feedback", new String[] { "_id" }, "content_id = ?",
                    new String[] { String.valueOf(info.contentId) }, null, null, null);
            try {
                if (cursor.moveToFirst()) {
                    rowId = cursor.getLong(0);
                    db.update("feedback", values, "_id = ?", new String[] { String.valueOf(rowId) });
                }
            } finally {
                cursor.close();
            }
        }
        // Neither match found, so a new row is added and its id becomes feedbackId.
        if (rowId < 0) {
            rowId = db.insert("feedback", null, values);
        }
        // The caller's object is changed in place, so after insert a new feedback carries its row
        // id for later updates and deletes.
        info.feedbackId = rowId;

        // An empty attachment list leaves the stored paths as they are; a non-empty one replaces
        // them all (delete, then insert), so repeated upserts don't store a path twice.
        if (!info.attachs.isEmpty()) {
            String[] idArg = { String.valueOf(rowId) };
            db.delete("attachment", "feedback_id = ?", idArg);
            for (String path : info.attachs) {
                ContentValues attach = new ContentValues();
                attach.put("feedback_id", rowId);
                attach.put("path", path);
                db.insert("attachment", null, attach);
            }
        }

        // Replies are linked by content_id, so a record without a server id stores none.
        if (info.replyInfos != null && info.contentId > 0) {
            for (ReplyInfo reply : info.replyInfos) {
                ContentValues r = new ContentValues();
                r.put("reply_id", reply.replyId);
                r.put("content_id", info.contentId);
                r.put("reply_time", reply.replyTime);
                r.put("reply_person", reply.replyPerson);
                r.put("reply_content", reply.replyContent);
                r.put("is_read", "false");
                // A reply stored before keeps its row and its read state.
                db.insertWithOnConflict("reply", null, r, SQLiteDatabase.CONFLICT_IGNORE);
            }
        }
    }

    /** All records, newest first, each with its attachments and replies (oldest first). */
    public List<FeedbackInfo> queryAll() {
        SQLiteDatabase db = getReadableDatabase();
        List<FeedbackInfo> infos = new ArrayList<FeedbackInfo>();
        // Autoincrement ids only grow, so _id desc gives newest first.
        Cursor cursor = db.query("feedback",
                new String[] { "_id", "content_id", "content", "contact", "send_time" },
                null, null, null, null, "_id desc");
        try {
            while (cursor.moveToNext()) {
                FeedbackInfo info = new FeedbackInfo();
                info.feedbackId = cursor.getLong(0);
                info.contentId = cursor.getLong(1);
                info.content = cursor.getString(2);
                info.userContact = cursor.getString(3);
                info.sendTime = cursor.getString(4);
                // Every returned record gets a non-null reply list, even when it has no replies.
                info.replyInfos = new ArrayList<ReplyInfo>();
                infos.add(info);
            }
        } finally {
            cursor.close();
        }
        // The feedback cursor is closed before these per-record queries, so at most one cursor is
        // open at a time; each record costs one query, or two when it has a server id.
        for (FeedbackInfo info : infos) {
            Cursor attachs = db.query("attachment", new String[] { "path" }, "feedback_id = ?",
                    new String[] { String.valueOf(info.feedbackId) }, null, null, "_id");
            try {
                while (attachs.moveToNext()) {
                    info.attachs.add(attachs.getString(0));
                }
            } finally {
                attachs.close();
            }
            // Unsent records have no server id, so there are no replies to look up.
            if (info.contentId <= 0) {
                continue;
            }
            Cursor replies = db.query("reply", new String[] { "_id", "reply_id", "reply_time",
                    "reply_person", "reply_content", "is_read" }, "content_id = ?",
                    new String[] { String.valueOf(info.contentId) }, null, null,
                    "reply_time, reply_id");
            try {
                while (replies.moveToNext()) {
                    ReplyInfo reply = new ReplyInfo();
                    reply.infoId = replies.getInt(0);
                    reply.replyId = replies.getLong(1);
                    reply.replyTime = replies.getLong(2);
                    reply.replyPerson = replies.getString(3);
                    reply.replyContent = replies.getString(4);
                    // Only the exact text 'true' counts as read; anything else, including null, is
                    // unread.
                    reply.read = "true".equals(replies.getString(5));
                    reply.contentId = info.contentId;
                    info.replyInfos.add(reply);
                }
            } finally {
                replies.close();
            }
        }
        return infos;
    }

    /** Marks every unread reply read; returns how many changed. */
    public int markRepliesRead() {
        ContentValues values = new ContentValues();
        values.put("is_read", "true");
        // Only rows that were 'false' change, so the count is the number newly read; a second call
        // returns 0 and tells nobody.
        int changed = getWritableDatabase().update("reply", values, "is_read = ?",
                new String[] { "false" });
        if (changed > 0) {
            manager.notifyDataChanged();
        }
        return changed;
    }

    /** Deletes the records with their attachments and replies. */
    public void delete(List<FeedbackInfo> infos) {
        // A null or empty list returns without touching the database or telling the manager.
        if (infos == null || infos.isEmpty()) {
            return;
        }
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (FeedbackInfo info : infos) {
                String[] idArg = { String.valueOf(info.feedbackId) };
                db.delete("attachment", "feedback_id = ?", idArg);
                // Rows match by feedbackId alone, so a record whose feedbackId is 0 removes
                // nothing here.
                db.delete("feedback", "_id = ?", idArg);
                // Unsent records have no content_id, so they have no reply rows to remove.
                if (info.contentId > 0) {
                    db.delete("reply", "content_id = ?",
                            new String[] { String.valueOf(info.contentId) });
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        manager.notifyDataChanged();
    }
}
