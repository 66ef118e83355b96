/*
 * Implements AudioDao over the RoomDatabase passed to the constructor, which builds one reusable
 * insert adapter, one update adapter and one shared delete statement. Each write runs between
 * beginTransaction and endTransaction, and only marks success after the statement returns, so an
 * exception rolls the change back. all() maps every cursor row to a new AudioInfo through its
 * setters. The parameter order in each bind method must match the placeholder order in its SQL
 * text.
 */
package com.torsaza.ra.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.torsaza.ra.bean.audio.AudioInfo;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AudioDao_Impl extends AudioDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfAudioInfo;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfAudioInfo;

  private final SharedSQLiteStatement __preparedStmtOfCleanAll;

  public AudioDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAudioInfo = new EntityInsertionAdapter<AudioInfo>(__db) {
      @Override
      public String createQuery() {
        // Placeholders 1 to 3 are name, downloadUrl and filePath; a null field is bound as SQL
        // NULL, and the table declares name and downloadUrl NOT NULL, so SQLite rejects a row
        // where either is null.
        return "INSERT OR REPLACE INTO `audio_info`(`name`,`downloadUrl`,`filePath`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AudioInfo value) {
        if (value.getName() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getName());
        }
        if (value.getDownloadUrl() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getDownloadUrl());
        }
        if (value.getFilePath() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getFilePath());
        }
      }
    };
    this.__updateAdapterOfAudioInfo = new EntityDeletionOrUpdateAdapter<AudioInfo>(__db) {
      @Override
      public String createQuery() {
        // The fourth placeholder is the key in the WHERE clause; name is both set and matched, so
        // edit cannot rename a row, and OR ABORT stops the statement on a constraint error.
        return "UPDATE OR ABORT `audio_info` SET `name` = ?,`downloadUrl` = ?,`filePath` = ? WHERE `name` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AudioInfo value) {
        if (value.getName() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getName());
        }
        if (value.getDownloadUrl() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getDownloadUrl());
        }
        if (value.getFilePath() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getFilePath());
        }
        // Parameter 4 repeats the name so the update targets the row already stored under that
        // name.
        if (value.getName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getName());
        }
      }
    };
    this.__preparedStmtOfCleanAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from AUDIO_INFO";
        return _query;
      }
    };
  }

  @Override
  public void put(final AudioInfo audioInfo) {
    // The transaction ensures the insert is either committed whole or rolled back if it throws.
    __db.beginTransaction();
    try {
      __insertionAdapterOfAudioInfo.insert(audioInfo);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void edit(final AudioInfo audioInfo) {
    __db.beginTransaction();
    try {
      // If no row has this name, the update matches nothing and no error is raised.
      __updateAdapterOfAudioInfo.handle(audioInfo);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void cleanAll() {
    // The shared statement is reused across calls; it is handed back in the finally block so the
    // next caller can acquire it even after a failure.
    final SupportSQLiteStatement _stmt = __preparedStmtOfCleanAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfCleanAll.release(_stmt);
    }
  }

  @Override
  public List<AudioInfo> all() {
    final String _sql = "select * from AUDIO_INFO";
    // The query takes no arguments, hence a bind count of 0.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column indexes are looked up once before the loop; getColumnIndexOrThrow throws if the
      // table lacks one of these columns.
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfDownloadUrl = _cursor.getColumnIndexOrThrow("downloadUrl");
      final int _cursorIndexOfFilePath = _cursor.getColumnIndexOrThrow("filePath");
      // The list is sized to the row count; an empty table yields an empty list, never null.
      final List<AudioInfo> _result = new ArrayList<AudioInfo>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final AudioInfo _item;
        _item = new AudioInfo();
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmpName);
        final String _tmpDownloadUrl;
        _tmpDownloadUrl = _cursor.getString(_cursorIndexOfDownloadUrl);
        _item.setDownloadUrl(_tmpDownloadUrl);
        final String _tmpFilePath;
        _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
        _item.setFilePath(_tmpFilePath);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the query object released even when mapping throws.
      _cursor.close();
      _statement.release();
    }
  }
}
