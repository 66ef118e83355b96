/*
 * A Room entity that stores one string content under each keyword. The keyword is the non-null
 * primary key, so a table holds at most one row per keyword. HeaderInterceptor reads the request
 * token from the row keyed "Token".
 */
package com.torsaza.ra.bean;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A keyword and its content, the app's key-value store in Room.
 */
@Entity
public class Pair {
    @PrimaryKey
    @NonNull
    private String keyword;
    private String content;

    public Pair() {
    }

    public Pair(@NonNull String keyword, String content) {
        this.keyword = keyword;
        this.content = content;
    }

    @NonNull
    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(@NonNull String keyword) {
        this.keyword = keyword;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
