/*
 * Builds the list from the saved custom mixes followed by the preset mixes, keeps the ones in this
 * fragment's category, and shows them in a two-column grid. When ads show, one ad row sits at
 * position 0 and spans both columns, and the adapter's adsCount shifts every mix position by one.
 * A tap sends CMD_PLAY_MIX with the mix id to SoundPlayerService and opens PlayActivity without
 * waiting for playback to start.
 */
package com.tallevex.meditation.music.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tallevex.core.data.repository.PrefsRepository;
import com.tallevex.meditation.music.R;
import com.tallevex.meditation.music.activity.PlayActivity;
import com.tallevex.meditation.music.advertisements.NativeAdsView;
import com.tallevex.meditation.music.advertisements.NativeViewHolder;
import com.tallevex.meditation.music.helper.SaveDataHelper;
import com.tallevex.meditation.music.helper.SoundsDataSource;
import com.tallevex.meditation.music.model.MixItem;
import com.tallevex.meditation.music.services.SoundPlayerService;

import java.util.ArrayList;
import java.util.List;

/**
 * The mixes of one category: 0 for all, 1 for the custom mixes. A tap plays the mix and opens the
 * player; for non-subscribers the first row is a native ad.
 */
public class MixListFragment extends Fragment {
    /**
     * Kept in the arguments bundle, so the category is still there when the system recreates the
     * fragment through the empty constructor.
     */
    private static final String ARG_CATEGORY_ID = "category_id";

    /**
     * Used by the system on recreation; the saved arguments are restored onto it.
     */
    public MixListFragment() {
    }

    public MixListFragment(int categoryId) {
        Bundle args = new Bundle();
        args.putInt(ARG_CATEGORY_ID, categoryId);
        setArguments(args);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mix_list, container, false);
        // requireArguments throws if no bundle was set; a bundle without the key gives 0, which is
        // the all category.
        int categoryId = requireArguments().getInt(ARG_CATEGORY_ID);
        List<MixItem> mixItems = new ArrayList<>();
        // Custom mixes are added first, so in category 0 they lead the grid.
        List<MixItem> allMixItems = new ArrayList<>(SaveDataHelper.getCustomMixList(requireContext()));
        allMixItems.addAll(SoundsDataSource.getListMixItem());
        for (MixItem mixItem : allMixItems) {
            // For example, category 2 keeps presets 1 and 2, and category 1 keeps only custom
            // mixes, since the presets use categories 2 to 6.
            if (categoryId == 0 || mixItem.getCategoryId() == categoryId) mixItems.add(mixItem);
        }
        // Read once per view creation, so a change in subscription shows only when the view is
        // built again.
        boolean showAds = !PrefsRepository.create(requireContext()).isSubscribed();

        RecyclerView rcvMix = view.findViewById(R.id.rcv_mix);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Position 0 spans both columns only while ads show; every other cell takes one.
                return showAds && position == 0 ? 2 : 1;
            }
        });
        rcvMix.setLayoutManager(layoutManager);
        rcvMix.setAdapter(new MixAdapter(mixItems, showAds));
        return view;
    }

    private void playMix(MixItem mixItem) {
        Intent intent = new Intent(getActivity(), SoundPlayerService.class);
        intent.setAction(SoundPlayerService.ACTION_CMD);
        intent.putExtra(SoundPlayerService.CMD_NAME, SoundPlayerService.CMD_PLAY_MIX);
        // Only the id is sent, not the mix itself.
        intent.putExtra(SoundPlayerService.EXTRA_MIX_ID, mixItem.getId());
        requireActivity().startService(intent);
        startActivity(new Intent(getActivity(), PlayActivity.class));
    }

    private class MixAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final List<MixItem> mixItems;
        private final int adsCount;

        MixAdapter(List<MixItem> mixItems, boolean showAds) {
            this.mixItems = mixItems;
            // Either zero or one ad row, always at the top.
            this.adsCount = showAds ? 1 : 0;
        }

        @Override
        public int getItemViewType(int position) {
            // Positions below adsCount are ads; with no ads, every position is a mix.
            return position < adsCount ? NativeAdsView.VIEW_TYPE_ADS : NativeAdsView.VIEW_TYPE_ITEM_NORMAL;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == NativeAdsView.VIEW_TYPE_ADS) {
                return new NativeViewHolder(new NativeAdsView(parent.getContext(), null));
            }
            // ViewHolder is abstract, so an empty anonymous subclass wraps the inflated mix cell.
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mix, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // Ad rows carry no mix, so binding stops here.
            if (holder instanceof NativeViewHolder) return;
            // Removes the ad offset; with ads, position 1 maps to mix 0.
            MixItem mixItem = mixItems.get(position - adsCount);
            holder.itemView.<ImageView>findViewById(R.id.iv_mix_cover).setImageResource(mixItem.getMixSoundCover().getCoverResId());
            holder.itemView.<TextView>findViewById(R.id.tv_mix_name).setText(mixItem.getName());
            holder.itemView.setOnClickListener(v -> playMix(mixItem));
        }

        @Override
        public int getItemCount() {
            // Counts the ad row as one more item.
            return mixItems.size() + adsCount;
        }
    }
}
