/*
 * Holds the app-wide playback state behind one lazily built instance tied to the application
 * context. playMix stops everything, records the mix with state 1, then opens one looping player
 * per sound id from the assets. toggleSound keeps the current mix's sound ids and its players in
 * step. Pause and resume act on all players and move the state between 1 and 2, while stopAll
 * releases them and resets the mix, state and play time.
 */
package com.tallevex.meditation.music.services;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;
import android.util.SparseArray;

import com.tallevex.meditation.music.helper.SoundsDataSource;
import com.tallevex.meditation.music.model.MixItem;
import com.tallevex.meditation.music.model.SoundItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Plays the current mix: one looping MediaPlayer per sound. The state is 0 when nothing is
 * loaded, 1 while playing and 2 while paused.
 */
public class SoundPlayerManager {
    private static SoundPlayerManager instance;

    /**
     * The application context, so the singleton holds on to no activity.
     */
    private final Context context;
    /**
     * Players are keyed by sound id, which is how toggleSound finds the one to release.
     */
    private final SparseArray<MediaPlayer> players = new SparseArray<>();
    private MixItem mixItem;
    private int playerState = 0;
    /**
     * Grows only through addPlayTime, and stopAll resets it to 0.
     */
    private long playTime = 0;

    private SoundPlayerManager(Context context) {
        this.context = context;
    }

    public static synchronized SoundPlayerManager getInstance(Context context) {
        // Synchronized, so two first calls cannot each create an instance.
        if (instance == null) instance = new SoundPlayerManager(context.getApplicationContext());
        return instance;
    }

    public int getPlayerState() {
        return playerState;
    }

    public MixItem getMixItem() {
        return mixItem;
    }

    public int getSizePlayer() {
        return players.size();
    }

    public long getPlayTime() {
        return playTime;
    }

    public void addPlayTime(long milliseconds) {
        playTime += milliseconds;
    }

    public void playMix(MixItem mix) {
        stopAll();
        mixItem = mix;
        // Set before the players are added, so addPlayer starts each one at once.
        playerState = 1;
        for (int soundId : mix.getSoundIds()) addPlayer(soundId);
    }

    /**
     * Adds the sound to the current mix or takes it out; with no mix a new custom one starts, and
     * a mix left without sounds stops.
     */
    public void toggleSound(int soundId) {
        if (mixItem == null) {
            // A first tap with no mix starts mix id 0 in custom category 1, with the first cover
            // and that single sound.
            playMix(new MixItem(0, "My Mix", 1, SoundsDataSource.getListMixCoverItem().get(0), Collections.singletonList(soundId)));
            return;
        }
        // Copied because preset lists are fixed-size, and removing from one would throw.
        List<Integer> soundIds = new ArrayList<>(mixItem.getSoundIds());
        // Integer.valueOf makes this remove by value; a plain int would remove by index, so
        // remove(3) would drop the fourth element.
        if (soundIds.remove(Integer.valueOf(soundId))) {
            players.get(soundId).release();
            players.remove(soundId);
        } else {
            soundIds.add(soundId);
            // The new player starts only in state 1; while paused it stays prepared until
            // resumeAll.
            addPlayer(soundId);
        }
        // Built anew because a mix's sound list is fixed at construction.
        mixItem = new MixItem(mixItem.getId(), mixItem.getName(), mixItem.getCategoryId(), mixItem.getMixSoundCover(), soundIds);
        // Toggling off the last sound clears the mix, so the next tap starts a new one.
        if (soundIds.isEmpty()) stopAll();
    }

    public void pauseAll() {
        for (int i = 0; i < players.size(); i++) players.valueAt(i).pause();
        // Guarded so that pausing with nothing loaded keeps state 0.
        if (playerState == 1) playerState = 2;
    }

    public void resumeAll() {
        for (int i = 0; i < players.size(); i++) players.valueAt(i).start();
        if (playerState == 2) playerState = 1;
    }

    public void stopAll() {
        // Every player is released before the map is cleared, so none is left running without a
        // key.
        for (int i = 0; i < players.size(); i++) players.valueAt(i).release();
        players.clear();
        mixItem = null;
        playerState = 0;
        playTime = 0;
    }

    private void addPlayer(int soundId) {
        // Scans all sounds for the id; an unknown id adds no player.
        for (SoundItem sound : SoundsDataSource.getListSoundItem()) {
            if (sound.getId() != soundId) continue;
            MediaPlayer player = new MediaPlayer();
            // try-with-resources closes the descriptor after setDataSource and the blocking
            // prepare.
            try (AssetFileDescriptor afd = context.getAssets().openFd(sound.getFileName())) {
                player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                player.setLooping(true);
                player.prepare();
                if (playerState == 1) player.start();
                players.put(soundId, player);
            } catch (IOException e) {
                Log.e("SoundPlayerManager", "cannot play " + sound.getFileName(), e);
                player.release();
            }
        }
    }
}
