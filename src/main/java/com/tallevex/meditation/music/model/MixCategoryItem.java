package com.tallevex.meditation.music.model;

/**
 * A category of the mix strip; checked marks the one whose page is shown.
 */
public class MixCategoryItem {
    private final int id;
    private final String name;
    /**
     * Starts false; getListMixCategoryItem checks only "All".
     */
    private boolean checked;

    public MixCategoryItem(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
