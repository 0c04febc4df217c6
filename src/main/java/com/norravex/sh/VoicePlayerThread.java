/*
 * Runs on its own thread to load the given path into the shared player, set both channel volumes,
 * block in prepare and then start playback. A null or empty path, or an IOException while loading,
 * sends GameMain the same VoicePlayFinish message as a finished clip; after an IOException, the
 * player is also reset to idle.
 */
package com.norravex.sh;

import android.media.MediaPlayer;

import com.unity3d.player.UnityPlayer;

import java.io.IOException;

public class  VoicePlayerThread extends Thread{
	 private MediaPlayer mMediaPlayer;
	 private String mPath;
	 private float mVolume;
	 				
	 public VoicePlayerThread(MediaPlayer _MediaPlayer,String path,float _volume){
		 mMediaPlayer = _MediaPlayer;
		 mPath = path;
		 mVolume = _volume;
	 }
	 
	 @Override
	public void run() {
		try {
			if(mMediaPlayer!= null && mMediaPlayer.isPlaying()){
				mMediaPlayer.stop();
			}
			
			if(mPath == null || mPath.isEmpty())
			{
				UnityPlayer.UnitySendMessage("GameMain", "VoicePlayFinish", "");
				return ;
			}
			mMediaPlayer.reset(); 
			mMediaPlayer.setDataSource(mPath);
            mMediaPlayer.setVolume(mVolume, mVolume);
			mMediaPlayer.prepare();
			mMediaPlayer.start();
			mMediaPlayer.setLooping(false);
		} catch (IOException e)
		{
			UnityPlayer.UnitySendMessage("GameMain", "VoicePlayFinish", "");
			mMediaPlayer.reset();
			e.printStackTrace();
		}	
		
	   }
}
