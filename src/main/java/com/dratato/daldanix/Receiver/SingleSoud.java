/*
 * Supplies one process-wide SoundPool, holding up to eight simultaneous streams on the music
 * stream, created lazily the first time getInstance loads the holder class.
 */
package com.dratato.daldanix.Receiver;

import android.media.AudioManager;
import android.media.SoundPool;

import java.io.Serializable;

public class SingleSoud implements Serializable{
    public static SoundPool getInstance() {
        return SingletonHolder.INSTANCE;
    }
    private SingleSoud() {
    }
    private static class SingletonHolder {
        static final SoundPool INSTANCE = new SoundPool(8, AudioManager.STREAM_MUSIC,0);
    }
    private Object readResolve() {
        return getInstance();
    }
}
