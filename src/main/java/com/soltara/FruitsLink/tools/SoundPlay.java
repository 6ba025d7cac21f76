/*
 * Plays short sound effects from a SoundPool, keyed by caller-chosen indices, and plays a looping
 * background track from an asset through a MediaPlayer, all held in one lazily created shared
 * instance. initSounds must run before loadAssets, loadSfx or play, because those use soundPool
 * and soundPoolMap, which stay null until then. loadBgMusic, stopMediaPlayer and releaseMedia act
 * on the single mediaPlayer field, which releaseMedia clears to null.
 */
package com.soltara.FruitsLink.tools;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import java.io.IOException;
import java.util.HashMap;

public class SoundPlay {
    private static SoundPlay instance;
    /**
     * Read once in initSounds and passed as both channel volumes on every play, so later volume
     * changes are not picked up.
     */
    int streamVolume;
    private MediaPlayer mediaPlayer;
    private SoundPool soundPool;
    /**
     * Maps the caller's sound index to the ID returned by SoundPool.load.
     */
    private HashMap<Integer, Integer> soundPoolMap;

    public void initSounds(Context context) {
        // Allows up to 25 effects to sound at once on the music stream.
        soundPool = new SoundPool(25, AudioManager.STREAM_MUSIC, 100);
        soundPoolMap = new HashMap<Integer, Integer>();
        AudioManager mgr = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        streamVolume = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * Created on first call and reused after that. The check and assignment are not synchronised.
     */
    public static SoundPlay getInstance() {
        if (instance == null) {
            instance = new SoundPlay();
        }
        return instance;
    }

    private boolean doPlaySound;

    public void doPlay(boolean doPlaySound) {
        this.doPlaySound = doPlaySound;

    }


    /**
     * The asset is opened as a file descriptor and queued for decoding. Putting an index that
     * already exists replaces its sound ID. On IOException the trace is printed and the map is
     * left unchanged.
     */
    public void loadAssets(Context context, int index, String path) {
        try {
            AssetFileDescriptor afd = context.getAssets().openFd(path);
            int soundId = soundPool.load(afd, 1);
            afd.close();
            soundPoolMap.put(index, soundId);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void loadBgMusic(Context context) {
        try {
            // A player loaded before is let go first.
            releaseMedia();
            AssetFileDescriptor afd = context.getAssets().openFd("raw/game_bg.ogg");
            mediaPlayer = new MediaPlayer();
            // An asset descriptor points into the package file, so the offset and length pick out
            // just this track's bytes.
            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            mediaPlayer.setLooping(true); // 设置循环
            mediaPlayer.prepare(); // 准备
            mediaPlayer.start(); // 播放
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public boolean isPlay() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    /**
     * Leaves the player allocated but stopped, so it must be prepared again before it can restart.
     * isPlay reports false after this.
     */
    public void stopMediaPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
            mediaPlayer.stop();
        }
    }

    /**
     * Setting the field to null makes isPlay and stopMediaPlayer do nothing, and lets loadBgMusic
     * build a new player.
     */
    public void releaseMedia() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public void loadSfx(Context context, int ResId, int index) {

        // Unlike loadAssets, this loads from a resource ID and has no catch.
        soundPoolMap.put(index, soundPool.load(context, ResId, 1));
    }

    /**
     * Effects sound only while the flag last passed to doPlay is false. An index never loaded
     * makes get return null, which throws NullPointerException on unboxing. In SoundPool, loop 0
     * plays once and -1 repeats until stopped.
     */
    public void play(int index, int loop) {
        if (!doPlaySound) {
            soundPool.play(soundPoolMap.get(index), streamVolume,
                    streamVolume, 1, loop, 1f);
        }
    }

}
