/*
 * Room database for three entity tables at schema version 3, kept as a single static instance.
 * init builds it from a Context together with the migrations, $ returns it and throws until init
 * has run, and the abstract getters hand out one DAO per table.
 */
package com.torsaza.ra.dao;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.torsaza.ra.bean.DrugRemindBean;
import com.torsaza.ra.bean.Pair;
import com.torsaza.ra.bean.audio.AudioInfo;

@Database(entities = {DrugRemindBean.class, Pair.class, AudioInfo.class}, version = 3)
public abstract class Db extends RoomDatabase {

    private static Db instance;

    public static void init(Context context) {
        // Each call builds a fresh database object and overwrites any earlier instance.
        instance = Room.databaseBuilder(context, Db.class, "air_meter.db").
                addMigrations(MIGRATION_1_2, MIGRATION_2_3, MIGRATION_1_3).build();
    }

    public static Db $() {
        if (instance == null) throw new RuntimeException("must call init() before use");
        return instance;
    }

    public abstract DrugRemindDao remindDao();

    public abstract PairDao pairDao();

    public abstract AudioDao audioDao();

    static final Migration MIGRATION_1_2 = new Migration(1, 2) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {

        }
    };


    static final Migration MIGRATION_2_3 = new Migration(2, 3) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {

        }
    };

    // Upgrading from version 1 takes this direct step, since Room prefers the migration that
    // reaches the highest version. It creates audio_info with the same columns Db_Impl validates:
    // name as the non-null primary key, a non-null downloadUrl and a nullable filePath.
    static final Migration MIGRATION_1_3 = new Migration(1, 3) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("create table 'audio_info' ('name' text primary key not null, 'downloadUrl' text not null,'filePath' text)");
        }
    };

}
