/*
 * Implements PairDao's keyword-to-content storage on a RoomDatabase. put binds a Pair into an
 * insert-or-replace statement, delete runs a shared prepared statement, and get maps at most one
 * matching row back into a Pair. Both writes run inside a transaction that commits only when the
 * statement completes without throwing.
 */
package com.torsaza.ra.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.torsaza.ra.bean.Pair;

public final class PairDao_Impl extends PairDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfPair;

  private final SharedSQLiteStatement __preparedStmtOfDelete;

  public PairDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // OR REPLACE overwrites a row that conflicts on a key or unique column, so putting the same
    // keyword again replaces its content instead of failing. A null keyword or content is stored
    // as NULL.
    this.__insertionAdapterOfPair = new EntityInsertionAdapter<Pair>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `Pair`(`keyword`,`content`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Pair value) {
        if (value.getKeyword() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getKeyword());
        }
        if (value.getContent() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getContent());
        }
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from Pair where keyword =?";
        return _query;
      }
    };
  }

  @Override
  public void put(final Pair pair) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfPair.insert(pair);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final String keyword) {
    // The shared statement is acquired before the transaction and released after it, so it is
    // reused only once this call has finished. A null keyword matches no row.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      if (keyword == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, keyword);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  @Override
  public Pair get(final String keyword) {
    // limit 1 together with moveToFirst yields the first matching row, or null when the keyword is
    // absent or null.
    final String _sql = "select * from Pair where keyword = ? limit 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (keyword == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, keyword);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfKeyword = _cursor.getColumnIndexOrThrow("keyword");
      final int _cursorIndexOfContent = _cursor.getColumnIndexOrThrow("content");
      final Pair _result;
      if(_cursor.moveToFirst()) {
        _result = new Pair();
        final String _tmpKeyword;
        _tmpKeyword = _cursor.getString(_cursorIndexOfKeyword);
        _result.setKeyword(_tmpKeyword);
        final String _tmpContent;
        _tmpContent = _cursor.getString(_cursorIndexOfContent);
        _result.setContent(_tmpContent);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed and the query released even if a column lookup throws.
      _cursor.close();
      _statement.release();
    }
  }
}
