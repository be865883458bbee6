/*
 * Runs the mix screen: a horizontal row of category tabs above a ViewPager of MixListFragment
 * pages, a premium banner, and a mini player bar for the current mix. Tab clicks and page swipes
 * keep each other in step through the checked flags on the MixCategoryItem list held by
 * slimAdapter. Play, pause and close taps send CMD_NAME intents to SoundPlayerService. Local
 * broadcasts registered in onCreateView and dropped in onDestroyView update the icon, bar, cover
 * and elapsed time, and onResume re-reads the current state from SoundPlayerManager.
 */
package com.tallevex.meditation.music.fragments.mix;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.tallevex.core.data.repository.PrefsRepository;
import com.tallevex.inapp.TrialActivity;
import com.tallevex.meditation.music.R;
import com.tallevex.meditation.music.activity.PlayActivity;
import com.tallevex.meditation.music.adapter.ViewPagerAdapter;
import com.tallevex.meditation.music.fragments.MixListFragment;
import com.tallevex.meditation.music.helper.SaveDataHelper;
import com.tallevex.meditation.music.helper.SoundsDataSource;
import com.tallevex.meditation.music.model.MixCategoryItem;
import com.tallevex.meditation.music.model.MixItem;
import com.tallevex.meditation.music.services.SoundPlayerManager;
import com.tallevex.meditation.music.services.SoundPlayerService;
import com.tallevex.meditation.music.utils.DisplayUtil;
import com.tallevex.meditation.music.utils.TimeUtils;

import java.util.List;

import net.idik.lib.slimadapter.SlimAdapter;
import net.idik.lib.slimadapter.SlimInjector;
import net.idik.lib.slimadapter.viewinjector.IViewInjector;

public class MixFragment extends Fragment {

