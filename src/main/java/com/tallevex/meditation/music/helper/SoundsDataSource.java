/*
 * Holds three static lists that createData fills: five sounds with asset paths, three covers, and
 * six preset mixes that refer to covers by index and to sounds by id. createData clears the lists
 * first, so a second call rebuilds them instead of adding duplicates, and until it runs the
 * getters return empty lists. The getters return the stored lists themselves, so any change a
 * caller makes is seen everywhere. The category list, by contrast, is built fresh on each call
 * from the saved custom mixes.
 */
package com.tallevex.meditation.music.helper;

import android.content.Context;

import com.tallevex.meditation.music.R;
import com.tallevex.meditation.music.model.MixCategoryItem;
import com.tallevex.meditation.music.model.MixCoverItem;
import com.tallevex.meditation.music.model.MixItem;
import com.tallevex.meditation.music.model.SoundItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The built-in sounds, covers and preset mixes, made once by createData and shared app-wide.
 */
public class SoundsDataSource {
    /**
     * Sound ids 1 to 5 here are the ids that the mixes' soundIds and SoundPlayerManager look up.
     */
    private static final List<SoundItem> listSoundItem = new ArrayList<>();
    private static final List<MixCoverItem> listMixCoverItem = new ArrayList<>();
    private static final List<MixItem> listMixItem = new ArrayList<>();

    public static void createData(Context context) {
        listSoundItem.clear();
        listMixCoverItem.clear();
        listMixItem.clear();

        // Paths sit under SOURCE_SOUND_PATH in assets; SoundPlayerManager opens them with openFd.
        listSoundItem.add(new SoundItem(1, "Rain", R.drawable.ic_sound_rain, Constant.SOURCE_SOUND_PATH + "rain.wav"));
        listSoundItem.add(new SoundItem(2, "Ocean", R.drawable.ic_sound_ocean, Constant.SOURCE_SOUND_PATH + "ocean.wav"));
        listSoundItem.add(new SoundItem(3, "Wind", R.drawable.ic_sound_wind, Constant.SOURCE_SOUND_PATH + "wind.wav"));
        listSoundItem.add(new SoundItem(4, "Birds", R.drawable.ic_sound_birds, Constant.SOURCE_SOUND_PATH + "birds.wav"));
        listSoundItem.add(new SoundItem(5, "Fire", R.drawable.ic_sound_fire, Constant.SOURCE_SOUND_PATH + "fire.wav"));

        listMixCoverItem.add(new MixCoverItem(1, R.drawable.cover_night, R.drawable.big_cover_night));
        listMixCoverItem.add(new MixCoverItem(2, R.drawable.cover_forest, R.drawable.big_cover_forest));
        listMixCoverItem.add(new MixCoverItem(3, R.drawable.cover_sea, R.drawable.big_cover_sea));

        // Covers are taken by list index, so get(0) is cover id 1 and get(2) is cover id 3, and
        // reordering the covers changes which mix gets which. Arrays.asList gives fixed-size
        // lists, which SoundPlayerManager copies before editing.
        listMixItem.add(new MixItem(1, "Rainy Night", 2, listMixCoverItem.get(0), Arrays.asList(1, 3)));
        listMixItem.add(new MixItem(2, "Deep Sleep", 2, listMixCoverItem.get(0), Arrays.asList(2, 3)));
        listMixItem.add(new MixItem(3, "Calm Shore", 3, listMixCoverItem.get(2), Arrays.asList(2, 4)));
        listMixItem.add(new MixItem(4, "Forest Morning", 4, listMixCoverItem.get(1), Arrays.asList(4, 3)));
        listMixItem.add(new MixItem(5, "Study Rain", 5, listMixCoverItem.get(2), Arrays.asList(1)));
        listMixItem.add(new MixItem(6, "Campfire", 6, listMixCoverItem.get(1), Arrays.asList(5, 3)));
    }

    public static List<SoundItem> getListSoundItem() {
        return listSoundItem;
    }

    public static List<MixCoverItem> getListMixCoverItem() {
        return listMixCoverItem;
    }

    public static List<MixItem> getListMixItem() {
        return listMixItem;
    }

    /**
     * A new list on each call, "All" checked: the custom category (1) is there only while custom
     * mixes are saved, so the strip matches the pages of MixFragment.
     */
    public static List<MixCategoryItem> getListMixCategoryItem(Context context) {
        List<MixCategoryItem> list = new ArrayList<>();
        list.add(new MixCategoryItem(0, "All"));
        // Reads and parses the saved mixes on every call.
        if (!SaveDataHelper.getCustomMixList(context).isEmpty()) {
            list.add(new MixCategoryItem(1, "My Mixes"));
        }
        list.add(new MixCategoryItem(2, "Sleep"));
        list.add(new MixCategoryItem(3, "Relax"));
        list.add(new MixCategoryItem(4, "Nature"));
        list.add(new MixCategoryItem(5, "Focus"));
        list.add(new MixCategoryItem(6, "Meditation"));
        // The result holds seven items when custom mixes exist and six otherwise, with "All" at
        // index 0.
        list.get(0).setChecked(true);
        return list;
    }
}
