/*
 * Shows a horizontal row of category tags above a ViewPager of MeditationListFragment pages, and
 * keeps the two in step. onCreate loads the categories from MeditationDataSource. onViewCreated
 * attaches the tag adapter and then calls setUpViewPager, which looks up the pager in the inflated
 * view. Tapping a tag moves the pager to that tag's position, and swiping to a page selects the
 * matching tag and scrolls the tag row. Both directions treat tag index n and page index n as the
 * same category, so the category order must match the order in which pages are added.
 */
package com.tallevex.meditations.fragments

import android.content.Context
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.tallevex.meditations.R
import com.tallevex.meditations.adapter.MeditationTagsRVAdapter
import com.tallevex.meditations.adapter.ViewPagerAdapter
import com.tallevex.meditations.data.MeditationDataSource
import com.tallevex.meditations.entity.TagsItem

class MeditationViewFragment : Fragment() {
    lateinit var dataSource:MeditationDataSource
    /**
     * The tag adapter and both selection handlers share these same objects. Each handler changes
     * isSelected in place and then refreshes the adapter.
     */
    private var dataCategories: MutableList<TagsItem> = ArrayList()
    lateinit var tagsAdapter: MeditationTagsRVAdapter
    lateinit var linearLayoutManager: LinearLayoutManager


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        dataSource =MeditationDataSource(requireContext())
        dataCategories = dataSource.meditationCategoties

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_meditation_view, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        tagsAdapter = MeditationTagsRVAdapter(dataCategories)
        tagsAdapter.setOnItemClickListener { adapter, view, i ->
            Log.e("Tag item->", i.toString())
            // Leaves exactly one tag selected. For example, tapping index 2 sets item 2 to true
            // and every other item to false.
            dataCategories.forEachIndexed { index, item ->
                item.isSelected = index==i
            }
            tagsAdapter.notifyDataSetChanged()
            // The ?. calls skip the move if the view has already been destroyed. When the page
            // does change, ViewPager also calls onPageSelected, which repeats the same selection
            // and scrolls the tag row.
            this@MeditationViewFragment.view?.findViewById<ViewPager>(R.id.vp_sounds)?.setCurrentItem(i, true)
        }

        // Kept in a field because onPageSelected uses it to scroll the tag row.
        linearLayoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)

        val rvCategories = requireView().findViewById<RecyclerView>(R.id.rv_tags)

        rvCategories.layoutManager = linearLayoutManager
        rvCategories.adapter = tagsAdapter

        // Show View pager here
        setUpViewPager()
    }



    /**
     * Adds eleven pages in a fixed order through childFragmentManager, so the pages are nested
     * inside this fragment. Page n shows the list for tag n.
     */
    fun setUpViewPager() {

        val adapter =
            ViewPagerAdapter(childFragmentManager)
        adapter.addFragment(MeditationListFragment.newInstance(dataSource.meditationItemsAll))
        adapter.addFragment(MeditationListFragment.newInstance(dataSource.meditationItemsStarters))
        adapter.addFragment(MeditationListFragment.newInstance(dataSource.meditationItemsGratitude))
        adapter.addFragment(MeditationListFragment.newInstance(dataSource.meditationItemsHappiness))
        adapter.addFragment(MeditationListFragment.newInstance(dataSource.meditationItemsAnxiety))
        adapter.addFragment(MeditationListFragment.newInstance(dataSource.meditationItemsCoronaVirus))
        adapter.addFragment(MeditationListFragment.newInstance(dataSource.meditationItemsFeelings))
        adapter.addFragment(MeditationListFragment.newInstance(dataSource.meditationItemsFocus))
        adapter.addFragment(MeditationListFragment.newInstance(dataSource.meditationItemsHeal))
        adapter.addFragment(MeditationListFragment.newInstance(dataSource.meditationItemsMindfulness))
        adapter.addFragment(MeditationListFragment.newInstance(dataSource.meditationItemsMorning))

        val viewPager = requireView().findViewById<ViewPager>(R.id.vp_sounds)
        viewPager.adapter = adapter

        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                Log.e("Viewpapger", position.toString())
                // when the page changes scroll the recyclerview position to the according category
                linearLayoutManager.scrollToPositionWithOffset(position, getScreenWidth(requireContext()) / 2)

                // Select the according item
                dataCategories.forEachIndexed { index, item ->
                    item.isSelected = index == position
                }
                // A full refresh is needed because the selection flag changed on every item, not
                // only on the new one.
                tagsAdapter.notifyDataSetChanged()
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })

    }

    /**
     * Reads the metrics of the default display through the WindowManager system service. The
     * result feeds the screen size helpers below.
     */
    private fun getDisplayMetrics(context: Context): DisplayMetrics {
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = windowManager.defaultDisplay
        val displayMetrics = DisplayMetrics()
        display.getMetrics(displayMetrics)
        return displayMetrics
    }

    fun getScreenHeight(context: Context): Int {
        val displayMetrics = getDisplayMetrics(context)
        return displayMetrics.heightPixels
    }

    /**
     * onPageSelected uses this value, halved, as the scroll offset for the tag row.
     */
    fun getScreenWidth(context: Context): Int {
        val displayMetrics = getDisplayMetrics(context)
        return displayMetrics.widthPixels
    }


}