    RecyclerView mRcvMixSoundType;
    public ViewPager mVpMixSound;
    /**
     * Its data list is the only store of which category is selected; both the tab click handler
     * and onPageSelected rewrite the flags in it.
     */
    public SlimAdapter slimAdapter;
    public RelativeLayout mMiniPlayer;
    public ImageView mPlayControlIv, mCoverImage;
    public TextView mSoundName, mPlayTime;
    /**
     * Kept as a field so onPageSelected can scroll the tab row to the selected page.
     */
    public LinearLayoutManager linearLayoutManager;
    PrefsRepository prefsRepository;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mix, container, false);
        mRcvMixSoundType = view.findViewById(R.id.rcv_mix_sound_type);
        mVpMixSound = view.findViewById(R.id.vp_mix_sound);
        mCoverImage = view.findViewById(R.id.cover_image);
        mSoundName = view.findViewById(R.id.sound_name);
        mPlayTime = view.findViewById(R.id.play_time);
        mPlayControlIv = view.findViewById(R.id.play_control_iv);
        ImageView closeIv = view.findViewById(R.id.close_iv);
        prefsRepository = PrefsRepository.create(requireContext());
        LinearLayout layoutGetPremium = view.findViewById(R.id.layout_getPremium);

        // Setup Action
        layoutGetPremium.setOnClickListener(v -> startActivity(new Intent(getActivity(), TrialActivity.class)));

        // Subscribers never see the banner; for everyone else it keeps the visibility set in the
        // layout.
        if (prefsRepository.isSubscribed()) {
            layoutGetPremium.setVisibility(View.GONE);
        }

        // Mini player
        mMiniPlayer = view.findViewById(R.id.mini_player);
        // Sends two separate commands in order, pause-all and then notification-close, and hides
        // the bar at once instead of waiting for a play-state broadcast.
        closeIv.setOnClickListener(v -> {
            mMiniPlayer.setVisibility(View.GONE);
            Intent i = new Intent(getActivity(), SoundPlayerService.class);
            i.setAction("com.tallevex.meditation.music.ACTION_CMD");
            i.putExtra("CMD_NAME", "CMD_PAUSE_ALL");
            getActivity().startService(i);
            mPlayControlIv.setImageResource(R.drawable.vector_ic_play);

            Intent intent = new Intent(getActivity(), SoundPlayerService.class);
            intent.setAction("com.tallevex.meditation.music.ACTION_CMD");
            intent.putExtra("CMD_NAME", "CMD_NOTIFICATION_CLOSE");
            getActivity().startService(intent);
        });

        // Player state 2 sends resume and shows the pause icon, state 1 sends pause and shows the
        // play icon; any other state makes the tap do nothing.
        mPlayControlIv.setOnClickListener(v -> {
            if (SoundPlayerManager.getInstance(getActivity()).getPlayerState() == 2) {
                Intent resume = new Intent(getActivity(), SoundPlayerService.class);
                resume.setAction("com.tallevex.meditation.music.ACTION_CMD");
                resume.putExtra("CMD_NAME", "CMD_RESUME_ALL");
                getActivity().startService(resume);
                mPlayControlIv.setImageResource(R.drawable.vector_ic_pause);
            } else if (SoundPlayerManager.getInstance(getActivity()).getPlayerState() == 1) {
                Intent pause_all = new Intent(getActivity(), SoundPlayerService.class);
                pause_all.setAction("com.tallevex.meditation.music.ACTION_CMD");
                pause_all.putExtra("CMD_NAME", "CMD_PAUSE_ALL");
                getActivity().startService(pause_all);
                mPlayControlIv.setImageResource(R.drawable.vector_ic_play);
            }


        });

        mMiniPlayer.setOnClickListener(v -> startActivity(new Intent(getActivity(), PlayActivity.class)));
        setupRecycleView();
        setUpViewPager();

        // Both receivers are registered here and removed in onDestroyView, with the widgets they
        // touch.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
                playStateReceiver,
                new IntentFilter("com.tallevex.meditation.music.ACTION_UPDATE_PLAY_STATE")
        );

        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
                playTimeReceiver,
                new IntentFilter("com.tallevex.meditation.music.ACTION_UPDATE_TIME")
        );
        return view;
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setupRecycleView() {

        linearLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
        mRcvMixSoundType.setLayoutManager(linearLayoutManager);

        // Each row shows the category name, and its background is picked from isChecked every time
        // the row is bound.
        slimAdapter = SlimAdapter.create().register(R.layout.item_rcv_mix_sound_type, new SlimInjector<MixCategoryItem>() {
            @Override
            public void onInject(final MixCategoryItem mixCategoryItem, IViewInjector iViewInjector) {
                iViewInjector.text(R.id.tv_mix_sound_type, mixCategoryItem.getName());

                if (mixCategoryItem.isChecked()) {
                    iViewInjector.background(R.id.tv_mix_sound_type, R.drawable.shape_mix_sound_type_tv_selected_bg);
                } else {
                    iViewInjector.background(R.id.tv_mix_sound_type, R.drawable.shape_mix_sound_type_tv_unselected_bg);
                }


                // Marks only the category whose id matches the tapped one, then moves the pager to
                // the tapped item's index in the list. When that changes the page, onPageSelected
                // recomputes the same flags.
                iViewInjector.clicked(R.id.tv_mix_sound_type, v -> {

                    for (int i = 0; i < slimAdapter.getData().size(); i++) {
                        ((MixCategoryItem) slimAdapter.getData().get(i)).setChecked(((MixCategoryItem) slimAdapter.getData().get(i)).getId() == mixCategoryItem.getId());
                    }

                    // Rebinds every row so each background follows its new checked flag.
                    slimAdapter.notifyDataSetChanged();

                    mVpMixSound.setCurrentItem(slimAdapter.getData().indexOf(mixCategoryItem), true);
                });
            }
        }).enableDiff().attachTo(mRcvMixSoundType);

        // The category list loaded here is the one both handlers walk when they set the checked
        // flags.
        slimAdapter.updateData(SoundsDataSource.getListMixCategoryItem(getActivity()));
    }

    public void setUpViewPager() {

        ViewPagerAdapter adapter = new ViewPagerAdapter(getChildFragmentManager());
        // Page 0 always shows MixListFragment(0). Without saved custom mixes, arguments 2 to 6
        // follow, giving 6 pages; with any custom mix, arguments 1 to 6 follow, giving 7 pages.
        adapter.addFragment(new MixListFragment(0));
        List<MixItem> mixItems = SaveDataHelper.getCustomMixList(getActivity());

        if (mixItems == null || mixItems.isEmpty()) {
            for (int i = 2; i < 7; i++) {
                adapter.addFragment(new MixListFragment(i));
            }
        } else {
            for (int i = 1; i < 7; i++) {
                adapter.addFragment(new MixListFragment(i));
            }
        }


        mVpMixSound.setAdapter(adapter);
        mVpMixSound.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @SuppressLint("NotifyDataSetChanged")
            @Override
            public void onPageSelected(int position) {

                for (int i = 0; i < slimAdapter.getData().size(); i++) {
                    List<MixItem> mixItems = SaveDataHelper.getCustomMixList(getActivity());

                    // Without custom mixes the tab at the same list index as the page is checked,
                    // for example page 1 checks index 1 even though that page holds
                    // MixListFragment(2). With custom mixes a tab is checked when its id equals
                    // the page position.
                    if (mixItems == null || mixItems.isEmpty()) {
                        ((MixCategoryItem) slimAdapter.getData().get(i)).setChecked(i == position);
                    } else {

                        ((MixCategoryItem) slimAdapter.getData().get(i)).setChecked(((MixCategoryItem) slimAdapter.getData().get(i)).getId() == position);
                    }


                }


                slimAdapter.notifyDataSetChanged();

                // Uses the page position as the tab index and places that tab's left edge at half
                // the screen width; on a 1080 px wide screen it starts at 540 px.
                linearLayoutManager.scrollToPositionWithOffset(position, DisplayUtil.getScreenWidth(getActivity()) / 2);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // A limit of 7 is at least the page count in both cases, so every page stays created once
        // the pager has built them.
        mVpMixSound.setOffscreenPageLimit(7);
    }

    @Override
    public void onResume() {
        super.onResume();

        // State 1 shows the pause icon and states 2 and 3 show the play icon; other values leave
        // the icon as it was.
        int state = SoundPlayerManager.getInstance(getActivity()).getPlayerState();
        Log.e("PLAYER_STATE", String.valueOf(state));

        if (state == 1) {
            mPlayControlIv.setImageResource(R.drawable.vector_ic_pause);
        } else if (state == 2) {
            mPlayControlIv.setImageResource(R.drawable.vector_ic_play);
        } else if (state == 3) {
            mPlayControlIv.setImageResource(R.drawable.vector_ic_play);
        }

        MixItem mixItem = SoundPlayerManager.getInstance(getActivity()).getMixItem();

        // A known mix makes the bar visible and fills in its cover and name.
        if (mixItem != null) {
            if (mMiniPlayer.getVisibility() == View.INVISIBLE || mMiniPlayer.getVisibility() == View.GONE) {
                mMiniPlayer.setVisibility(View.VISIBLE);
            }
            mCoverImage.setImageResource(mixItem.getMixSoundCover().getCoverResId());
            mSoundName.setText(mixItem.getName());

            Log.e("MIX_MAIN", "OK");
        } else {
            Log.e("MIX_MAIN", "NULL");
        }

        // Runs after the block above, so a mix with zero players still ends with the bar hidden.
        if (SoundPlayerManager.getInstance(getActivity()).getSizePlayer() == 0 || SoundPlayerManager.getInstance(getActivity()).getMixItem() == null) {
            mMiniPlayer.setVisibility(View.GONE);
        }

    }

    private final BroadcastReceiver playStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Intents whose RESULT_CODE is missing or not 1 are ignored, since a missing extra
            // reads as 0.
            if (intent.getIntExtra("RESULT_CODE", 0) == 1) {
                int state = intent.getIntExtra("com.tallevex.meditation.music.UPDATE_PLAY_STATE", 0);
                Log.e("PLAYER_STATE", state + "");

                // State 0 hides the bar, state 1 shows it with the pause icon, and state 2 only
                // switches to the play icon and leaves the bar's visibility as it is.
                if (state == 0) {
                    mPlayControlIv.setImageResource(R.drawable.vector_ic_play);
                    mMiniPlayer.setVisibility(View.GONE);
                } else if (state == 1) {
                    mPlayControlIv.setImageResource(R.drawable.vector_ic_pause);
                    if (mMiniPlayer.getVisibility() == View.INVISIBLE || mMiniPlayer.getVisibility() == View.GONE) {
                        mMiniPlayer.setVisibility(View.VISIBLE);
                    }
                } else if (state == 2) {
                    mPlayControlIv.setImageResource(R.drawable.vector_ic_play);
                }

                // Cover and name are read again from the manager on every accepted broadcast, not
                // taken from the intent.
                MixItem mixItem = SoundPlayerManager.getInstance(getActivity()).getMixItem();

                if (mixItem != null) {
                    mCoverImage.setImageResource(mixItem.getMixSoundCover().getCoverResId());
                    mSoundName.setText(mixItem.getName());

                    Log.e("MIX_MAIN", "OK");
                } else {
                    Log.e("MIX_MAIN", "NULL");
                }
            }
        }
    };
    private final BroadcastReceiver playTimeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getIntExtra("RESULT_CODE", 0) == 1) {
                // A missing time extra reads as -1, so it takes the same path as a zero time.
                long time = intent.getLongExtra("com.tallevex.meditation.music.UPDATE_TIME", -1);

                if (time > 0) {
                    mPlayTime.setVisibility(View.VISIBLE);

                    // The formatted text is applied one second after the broadcast, and any
                    // exception from formatting or setting it is printed and dropped.
                    new Handler().postDelayed(() -> {
                        try {
                            mPlayTime.setText(TimeUtils.convertMillisecondsToString(time));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }, 1000);

                } else {
                    // Keeps the label visible without touching its text, so the last time shown
                    // stays on screen.
                    mPlayTime.setVisibility(View.VISIBLE);
                }
            }
        }
    };


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Uses the same LocalBroadcastManager instance and receiver objects as the registrations,
        // so both stop updating the widgets once the view is gone.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(playStateReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(playTimeReceiver);
    }
}
