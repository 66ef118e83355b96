/*
 * Implements the drug-reminder data access on a RoomDatabase. Each write method runs one prepared
 * SQL statement inside a database transaction, and the two read methods map cursor rows back into
 * DrugRemindBean objects column by column. The constructor builds every statement holder once.
 * Insert, delete and update use entity adapters that bind a bean's fields, while clean,
 * setIgnoreAt and sureDrug borrow a shared statement, bind plain arguments and hand it back
 * afterwards. The thirteen columns appear in the same order in the insert and update SQL, the bind
 * methods and both read loops, so a new column must be added to every one of them.
 */
package com.torsaza.ra.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.torsaza.ra.bean.DrugRemindBean;

import java.util.ArrayList;
import java.util.List;

public final class DrugRemindDao_Impl extends DrugRemindDao {
  /**
   * Every statement runs against this database, and its beginTransaction and endTransaction pairs
   * make each write all-or-nothing.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfDrugRemindBean;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfDrugRemindBean;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfDrugRemindBean;

  private final SharedSQLiteStatement __preparedStmtOfClean;

  private final SharedSQLiteStatement __preparedStmtOfSetIgnoreAt;

  private final SharedSQLiteStatement __preparedStmtOfSureDrug;

  public DrugRemindDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Used for one bean or a list. With OR REPLACE, a row that conflicts with the new one on a key
    // or unique column is removed and the new row is written, so adding a reminder that already
    // exists overwrites it instead of failing.
    this.__insertionAdapterOfDrugRemindBean = new EntityInsertionAdapter<DrugRemindBean>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `DrugRemindBean`(`drugId`,`drugName`,`brand`,`dosage`,`total`,`last`,`unit`,`weekDays`,`monthDays`,`remindTime`,`ignoreAt`,`firstNotify`,`notifyTimes`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DrugRemindBean value) {
        // Placeholders are 1-based and follow the column list in the SQL above: 1 is drugId, 2 is
        // drugName and so on up to 13 for notifyTimes. A null text field is stored as SQL NULL,
        // and numeric getters are bound directly.
        stmt.bindLong(1, value.getDrugId());
        if (value.getDrugName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getDrugName());
        }
        if (value.getBrand() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getBrand());
        }
        stmt.bindLong(4, value.getDosage());
        stmt.bindLong(5, value.getTotal());
        stmt.bindLong(6, value.getLast());
        if (value.getUnit() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getUnit());
        }
        if (value.getWeekDays() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getWeekDays());
        }
        if (value.getMonthDays() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getMonthDays());
        }
        if (value.getRemindTime() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getRemindTime());
        }
        stmt.bindLong(11, value.getIgnoreAt());
        stmt.bindLong(12, value.getFirstNotify());
        stmt.bindLong(13, value.getNotifyTimes());
      }
    };
    // Only drugId is bound and the other fields of the bean are ignored, so a bean carrying just
    // the right id is enough to delete its row.
    this.__deletionAdapterOfDrugRemindBean = new EntityDeletionOrUpdateAdapter<DrugRemindBean>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `DrugRemindBean` WHERE `drugId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DrugRemindBean value) {
        stmt.bindLong(1, value.getDrugId());
      }
    };
    // OR ABORT makes a constraint violation fail the statement and throw, which then rolls back
    // the transaction in updateRemind. There are fourteen placeholders: 1 to 13 set the columns
    // and 14 selects the row.
    this.__updateAdapterOfDrugRemindBean = new EntityDeletionOrUpdateAdapter<DrugRemindBean>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `DrugRemindBean` SET `drugId` = ?,`drugName` = ?,`brand` = ?,`dosage` = ?,`total` = ?,`last` = ?,`unit` = ?,`weekDays` = ?,`monthDays` = ?,`remindTime` = ?,`ignoreAt` = ?,`firstNotify` = ?,`notifyTimes` = ? WHERE `drugId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DrugRemindBean value) {
        stmt.bindLong(1, value.getDrugId());
        if (value.getDrugName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getDrugName());
        }
        if (value.getBrand() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getBrand());
        }
        stmt.bindLong(4, value.getDosage());
        stmt.bindLong(5, value.getTotal());
        stmt.bindLong(6, value.getLast());
        if (value.getUnit() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getUnit());
        }
        if (value.getWeekDays() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getWeekDays());
        }
        if (value.getMonthDays() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getMonthDays());
        }
        if (value.getRemindTime() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getRemindTime());
        }
        stmt.bindLong(11, value.getIgnoreAt());
        stmt.bindLong(12, value.getFirstNotify());
        stmt.bindLong(13, value.getNotifyTimes());
        // The WHERE placeholder reuses drugId, so the row is found by the bean's id and position 1
        // writes the same id back. A bean whose id is not in the table changes nothing.
        stmt.bindLong(14, value.getDrugId());
      }
    };
    // Shared statements are compiled once and lent out through acquire and release, so each method
    // that uses one must release it in finally.
    this.__preparedStmtOfClean = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from DrugRemindBean";
        return _query;
      }
    };
    // Rows are matched by drugName rather than by id, so every row with that name changes.
    // firstNotify and notifyTimes are reset to 0 whenever an ignore time is set.
    this.__preparedStmtOfSetIgnoreAt = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "update DrugRemindBean set ignoreAt = ?,firstNotify = 0,notifyTimes = 0 where drugName = ?";
        return _query;
      }
    };
    // Matches rows the same way as the ignore statement, but writes the last column and resets the
    // same two notification counters.
    this.__preparedStmtOfSureDrug = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "update DrugRemindBean set last = ?,firstNotify = 0,notifyTimes = 0 where drugName = ?";
        return _query;
      }
    };
  }

  @Override
  public void addRemind(final DrugRemindBean drugRemindBean) {
    // If insert throws, setTransactionSuccessful is skipped and endTransaction rolls the write
    // back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfDrugRemindBean.insert(drugRemindBean);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void addMoreRemind(final List<DrugRemindBean> remindList) {
    // The whole list is inserted in one transaction, so either every bean is stored or, on an
    // exception, none is. An empty list commits with no change.
    __db.beginTransaction();
    try {
      __insertionAdapterOfDrugRemindBean.insert(remindList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteDrugRemind(final DrugRemindBean drugRemindBean) {
    __db.beginTransaction();
    try {
      // Deletes the row with this bean's drugId. An id that is not present deletes nothing and
      // raises no error.
      __deletionAdapterOfDrugRemindBean.handle(drugRemindBean);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateRemind(final DrugRemindBean drugRemindBean) {
    __db.beginTransaction();
    try {
      // The matched-row count is not passed back to the caller, so an update that matched no row
      // goes unnoticed here.
      __updateAdapterOfDrugRemindBean.handle(drugRemindBean);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void clean() {
    // The statement is taken before the transaction starts and given back only after
    // endTransaction, so it is never lent out again while still in use.
    final SupportSQLiteStatement _stmt = __preparedStmtOfClean.acquire();
    __db.beginTransaction();
    try {
      // Empties the whole table. No placeholders are bound.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClean.release(_stmt);
    }
  }

  @Override
  public void setIgnoreAt(final String drugName, final long ignoreAt) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfSetIgnoreAt.acquire();
    __db.beginTransaction();
    try {
      // Index 1 is ignoreAt and index 2 is drugName, matching the order of the ? marks in the SQL.
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, ignoreAt);
      _argIndex = 2;
      // A null name binds NULL, and drugName = NULL is never true in SQL, so no row is updated.
      if (drugName == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, drugName);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfSetIgnoreAt.release(_stmt);
    }
  }

  @Override
  public void sureDrug(final String drugName, final int dosage) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfSureDrug.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // dosage is an int widened to long for binding, and it is read back with getInt.
      _stmt.bindLong(_argIndex, dosage);
      _argIndex = 2;
      // As in setIgnoreAt, a null name updates no row.
      if (drugName == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, drugName);
      }
      // Example: sureDrug("X", 2) sets last to 2 and firstNotify and notifyTimes to 0 on every row
      // named X.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfSureDrug.release(_stmt);
    }
  }

  @Override
  public List<DrugRemindBean> all() {
    // Reads run without an explicit transaction. Zero bind arguments are declared because the SQL
    // has no placeholders.
    final String _sql = "select * from DrugRemindBean";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are looked up by name once before the loop, so the column order of select
      // * does not matter. A missing column makes getColumnIndexOrThrow throw.
      final int _cursorIndexOfDrugId = _cursor.getColumnIndexOrThrow("drugId");
      final int _cursorIndexOfDrugName = _cursor.getColumnIndexOrThrow("drugName");
      final int _cursorIndexOfBrand = _cursor.getColumnIndexOrThrow("brand");
      final int _cursorIndexOfDosage = _cursor.getColumnIndexOrThrow("dosage");
      final int _cursorIndexOfTotal = _cursor.getColumnIndexOrThrow("total");
      final int _cursorIndexOfLast = _cursor.getColumnIndexOrThrow("last");
      final int _cursorIndexOfUnit = _cursor.getColumnIndexOrThrow("unit");
      final int _cursorIndexOfWeekDays = _cursor.getColumnIndexOrThrow("weekDays");
      final int _cursorIndexOfMonthDays = _cursor.getColumnIndexOrThrow("monthDays");
      final int _cursorIndexOfRemindTime = _cursor.getColumnIndexOrThrow("remindTime");
      final int _cursorIndexOfIgnoreAt = _cursor.getColumnIndexOrThrow("ignoreAt");
      final int _cursorIndexOfFirstNotify = _cursor.getColumnIndexOrThrow("firstNotify");
      final int _cursorIndexOfNotifyTimes = _cursor.getColumnIndexOrThrow("notifyTimes");
      // Sized to the row count so the list does not grow while filling. An empty table gives an
      // empty list, not null.
      final List<DrugRemindBean> _result = new ArrayList<DrugRemindBean>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DrugRemindBean _item;
        _item = new DrugRemindBean();
        final int _tmpDrugId;
        _tmpDrugId = _cursor.getInt(_cursorIndexOfDrugId);
        _item.setDrugId(_tmpDrugId);
        final String _tmpDrugName;
        // Text columns holding SQL NULL come back as null, matching how the bind methods store
        // null fields.
        _tmpDrugName = _cursor.getString(_cursorIndexOfDrugName);
        _item.setDrugName(_tmpDrugName);
        final String _tmpBrand;
        _tmpBrand = _cursor.getString(_cursorIndexOfBrand);
        _item.setBrand(_tmpBrand);
        final int _tmpDosage;
        _tmpDosage = _cursor.getInt(_cursorIndexOfDosage);
        _item.setDosage(_tmpDosage);
        final int _tmpTotal;
        _tmpTotal = _cursor.getInt(_cursorIndexOfTotal);
        _item.setTotal(_tmpTotal);
        final int _tmpLast;
        _tmpLast = _cursor.getInt(_cursorIndexOfLast);
        _item.setLast(_tmpLast);
        final String _tmpUnit;
        _tmpUnit = _cursor.getString(_cursorIndexOfUnit);
        _item.setUnit(_tmpUnit);
        final String _tmpWeekDays;
        _tmpWeekDays = _cursor.getString(_cursorIndexOfWeekDays);
        _item.setWeekDays(_tmpWeekDays);
        final String _tmpMonthDays;
        _tmpMonthDays = _cursor.getString(_cursorIndexOfMonthDays);
        _item.setMonthDays(_tmpMonthDays);
        final String _tmpRemindTime;
        _tmpRemindTime = _cursor.getString(_cursorIndexOfRemindTime);
        _item.setRemindTime(_tmpRemindTime);
        final long _tmpIgnoreAt;
        // ignoreAt and firstNotify are read as long, and the other numeric columns as int, to fit
        // the bean's setter types.
        _tmpIgnoreAt = _cursor.getLong(_cursorIndexOfIgnoreAt);
        _item.setIgnoreAt(_tmpIgnoreAt);
        final long _tmpFirstNotify;
        _tmpFirstNotify = _cursor.getLong(_cursorIndexOfFirstNotify);
        _item.setFirstNotify(_tmpFirstNotify);
        final int _tmpNotifyTimes;
        _tmpNotifyTimes = _cursor.getInt(_cursorIndexOfNotifyTimes);
        _item.setNotifyTimes(_tmpNotifyTimes);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled query released even when mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public DrugRemindBean byDrugName(final String drugName) {
    // With limit 1, when several rows share a name only the first row SQLite returns is mapped.
    final String _sql = "select * from DrugRemindBean where drugName = ? limit 1";
    // Declares one bind argument for the single ? placeholder.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null name matches no row, so the method then returns null.
    if (drugName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, drugName);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfDrugId = _cursor.getColumnIndexOrThrow("drugId");
      final int _cursorIndexOfDrugName = _cursor.getColumnIndexOrThrow("drugName");
      final int _cursorIndexOfBrand = _cursor.getColumnIndexOrThrow("brand");
      final int _cursorIndexOfDosage = _cursor.getColumnIndexOrThrow("dosage");
      final int _cursorIndexOfTotal = _cursor.getColumnIndexOrThrow("total");
      final int _cursorIndexOfLast = _cursor.getColumnIndexOrThrow("last");
      final int _cursorIndexOfUnit = _cursor.getColumnIndexOrThrow("unit");
      final int _cursorIndexOfWeekDays = _cursor.getColumnIndexOrThrow("weekDays");
      final int _cursorIndexOfMonthDays = _cursor.getColumnIndexOrThrow("monthDays");
      final int _cursorIndexOfRemindTime = _cursor.getColumnIndexOrThrow("remindTime");
      final int _cursorIndexOfIgnoreAt = _cursor.getColumnIndexOrThrow("ignoreAt");
      final int _cursorIndexOfFirstNotify = _cursor.getColumnIndexOrThrow("firstNotify");
      final int _cursorIndexOfNotifyTimes = _cursor.getColumnIndexOrThrow("notifyTimes");
      final DrugRemindBean _result;
      // moveToFirst returns false on an empty result, which is how a missing name becomes a null
      // return.
      if(_cursor.moveToFirst()) {
        _result = new DrugRemindBean();
        final int _tmpDrugId;
        _tmpDrugId = _cursor.getInt(_cursorIndexOfDrugId);
        _result.setDrugId(_tmpDrugId);
        final String _tmpDrugName;
        _tmpDrugName = _cursor.getString(_cursorIndexOfDrugName);
        _result.setDrugName(_tmpDrugName);
        final String _tmpBrand;
        _tmpBrand = _cursor.getString(_cursorIndexOfBrand);
        _result.setBrand(_tmpBrand);
        final int _tmpDosage;
        _tmpDosage = _cursor.getInt(_cursorIndexOfDosage);
        _result.setDosage(_tmpDosage);
        final int _tmpTotal;
        _tmpTotal = _cursor.getInt(_cursorIndexOfTotal);
        _result.setTotal(_tmpTotal);
        final int _tmpLast;
        _tmpLast = _cursor.getInt(_cursorIndexOfLast);
        _result.setLast(_tmpLast);
        final String _tmpUnit;
        _tmpUnit = _cursor.getString(_cursorIndexOfUnit);
        _result.setUnit(_tmpUnit);
        final String _tmpWeekDays;
        _tmpWeekDays = _cursor.getString(_cursorIndexOfWeekDays);
        _result.setWeekDays(_tmpWeekDays);
        final String _tmpMonthDays;
        _tmpMonthDays = _cursor.getString(_cursorIndexOfMonthDays);
        _result.setMonthDays(_tmpMonthDays);
        final String _tmpRemindTime;
        _tmpRemindTime = _cursor.getString(_cursorIndexOfRemindTime);
        _result.setRemindTime(_tmpRemindTime);
        final long _tmpIgnoreAt;
        _tmpIgnoreAt = _cursor.getLong(_cursorIndexOfIgnoreAt);
        _result.setIgnoreAt(_tmpIgnoreAt);
        final long _tmpFirstNotify;
        _tmpFirstNotify = _cursor.getLong(_cursorIndexOfFirstNotify);
        _result.setFirstNotify(_tmpFirstNotify);
        final int _tmpNotifyTimes;
        _tmpNotifyTimes = _cursor.getInt(_cursorIndexOfNotifyTimes);
        _result.setNotifyTimes(_tmpNotifyTimes);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
