package com.tallevex.meditation.music.helper;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tallevex.meditation.music.model.MixCoverItem;
import com.tallevex.meditation.music.model.MixItem;
import com.tallevex.meditation.music.utils.SharedPrefsUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the user's custom mixes as JSON in the default preferences under KEY_USER_DATA.
 */
public class SaveDataHelper {

    /**
     * Custom mixes get ids from 100 up, above the preset mixes.
     */
    private static final int FIRST_CUSTOM_MIX_ID = 100;

    public static List<MixItem> getCustomMixList(Context context) {
        String json = SharedPrefsUtils.getStringPreference(context, Constant.KEY_USER_DATA);
        // With nothing saved yet, this gives an empty list that can be added to.
        if (json == null) return new ArrayList<>();
        // Gson rebuilds the mixes by field name, so renaming a MixItem field loses what was saved.
        return new Gson().fromJson(json, new TypeToken<List<MixItem>>() {}.getType());
    }

    /**
     * Appends a mix of the given sounds to the custom category (1) and returns it.
     */
    public static MixItem saveCustomMix(Context context, List<Integer> soundIds, MixCoverItem cover) {
        List<MixItem> mixItems = getCustomMixList(context);
        // The id and the name's number follow the count: with two saved, the new mix gets id 102
        // and "My Mix 3". The sound ids are copied, so later changes to the playing mix leave the
        // saved one alone.
        MixItem mixItem = new MixItem(FIRST_CUSTOM_MIX_ID + mixItems.size(), "My Mix " + (mixItems.size() + 1), 1, cover, new ArrayList<>(soundIds));
        mixItems.add(mixItem);
        SharedPrefsUtils.setStringPreference(context, Constant.KEY_USER_DATA, new Gson().toJson(mixItems));
        return mixItem;
    }
}
