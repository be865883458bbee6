/*
 * Builds the tag list and loads ten JSON asset files into one list per category. It then merges
 * all of them into a shuffled combined list whose first two entries are made free. Construction
 * runs both steps in order: each file is read to a string by getJsonDataFromAsset, then parsed by
 * getListFromJson. The combined list holds the same item objects as the category lists, so a
 * change made through one list shows in the other.
 */
package com.tallevex.meditations.data

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.tallevex.meditations.entity.MeditationItem
import com.tallevex.meditations.entity.TagsItem
import java.io.IOException

class MeditationDataSource(
    context: Context
      ) {

    /**
     * Assigned in init before createStarters, which reads assets through it.
     */
    var mContext:Context

    /**
     * Only the "All" entry is built with true as its third argument. The numbers passed do not
     * follow list order (Starters gets 12), so they cannot stand in for positions.
     */
    var meditationCategoties: MutableList<TagsItem> = mutableListOf()
    var meditationItemsAll = arrayListOf<MeditationItem>()
    var meditationItemsStarters = arrayListOf<MeditationItem>()
    var meditationItemsGratitude = arrayListOf<MeditationItem>()
    var meditationItemsHappiness = arrayListOf<MeditationItem>()
    var meditationItemsAnxiety = arrayListOf<MeditationItem>()
    var meditationItemsCoronaVirus = arrayListOf<MeditationItem>()
    var meditationItemsFeelings = arrayListOf<MeditationItem>()
    var meditationItemsFocus = arrayListOf<MeditationItem>()
    var meditationItemsHeal = arrayListOf<MeditationItem>()
    var meditationItemsMindfulness = arrayListOf<MeditationItem>()
    var meditationItemsMorning = arrayListOf<MeditationItem>()

    init {
        mContext = context
        createCategories()
        createStarters()
    }

    private fun createCategories() {
        // Replacing the list first means a second call rebuilds it rather than appending
        // duplicates.
        meditationCategoties = mutableListOf()

        meditationCategoties.add(
                TagsItem(
                        "All",
                        1,
                        true
                )
        )
        meditationCategoties.add(
                TagsItem(
                        "Starters",
                        12,
                        false
                )
        )
        meditationCategoties.add(
                TagsItem(
                        "Gratitude",
                        6,
                        false
                )
        )
        meditationCategoties.add(
                TagsItem(
                        "Happiness",
                        7,
                        false
                )
        )
        meditationCategoties.add(
                TagsItem(
                        "Anxiety",
                        2,
                        false
                )
        )
        meditationCategoties.add(
                TagsItem(
                        "Corona Virus",
                        3,
                        false
                )
        )
        meditationCategoties.add(
                TagsItem(
                        "Feelings",
                        4,
                        false
                )
        )
        meditationCategoties.add(
                TagsItem(
                        "Focus",
                        5,
                        false
                )
        )
        meditationCategoties.add(
                TagsItem(
                        "Heal",
                        8,
                        false
                )
        )
        meditationCategoties.add(
                TagsItem(
                        "Mindfulness",
                        9,
                        false
                )
        )
        meditationCategoties.add(
                TagsItem(
                        "Morning",
                        10,
                        false
                )
        )
    }

    private fun createStarters(){

        // Each category is read and parsed independently, and each field is replaced by a newly
        // parsed list.
        meditationItemsStarters = getListFromJson(getJsonDataFromAsset(mContext,"meditations/starters.json"))

        meditationItemsGratitude = getListFromJson(getJsonDataFromAsset(mContext,"meditations/gratitude.json"))

        meditationItemsHappiness = getListFromJson(getJsonDataFromAsset(mContext,"meditations/happiness.json"))

        meditationItemsAnxiety = getListFromJson(getJsonDataFromAsset(mContext,"meditations/anxiety.json"))

        meditationItemsCoronaVirus = getListFromJson(getJsonDataFromAsset(mContext,"meditations/coronavirus.json"))

        meditationItemsFeelings = getListFromJson(getJsonDataFromAsset(mContext,"meditations/feelings.json"))

        meditationItemsFocus = getListFromJson(getJsonDataFromAsset(mContext,"meditations/focus.json"))

        meditationItemsHeal = getListFromJson(getJsonDataFromAsset(mContext,"meditations/heal.json"))

        meditationItemsMindfulness = getListFromJson(getJsonDataFromAsset(mContext,"meditations/mindfulness.json"))

        meditationItemsMorning = getListFromJson(getJsonDataFromAsset(mContext,"meditations/morning.json"))


        // concatenate builds an ArrayList, so this cast holds. Items appear in the order of the
        // arguments, starters first, until the shuffle. Only references are copied, so each item
        // here is also an element of its category list.
        meditationItemsAll = concatenate(
            meditationItemsStarters,
            meditationItemsGratitude,
            meditationItemsHappiness,
            meditationItemsAnxiety,
            meditationItemsCoronaVirus,
            meditationItemsFeelings,
            meditationItemsFocus,
            meditationItemsHeal,
            meditationItemsMindfulness,
            meditationItemsMorning
        ) as ArrayList<MeditationItem>

        // The order is random on every construction, so which items become free changes each time.
        meditationItemsAll.shuffle()

        // The first two meditations after shuffling are free
        meditationItemsAll[0].isPremium = false
        // This needs at least two items across all files, or it throws IndexOutOfBoundsException.
        // Because the objects are shared, these items also turn free inside their category lists.
        meditationItemsAll[1].isPremium = false

    }

    /**
     * Appends every list in argument order; for example, [a, b] and [c] give [a, b, c], and no
     * arguments give an empty list.
     */
    fun <T> concatenate(vararg lists: List<T>): List<T> {
        val list = ArrayList<T>()
        lists.forEach { list.addAll(it) }
        return list
    }

    fun getListFromJson(jsonFileString:String?):ArrayList<MeditationItem>{

        val gson = Gson()
        // The anonymous subclass keeps the List<MeditationItem> type argument, which erasure would
        // otherwise drop, so Gson builds MeditationItem objects.
        val listType = object : TypeToken<List<MeditationItem>>() {}.getType()

        return gson.fromJson(jsonFileString, listType)

    }

    /**
     * Returns the whole file as text, or null after printing the stack trace when the asset cannot
     * be opened or read.
     */
    fun getJsonDataFromAsset(context: Context, fileName: String): String? {
        val jsonString: String
        try {
            // use closes the reader even if reading throws.
            jsonString = context.assets.open(fileName).bufferedReader().use { it.readText() }
        } catch (ioException: IOException) {
            ioException.printStackTrace()
            return null
        }
        return jsonString
    }
    
}
