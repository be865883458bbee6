/*
 * Shows every built-in sound in a three-column grid and marks a sound as selected when the
 * manager's current mix holds its id. A tap sends CMD_TOGGLE_SOUND to SoundPlayerService rather
 * than changing the manager here. The grid redraws only when the service broadcasts a play-state
 * update, which rebinds every cell from the manager. The save button copies the current mix into a
 * new custom mix through SaveDataHelper, and the receiver lives from onCreateView to
 * onDestroyView.
 */
package com.tallevex.meditation.music.fragments.sound;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tallevex.meditation.music.R;
import com.tallevex.meditation.music.helper.SaveDataHelper;
import com.tallevex.meditation.music.helper.SoundsDataSource;
import com.tallevex.meditation.music.model.MixItem;
import com.tallevex.meditation.music.model.SoundItem;
import com.tallevex.meditation.music.services.SoundPlayerManager;
import com.tallevex.meditation.music.services.SoundPlayerService;

import net.idik.lib.slimadapter.SlimAdapter;
import net.idik.lib.slimadapter.viewinjector.IViewInjector;

/**
 * The sounds as a grid: a tap adds the sound to the playing mix or takes it out, and the save
 * button keeps the mix in the custom category.
 */
public class SoundFragment extends Fragment {
    /**
     * Kept as a field so the broadcast receiver can rebind all cells.
     */
    private SlimAdapter slimAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sound, container, false);
        RecyclerView rcvSound = view.findViewById(R.id.rcv_sound);
        rcvSound.setLayoutManager(new GridLayoutManager(getActivity(), 3));

        slimAdapter = SlimAdapter.create().register(R.layout.item_sound, (SoundItem soundItem, IViewInjector injector) -> {
            // Read on every bind, so the highlight reflects the manager's state at the last
            // redraw.
            MixItem mixItem = SoundPlayerManager.getInstance(getActivity()).getMixItem();
            // When no mix is loaded, no sound is shown as selected.
            boolean selected = mixItem != null && mixItem.getSoundIds().contains(soundItem.getId());
            injector.text(R.id.tv_sound_name, soundItem.getName())
                    .background(R.id.iv_sound_icon, soundItem.getIconResId())
                    .background(R.id.tv_sound_name, selected ? R.drawable.shape_mix_sound_type_tv_selected_bg : R.drawable.shape_mix_sound_type_tv_unselected_bg)
                    .clicked(R.id.layout_sound, v -> {
                        Intent intent = new Intent(getActivity(), SoundPlayerService.class);
                        intent.setAction(SoundPlayerService.ACTION_CMD);
                        intent.putExtra(SoundPlayerService.CMD_NAME, SoundPlayerService.CMD_TOGGLE_SOUND);
                        intent.putExtra(SoundPlayerService.EXTRA_SOUND_ID, soundItem.getId());
                        // The cell is not redrawn here; its highlight changes only after the
                        // service broadcasts the new state.
                        requireActivity().startService(intent);
                    });
        }).attachTo(rcvSound);
        // This is the shared list from SoundsDataSource, which stays empty until createData has
        // run.
        slimAdapter.updateData(SoundsDataSource.getListSoundItem());

        view.findViewById(R.id.btn_save_mix).setOnClickListener(v -> {
            MixItem mixItem = SoundPlayerManager.getInstance(getActivity()).getMixItem();
            if (mixItem == null) {
                Toast.makeText(getActivity(), R.string.choose_sounds_first, Toast.LENGTH_SHORT).show();
                return;
            }
            // The new mix takes the playing mix's sound ids and cover; with two mixes already
            // saved it gets id 102 and the name "My Mix 3".
            SaveDataHelper.saveCustomMix(getActivity(), mixItem.getSoundIds(), mixItem.getMixSoundCover());
            Toast.makeText(getActivity(), R.string.mix_saved, Toast.LENGTH_SHORT).show();
        });

        LocalBroadcastManager.getInstance(requireActivity()).registerReceiver(playStateReceiver,
                new IntentFilter(SoundPlayerService.ACTION_UPDATE_PLAY_STATE));
        return view;
    }

    private final BroadcastReceiver playStateReceiver = new BroadcastReceiver() {
        @SuppressLint("NotifyDataSetChanged")
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any state change redraws the whole grid, because the broadcast does not say which
            // sounds changed.
            slimAdapter.notifyDataSetChanged();
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removed together with the view, so the receiver never touches an adapter whose view is
        // gone.
        LocalBroadcastManager.getInstance(requireActivity()).unregisterReceiver(playStateReceiver);
    }
}
