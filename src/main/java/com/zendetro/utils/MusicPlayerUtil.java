/*
 * Plays one voice message at a time through a single MediaPlayer and animates that message's voice
 * icon while it plays. initMusuc must run first, because it stores the message, icon view and
 * sender flag that every other method reads. It also resets the player, opens the audio file and
 * registers this object as the prepared, completion and error listener. startMusuc then only
 * prepares the player: onPrepared starts playback and the animation, while onCompletion or onError
 * clear the playing flags and notify observers of URIManager.LOAD_OVER.
 */
package com.zendetro.utils;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.widget.ImageView;

import com.zendetro.R;
import com.zendetro.packet.MustSentMessage;
import com.zendetro.packet.utils.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;

public class MusicPlayerUtil implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener{

	// 多媒体对象
	private MediaPlayer mediaPlayer;
	private AudioManager audioManager;
	private Context context;
	private boolean isPlaying;
	private boolean isSender;
	private ImageView iv_voice_content;
	private MustSentMessage msg;
	
	public ImageView getIv_voice_content() {
		return iv_voice_content;
	}

	public void setIv_voice_content(ImageView iv_voice_content) {
		this.iv_voice_content = iv_voice_content;
	}

	public MediaPlayer getMediaPlayer() {
		return mediaPlayer;
	}

	public void setMediaPlayer(MediaPlayer mediaPlayer) {
		this.mediaPlayer = mediaPlayer;
	}

	/**
	 * The player is created once here, and each later message reuses it through the reset in
	 * initMusuc.
	 */
	public MusicPlayerUtil(AudioManager audioManager,Context context) {
		this.context = context;
		this.audioManager = audioManager;
		mediaPlayer = new MediaPlayer();
	}
	
	// 停止动画并恢复静态图标
	public void stopCartoon(){
		// Requires an earlier initMusuc, since msg and iv_voice_content are used directly; the
		// cast assumes the view still shows the drawable set by onPrepared or startDrawable.
		msg.setIsPlaying(false);
		((AnimationDrawable) iv_voice_content.getDrawable()).stop();
		if (isSender) 
			iv_voice_content.setImageResource(R.drawable.voice_right3);
		else 
			iv_voice_content.setImageResource(R.drawable.voice_left3);		
		isPlaying = false;
	}

	// 只重置播放状态
	public void stopCartoonNew(){
		// Unlike stopCartoon, this leaves the icon and its animation as they are.
		msg.setIsPlaying(false);
		isPlaying = false;
	}
	
	// 准备要播放的语音文件
	public void initMusuc(MustSentMessage msg, ImageView iv_voice_content, boolean isSender) {
		this.iv_voice_content = iv_voice_content;
		this.isSender = isSender;
		this.msg = msg;
		// 重置多媒体
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.reset();
		msg.setIsPlaying(false);
		FileInputStream fis = null; 
		try {
			// Sent messages are read from their stored path minus its first seven characters;
			// received ones are read from VOICE_PATH plus the UUID of the first entry in the
			// message JSON's "message" array, plus ".amr".
			if (isSender) 
				fis = new FileInputStream(new File(msg.getPath().substring(7)));
			else {
				JSONObject json = new JSONObject(msg.getMsg());
				JSONArray arrayObject = json.getJSONArray("message");
				JSONObject json_msg = arrayObject.getJSONObject(0);
				String UUID = json_msg.getString("UUID");
				fis = new FileInputStream(new File(FileUtils.VOICE_PATH+UUID+".amr"));
			}
			mediaPlayer.setDataSource(fis.getFD());
			// 设置多媒体播放监听
			mediaPlayer.setOnPreparedListener(this);
			mediaPlayer.setOnCompletionListener(this);
			mediaPlayer.setOnErrorListener(this);
		} catch (Exception e) {
			// A missing file or malformed JSON is only printed; the listeners below are then not
			// registered.
			e.printStackTrace();
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}
	
	// 播放音乐
	public void startMusuc() {
		// Only prepares the player, and playback and the animation begin in onPrepared; calling it
		// while audio is already playing does nothing.
		if (!mediaPlayer.isPlaying()) {
			try {
				mediaPlayer.prepare();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		isPlaying = false;
		msg.setIsPlaying(false);
		context.getContentResolver().notifyChange(URIManager.LOAD_OVER, null);	
		// Returning false lets MediaPlayer go on to call onCompletion, which resets the icon.
		return false;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		Logger.e(null, "播放音频结束");
		msg.setIsPlaying(false);
		// 停止音乐动画
		try {
			((AnimationDrawable) iv_voice_content.getDrawable()).stop();
			if (isSender) {
				iv_voice_content.setImageResource(R.drawable.voice_right3);
			} else {
				iv_voice_content.setImageResource(R.drawable.voice_left3);
			}
			isPlaying = false;
			context.getContentResolver().notifyChange(URIManager.LOAD_OVER, null);
		} catch (Exception e) {
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mp.start();
		msg.setIsPlaying(true);
		if (isSender) {
			iv_voice_content.setImageResource(R.anim.anim_chat_voice_right);
		} else {
			iv_voice_content.setImageResource(R.anim.anim_chat_voice_left);
		}
		// 播放音频文件时，播放动画
		((AnimationDrawable) iv_voice_content.getDrawable()).start();
		Logger.e(null, "播放音频开始");
	}
	public void startDrawable(){
		if (isSender) {
			iv_voice_content.setImageResource(R.anim.anim_chat_voice_right);
		} else {
			iv_voice_content.setImageResource(R.anim.anim_chat_voice_left);
		}
		((AnimationDrawable) iv_voice_content.getDrawable()).start();
	}
}
