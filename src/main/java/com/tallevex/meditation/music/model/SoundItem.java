package com.tallevex.meditation.music.model;

/**
 * One sound: its name, its icon and the file under the sounds assets folder.
 */
public class SoundItem {
    private final int id;
    private final String name;
    private final int iconResId;
    /**
     * Opened with AssetManager.openFd, which works only when the asset is stored uncompressed.
     */
    private final String fileName;

    public SoundItem(int id, String name, int iconResId, String fileName) {
        this.id = id;
        this.name = name;
        this.iconResId = iconResId;
        this.fileName = fileName;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getIconResId() {
        return iconResId;
    }

    public String getFileName() {
        return fileName;
    }
}
