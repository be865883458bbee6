/*
 * Serves pager pages from a list of fragments filled through addFragment, in the order they were
 * added. getItem and getCount read only that list. instantiateItem and destroyItem also record,
 * per position, the fragment the pager actually attached.
 */
package com.tallevex.meditations.adapter

import android.util.SparseArray
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

/**
 * A null manager fails here at construction. With this behavior flag, only the page currently
 * shown is resumed and the others stay started.
 */
class ViewPagerAdapter(fragmentManager: FragmentManager?) :
		FragmentStatePagerAdapter(fragmentManager!!, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
	private val mFragmentsByPosition =
			SparseArray<Fragment>()
	private val mFragments: MutableList<Fragment> = mutableListOf()

	override fun getItem(position: Int): Fragment {
		// A position at or beyond the number of added fragments throws IndexOutOfBoundsException.
		return mFragments[position]
	}

	override fun getCount(): Int {
		return mFragments.size
	}

	/**
	 * Adding after the pager has read the count requires notifyDataSetChanged, or the pager
	 * reports a count mismatch.
	 */
	fun addFragment(fragment: Fragment) {
		mFragments.add(fragment)
	}

	/**
	 * Keeps the live fragment per position, which can differ from the one in mFragments after
	 * state restore.
	 */
	override fun instantiateItem(viewGroup: ViewGroup, position: Int): Any {
		val fragment = super.instantiateItem(
				viewGroup,
				position
		) as Fragment
		mFragmentsByPosition.put(position, fragment)
		return fragment
	}


	override fun destroyItem(viewGroup: ViewGroup, position: Int, `object`: Any) {
		// The entry is dropped before the superclass saves and removes the fragment, so the map
		// holds only attached pages.
		mFragmentsByPosition.remove(position)
		super.destroyItem(viewGroup, position, `object`)
	}
}
