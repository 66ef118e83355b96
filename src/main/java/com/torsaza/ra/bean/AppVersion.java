package com.torsaza.ra.bean;

/**
 * The newest version the server offers: its versionCode, the package's URL and what it brings.
 */
public class AppVersion {
    private int version;
    private String filepath;
    private String description;

    public int getVersion() {
        return version;
    }

    public String getFilepath() {
        return filepath;
    }

    public String getDescription() {
        return description;
    }
}
