/*
 * Stand-in for the phone's calendar, which Robolectric doesn't have: a ContentProvider on SQLite for the
 * authority com.android.calendar, with calendars, events, reminders and instances/when/BEGIN/END as
 * CalendarUtils uses them. Register it with Robolectric.setupContentProvider(CalendarProvider.class, AUTHORITY).
 */
package com.android.providers.calendar;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.CalendarContract;

public class CalendarProvider extends ContentProvider {
    public static final String AUTHORITY = "com.android.calendar";
    private static final int CALENDARS = 1, EVENTS = 2, EVENT_ID = 3, REMINDERS = 4, INSTANCES = 5;
    private static final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        matcher.addURI(AUTHORITY, "calendars", CALENDARS);
        matcher.addURI(AUTHORITY, "events", EVENTS);
        matcher.addURI(AUTHORITY, "events/#", EVENT_ID);
        matcher.addURI(AUTHORITY, "reminders", REMINDERS);
        matcher.addURI(AUTHORITY, "instances/when/#/#", INSTANCES);
    }

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("create table Calendars (_id integer primary key autoincrement, name text, account_name text,"
                        + " account_type text, calendar_displayName text, visible integer, calendar_color integer,"
                        + " calendar_access_level integer, sync_events integer, calendar_timezone text,"
                        + " ownerAccount text, canOrganizerRespond integer)");
                db.execSQL("create table Events (_id integer primary key autoincrement, calendar_id integer, title text,"
                        + " description text, dtstart integer, dtend integer, hasAlarm integer, rrule text,"
                        + " eventTimezone text)");
                db.execSQL("create table Reminders (_id integer primary key autoincrement, event_id integer,"
                        + " minutes integer, method integer)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = helper.getReadableDatabase();
        switch (matcher.match(uri)) {
            case CALENDARS:
                return db.query("Calendars", projection, selection, selectionArgs, null, null, sortOrder);
            case EVENTS:
                return db.query("Events", projection, selection, selectionArgs, null, null, sortOrder);
            case INSTANCES:
                // Unlike Android's Instances table, this ignores the projection and rrule and
                // returns each event once only when its dtstart lies between the two path times,
                // rather than expanding repeats or matching events that merely overlap the range.
                return db.rawQuery("select _id, _id as event_id, calendar_id, title, description, dtstart, dtend,"
                        + " dtstart as begin, dtend as end from Events where dtstart between ? and ? order by dtstart",
                        new String[]{uri.getPathSegments().get(2), uri.getPathSegments().get(3)});
            // Querying reminders or a single events/# URI throws here, while Android's calendar
            // provider answers both.
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table;
        switch (matcher.match(uri)) {
            case CALENDARS:
                if (!"true".equals(uri.getQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER))) {
                    throw new IllegalArgumentException("only a sync adapter may insert calendars");
                }
                table = "Calendars";
                break;
            case EVENTS:
                table = "Events";
                break;
            case REMINDERS:
                table = "Reminders";
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        long id = helper.getWritableDatabase().insert(table, null, values);
        return id < 0 ? null : ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if (matcher.match(uri) != EVENT_ID) throw new IllegalArgumentException("Unknown URI " + uri);
        String id = String.valueOf(ContentUris.parseId(uri));
        SQLiteDatabase db = helper.getWritableDatabase();
        db.delete("Reminders", "event_id = ?", new String[]{id});
        return db.delete("Events", "_id = ?", new String[]{id});
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Android's calendar provider supports updates; this stub rejects every one.
        throw new UnsupportedOperationException("CalendarUtils updates nothing");
    }

    @Override
    public String getType(Uri uri) {
        // Gives null for every URI, where Android's provider reports a MIME type.
        return null;
    }
}
