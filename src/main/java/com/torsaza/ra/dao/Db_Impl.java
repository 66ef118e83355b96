/*
 * Concrete Room database. createOpenHelper wires a RoomOpenHelper whose delegate creates, drops
 * and validates the DrugRemindBean, Pair and audio_info tables at version 3, then asks the
 * configured factory for the SQLite helper. The invalidation tracker watches those same three
 * tables, and clearAllTables empties them in one transaction. Each DAO getter creates its
 * implementation once and caches it in a volatile field. The table SQL, the validation columns and
 * the tracker names must all list the same tables and columns, or opening or migrating the
 * database fails.
 */
package com.torsaza.ra.dao;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings({"unchecked", "deprecation"})
public final class Db_Impl extends Db {
  private volatile DrugRemindDao _drugRemindDao;

  private volatile PairDao _pairDao;

  private volatile AudioDao _audioDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Version 3 and the two hash strings identify this schema; the first hash is the one written
    // into room_master_table when the tables are created, so a later open can compare it with the
    // stored value.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(3) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Every statement uses IF NOT EXISTS, so running it against a database that already has a
        // table leaves that table unchanged.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `DrugRemindBean` (`drugId` INTEGER NOT NULL, `drugName` TEXT, `brand` TEXT, `dosage` INTEGER NOT NULL, `total` INTEGER NOT NULL, `last` INTEGER NOT NULL, `unit` TEXT, `weekDays` TEXT, `monthDays` TEXT, `remindTime` TEXT, `ignoreAt` INTEGER NOT NULL, `firstNotify` INTEGER NOT NULL, `notifyTimes` INTEGER NOT NULL, PRIMARY KEY(`drugId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Pair` (`keyword` TEXT NOT NULL, `content` TEXT, PRIMARY KEY(`keyword`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `audio_info` (`name` TEXT NOT NULL, `downloadUrl` TEXT NOT NULL, `filePath` TEXT, PRIMARY KEY(`name`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row id 42 holds the schema hash, and INSERT OR REPLACE keeps exactly one such row.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"ef68e02fc8d96811642631e6f96627e2\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops only the three entity tables; room_master_table stays and is overwritten when
        // createAllTables runs again.
        _db.execSQL("DROP TABLE IF EXISTS `DrugRemindBean`");
        _db.execSQL("DROP TABLE IF EXISTS `Pair`");
        _db.execSQL("DROP TABLE IF EXISTS `audio_info`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks holds callbacks registered on the builder and is null when none were added;
        // Db.init adds none.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The open database is stored before the invalidation tracker is set up, because the
        // tracker and later queries run against it.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Rebuilds the expected shape of each table (column name, type, NOT NULL flag and
        // primary-key position) and compares it with what TableInfo.read finds on disk; any
        // mismatch throws with both descriptions.
        final HashMap<String, TableInfo.Column> _columnsDrugRemindBean = new HashMap<String, TableInfo.Column>(13);
        _columnsDrugRemindBean.put("drugId", new TableInfo.Column("drugId", "INTEGER", true, 1));
        _columnsDrugRemindBean.put("drugName", new TableInfo.Column("drugName", "TEXT", false, 0));
        _columnsDrugRemindBean.put("brand", new TableInfo.Column("brand", "TEXT", false, 0));
        _columnsDrugRemindBean.put("dosage", new TableInfo.Column("dosage", "INTEGER", true, 0));
        _columnsDrugRemindBean.put("total", new TableInfo.Column("total", "INTEGER", true, 0));
        _columnsDrugRemindBean.put("last", new TableInfo.Column("last", "INTEGER", true, 0));
        _columnsDrugRemindBean.put("unit", new TableInfo.Column("unit", "TEXT", false, 0));
        _columnsDrugRemindBean.put("weekDays", new TableInfo.Column("weekDays", "TEXT", false, 0));
        _columnsDrugRemindBean.put("monthDays", new TableInfo.Column("monthDays", "TEXT", false, 0));
        _columnsDrugRemindBean.put("remindTime", new TableInfo.Column("remindTime", "TEXT", false, 0));
        _columnsDrugRemindBean.put("ignoreAt", new TableInfo.Column("ignoreAt", "INTEGER", true, 0));
        _columnsDrugRemindBean.put("firstNotify", new TableInfo.Column("firstNotify", "INTEGER", true, 0));
        _columnsDrugRemindBean.put("notifyTimes", new TableInfo.Column("notifyTimes", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDrugRemindBean = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDrugRemindBean = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDrugRemindBean = new TableInfo("DrugRemindBean", _columnsDrugRemindBean, _foreignKeysDrugRemindBean, _indicesDrugRemindBean);
        final TableInfo _existingDrugRemindBean = TableInfo.read(_db, "DrugRemindBean");
        if (! _infoDrugRemindBean.equals(_existingDrugRemindBean)) {
          throw new IllegalStateException("Migration didn't properly handle DrugRemindBean(com.torsaza.ra.bean.DrugRemindBean).\n"
                  + " Expected:\n" + _infoDrugRemindBean + "\n"
                  + " Found:\n" + _existingDrugRemindBean);
        }
        final HashMap<String, TableInfo.Column> _columnsPair = new HashMap<String, TableInfo.Column>(2);
        _columnsPair.put("keyword", new TableInfo.Column("keyword", "TEXT", true, 1));
        _columnsPair.put("content", new TableInfo.Column("content", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPair = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPair = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPair = new TableInfo("Pair", _columnsPair, _foreignKeysPair, _indicesPair);
        final TableInfo _existingPair = TableInfo.read(_db, "Pair");
        if (! _infoPair.equals(_existingPair)) {
          throw new IllegalStateException("Migration didn't properly handle Pair(com.torsaza.ra.bean.Pair).\n"
                  + " Expected:\n" + _infoPair + "\n"
                  + " Found:\n" + _existingPair);
        }
        final HashMap<String, TableInfo.Column> _columnsAudioInfo = new HashMap<String, TableInfo.Column>(3);
        // For example, an audio_info created with a nullable downloadUrl would differ here on the
        // NOT NULL flag and fail the open.
        _columnsAudioInfo.put("name", new TableInfo.Column("name", "TEXT", true, 1));
        _columnsAudioInfo.put("downloadUrl", new TableInfo.Column("downloadUrl", "TEXT", true, 0));
        _columnsAudioInfo.put("filePath", new TableInfo.Column("filePath", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAudioInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAudioInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAudioInfo = new TableInfo("audio_info", _columnsAudioInfo, _foreignKeysAudioInfo, _indicesAudioInfo);
        final TableInfo _existingAudioInfo = TableInfo.read(_db, "audio_info");
        if (! _infoAudioInfo.equals(_existingAudioInfo)) {
          throw new IllegalStateException("Migration didn't properly handle audio_info(com.torsaza.ra.bean.audio.AudioInfo).\n"
                  + " Expected:\n" + _infoAudioInfo + "\n"
                  + " Found:\n" + _existingAudioInfo);
        }
      }
    }, "ef68e02fc8d96811642631e6f96627e2", "46459768f8eab197520c0902374bb461");
    // The helper reuses the database name and context from the builder's configuration, with the
    // Room callback above attached.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Writes to these named tables notify observers; the list matches the three tables created
    // above.
    return new InvalidationTracker(this, "DrugRemindBean", "Pair", "audio_info");
  }

  @Override
  public void clearAllTables() {
    // Refuses to run on the main thread unless the builder allowed main-thread queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `DrugRemindBean`");
      _db.execSQL("DELETE FROM `Pair`");
      _db.execSQL("DELETE FROM `audio_info`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends, a full WAL checkpoint writes the log back into the main file,
      // and VACUUM then reclaims space. VACUUM is skipped while an outer transaction is still
      // open, because SQLite refuses it inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public DrugRemindDao remindDao() {
    // Double-checked locking: the volatile read skips the lock once the field is set, and the
    // second check inside synchronized stops two threads from each creating an instance.
    if (_drugRemindDao != null) {
      return _drugRemindDao;
    } else {
      synchronized(this) {
        if(_drugRemindDao == null) {
          _drugRemindDao = new DrugRemindDao_Impl(this);
        }
        return _drugRemindDao;
      }
    }
  }

  @Override
  public PairDao pairDao() {
    if (_pairDao != null) {
      return _pairDao;
    } else {
      synchronized(this) {
        if(_pairDao == null) {
          _pairDao = new PairDao_Impl(this);
        }
        return _pairDao;
      }
    }
  }

  @Override
  public AudioDao audioDao() {
    if (_audioDao != null) {
      return _audioDao;
    } else {
      synchronized(this) {
        if(_audioDao == null) {
          _audioDao = new AudioDao_Impl(this);
        }
        return _audioDao;
      }
    }
  }
}
