/*
 * A Room row in table audio_info for one sound. The row is keyed by its name and carries a
 * required download URL and an optional local file path. The two-argument constructor leaves
 * filePath unset, and DrugRemindDaoTest stores a sound this way.
 */
package com.torsaza.ra.bean.audio;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A breath sound: where it is downloaded from, and the local file once it has been.
 */
@Entity(tableName = "audio_info")
public class AudioInfo {
    @PrimaryKey
    @NonNull
    private String name;
    @NonNull
    private String downloadUrl;
    /**
     * Nullable: this stays null until setFilePath records where the downloaded file was saved.
     */
    private String filePath;

    public AudioInfo() {
    }

    public AudioInfo(@NonNull String name, @NonNull String downloadUrl) {
        this.name = name;
        this.downloadUrl = downloadUrl;
    }

    @NonNull
    public String getName() {
        return name;
    }

    public void setName(@NonNull String name) {
        this.name = name;
    }

    @NonNull
    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(@NonNull String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
