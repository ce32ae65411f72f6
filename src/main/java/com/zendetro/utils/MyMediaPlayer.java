/*
 * A process-wide player for recorded voice files, keyed by a list position the caller chooses.
 * Tapping the same position again toggles pause and resume. Tapping a different position switches
 * files, first stopping the old icon's animation if audio was playing. All state is shared: one
 * static MediaPlayer, the current position (-1 means nothing selected) and the context from the
 * first getInstance call.
 */
package com.zendetro.utils;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.widget.ImageView;
import android.widget.Toast;

import com.zendetro.R;

import java.io.File;
import java.io.FileInputStream;

/**
 * 播放语音的单例对象 
 *
 */
public class MyMediaPlayer {
	private static MediaPlayer mediaPlayer;
	private static MyMediaPlayer player = new MyMediaPlayer();
	private static int currentPosition =-1;
	private final String TAG = "MyMediaPlayer";
	private static Context context1;
	private ImageView currentPlay;
	
	public static MyMediaPlayer getInstance(Context context){
		// The player is created lazily; later contexts are ignored because init runs only while
		// mediaPlayer is null.
		if(mediaPlayer == null){
			init(context);
		}
		return player;
	}
	
	private static void init(Context context){
		AudioManager audioManager =(AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		context1 = context;
		mediaPlayer = new MediaPlayer();
		// Forces normal audio mode with the speakerphone on before any playback.
		audioManager.setMode(AudioManager.MODE_NORMAL);
		audioManager.setSpeakerphoneOn(true);
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
	}
	
	private static void playMedia(File record){
		playMedia(record, null);
	}
	
	private static void playMedia(File record,final ImageView iv_play){
		mediaPlayer.reset();
		try {
	     	FileInputStream fis = new FileInputStream(record);
	     	try {
				mediaPlayer.setDataSource(fis.getFD());
			} catch (Exception e) {
				// An unreadable source shows a toast and clears the selection through stop; the
				// finally block still closes the stream before the return.
				Toast.makeText(context1,"错误！不支持的格式",Toast.LENGTH_LONG).show();
				MyMediaPlayer.getInstance(context1).stop();
				return;
			} finally {
				fis.close();
			}
		    mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					mp.start();
					if(iv_play!=null){
						iv_play.setImageResource(R.anim.record);
						((AnimationDrawable)iv_play.getDrawable()).start();
					}
				}
			});
		    // prepare blocks until the file is ready, and the listener registered just above then
		    // starts playback and the record animation.
		    mediaPlayer.prepare();
		    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					if(iv_play != null){
						if(iv_play.getDrawable() instanceof AnimationDrawable){
							((AnimationDrawable)iv_play.getDrawable()).stop();
						}
						iv_play.setImageResource(R.drawable.record);
					}
					// A finished clip clears the selection, so the next tap on any position starts
					// fresh.
					currentPosition = -1;
				}
			});
		} catch (Exception e) {
			// Other failures are logged and clear the selection.
			e.printStackTrace();
			currentPosition = -1;
		}
		
	}
	
	public void play(int position,File record,ImageView iv_play){
		if(currentPosition == -1){
			currentPosition = position;
			currentPlay = iv_play;
			playMedia(record,iv_play);
		}else if(currentPosition != position){
			if(mediaPlayer.isPlaying()){
				mediaPlayer.stop();
			    ((AnimationDrawable)currentPlay.getDrawable()).stop();
			    currentPlay.setImageResource(R.drawable.record);
			}
			currentPosition  = position;
			currentPlay = iv_play;
			playMedia(record,iv_play);
		}else if(mediaPlayer.isPlaying()){
			mediaPlayer.pause();
			if(iv_play.getDrawable() instanceof AnimationDrawable)
				((AnimationDrawable)iv_play.getDrawable()).stop();
			iv_play.setImageResource(R.drawable.record);
		}else{
			mediaPlayer.start();
			iv_play.setImageResource(R.anim.record);
			((AnimationDrawable)iv_play.getDrawable()).start();
		}
	}
	
	public void stop(){
		if(mediaPlayer!=null&&mediaPlayer.isPlaying())
		mediaPlayer.stop();
		currentPosition = -1;
		currentPlay = null;
	}
	
	private MyMediaPlayer(){
		
	}
}
