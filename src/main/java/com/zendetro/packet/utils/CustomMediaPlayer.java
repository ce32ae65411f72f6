/*
 * Plays a sound resource once on a new MediaPlayer, returning silently when the player cannot be
 * created.
 */
package com.zendetro.packet.utils;

import android.content.Context;
import android.media.MediaPlayer;

public class CustomMediaPlayer {
    private static final String TAG = "CustomMediaPlayer";
    public static void start(Context context,int resId){
        MediaPlayer mp =MediaPlayer.create(context, resId);
        if (mp == null) {
            return;
        }
        // Releasing on completion lets each call's player free its resources, and overlapping
        // calls each play on their own player.
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                player.release();
            }
        });
        mp.start();
    }
}
