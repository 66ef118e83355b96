/*
 * Declares the Room accessors for the audio_info table: an insert that replaces on conflict, an
 * update matched by primary key, a delete of every row and a full read; AudioDao_Impl supplies the
 * bodies.
 */
package com.torsaza.ra.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.torsaza.ra.bean.audio.AudioInfo;

import java.util.List;

@Dao
public abstract class AudioDao {

    /**
     * A row whose name already exists is replaced rather than rejected.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract void put(AudioInfo audioInfo);

    @Update
    public abstract void edit(AudioInfo audioInfo);

    @Query("delete from AUDIO_INFO")
    public abstract void cleanAll();

    @Query("select * from AUDIO_INFO")
    public abstract List<AudioInfo> all();
}
