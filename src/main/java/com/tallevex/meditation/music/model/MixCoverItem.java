/*
 * An immutable value that pairs an id with two int resource ids, a cover and a bigger cover. All
 * three are final and set only by the constructor. Its toString prints under the label
 * MixSoundCover.
 */
package com.tallevex.meditation.music.model;

public class MixCoverItem {
    private final int id;
    private final int coverResId;
    private final int bigCoverResId;

    public MixCoverItem(int id, int coverResId, int bigCoverResId) {
        this.id = id;
        this.coverResId = coverResId;
        this.bigCoverResId = bigCoverResId;
    }

    @Override
    public String toString() {
        return "MixSoundCover{" +
                "id=" + id +
                ", coverResId=" + coverResId +
                ", bigCoverResId=" + bigCoverResId +
                '}';
    }

    public int getId() {
        return id;
    }

    public int getCoverResId() {
        return coverResId;
    }

    public int getBigCoverResId() {
        return bigCoverResId;
    }
}
