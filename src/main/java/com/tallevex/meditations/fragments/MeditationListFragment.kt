/*
 * Shows a two-column grid of the meditation items passed in through the fragment arguments, and
 * opens either the player or the trial screen when an item is tapped. newInstance packs the list
 * into a Bundle, and onCreate unpacks it and creates the preferences repository. onViewCreated
 * then builds the adapter over that list, attaches the click handling and sets up the grid. Each
 * click reads the tapped item back from the adapter and checks its premium flag against the stored
 * subscription flag.
 */
package com.tallevex.meditations.fragments

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tallevex.core.data.repository.PrefsRepository
import com.tallevex.inapp.TrialActivity
import com.tallevex.meditations.R
import com.tallevex.meditations.activity.PlayerActivity
import com.tallevex.meditations.adapter.MeditationListRVAdapter
import com.tallevex.meditations.entity.MeditationItem

class MeditationListFragment : Fragment() {

    /**
     * Holds only an empty placeholder until onCreate replaces it with the list from the arguments.
     */
    private var data = ArrayList<MeditationItem>()
    lateinit var meditationsAdapter: MeditationListRVAdapter
    lateinit var prefsRepository: PrefsRepository

    companion object {
        const val EXTRA_MEDITATION_LIST = "meditation_list"

        /**
         * MeditationItem is Parcelable, so the list can be stored in the arguments Bundle, which
         * the framework keeps when it recreates the fragment.
         */
        fun newInstance(myList: ArrayList<MeditationItem>) =
            MeditationListFragment().apply {
                arguments = Bundle().apply {
                    putParcelableArrayList(EXTRA_MEDITATION_LIST, myList)
                }
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Requires creation through newInstance, because a missing Bundle or key yields null and
        // the cast to a non-null ArrayList then throws.
        data = arguments?.getParcelableArrayList<MeditationItem>(EXTRA_MEDITATION_LIST) as ArrayList<MeditationItem>
        prefsRepository = PrefsRepository.create(requireContext())
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_meditation_list, container, false)
    }
    fun populateList()
    {

    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        meditationsAdapter = MeditationListRVAdapter(data)
        meditationsAdapter.setOnItemClickListener { adapter, view, i ->
            Log.e("position", i.toString())
            var item = adapter.getItem(i) as MeditationItem
            Log.e("item", item.toString())
                var intent: Intent
            // Only premium items for non-subscribers go to the trial screen. For example,
            // isPremium=true with isSubscribed=false opens TrialActivity, while isPremium=false
            // opens the player whatever the subscription state.
            if (item.isPremium && !prefsRepository.isSubscribed)
            {
                intent = Intent(requireContext(), TrialActivity::class.java);
                startActivity(intent);
            }
            else {
                intent = Intent(requireContext(), PlayerActivity::class.java);
                // Sets the class loader for the extras so the receiver can unpack the Parcelable
                // MeditationItem.
                intent.setExtrasClassLoader(MeditationItem::class.java.classLoader);
                intent.putExtra(PlayerActivity.EXTRA_MEDITATION_ITEM, item);
                startActivity(intent);
            }


        }

        val rvMeditations = requireView().findViewById<RecyclerView>(R.id.rv_meditations)

        var numberOfColumns = 2
        val gridLayoutManager = GridLayoutManager(rvMeditations.context, numberOfColumns)

        rvMeditations.layoutManager = gridLayoutManager
        rvMeditations.adapter = meditationsAdapter

    }
}
