/*
 * Declares a keyword-to-content store over the Pair table: put inserts or overwrites a conflicting
 * row, delete removes rows for a keyword, and get returns one row or null.
 */
package com.torsaza.ra.dao;

import static androidx.room.OnConflictStrategy.REPLACE;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import com.torsaza.ra.bean.Pair;

@Dao
public abstract class PairDao {

    @Insert(onConflict = REPLACE)
    public abstract void put(Pair pair);

    @Query("delete from Pair where keyword =:keyword")
    public abstract void delete(String keyword);

    @Query("select * from Pair where keyword = :keyword limit 1")
    public abstract Pair get(String keyword);
}
