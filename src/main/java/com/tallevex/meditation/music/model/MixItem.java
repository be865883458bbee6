/*
 * Holds a mix's id, name, category, cover and sound ids, all set once in the constructor; changing
 * a mix means building a new one, as SoundPlayerManager.toggleSound does.
 */
package com.tallevex.meditation.music.model;

import java.util.List;

/**
 * A mix of sounds played together, shown under one category with one cover.
 */
public class MixItem {
    private final int id;
    private final String name;
    private final int categoryId;
    private final MixCoverItem mixSoundCover;
    /**
     * Stored exactly as passed; presets pass fixed-size Arrays.asList lists.
     */
    private final List<Integer> soundIds;

    public MixItem(int id, String name, int categoryId, MixCoverItem mixSoundCover, List<Integer> soundIds) {
        this.id = id;
        this.name = name;
        this.categoryId = categoryId;
        this.mixSoundCover = mixSoundCover;
        this.soundIds = soundIds;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public MixCoverItem getMixSoundCover() {
        return mixSoundCover;
    }

    public List<Integer> getSoundIds() {
        return soundIds;
    }
}
