package com.zaltatro.common.entity;

/**
 * What the player notification shows: its key (which notification it is), the title and the
 * path of the picture file ("" for none).
 */
public class KGNotificationInfo {
    private int key;
    private String displayName;
    private String imagePath;

    public int getKey() {
        return key;
    }

    public void setKey(int key) {
        this.key = key;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }
}
