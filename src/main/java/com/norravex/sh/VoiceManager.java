/*
 * Plays one voice clip at a time through a single MediaPlayer owned by a lazily created singleton,
 * with static entry points that the Unity side calls. Each play hands the player to a
 * VoicePlayerThread, which sets the source, prepares the player and starts it. Every other call
 * first joins that thread, so pause, resume, stop and play act only after preparation has
 * finished. When a clip ends, GameMain receives VoicePlayFinish and the player is reset to idle
 * for the next clip.
 */
package com.norravex.sh;

import android.media.MediaPlayer;

import com.unity3d.player.UnityPlayer;

public class VoiceManager {
	
	private static VoiceManager instance = null;	
	private MediaPlayer mMediaPlayer;
	
	/**
	 * Set only when a pause actually stopped playback, so resuming after pausing a silent player
	 * starts nothing; a restart clears it.
	 */
	private boolean havePlayingVoice = false;
	
	// The thread preparing the last clip; the calls below wait for it before touching the player.
	private Thread playerThread = null;
	
	public static VoiceManager getInstance(){
		if(instance == null){
			instance = new VoiceManager();
		}
		return instance;
	}
	
	/**
	 * The completion listener is attached once here and stays on the same player, because play and
	 * stop only reset the player rather than replacing it.
	 */
	private VoiceManager() {
		initMediaplayer();
	
		mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp){
				UnityPlayer.UnitySendMessage("GameMain", "VoicePlayFinish", "");
				mMediaPlayer.reset();
			}
			
		});
	}
	
	private void initMediaplayer(){
		if (mMediaPlayer != null) {  
            mMediaPlayer.reset();  
            mMediaPlayer.release();  
            mMediaPlayer = null;  
        }  
        		
		mMediaPlayer = new MediaPlayer();
	}
	
	private void waitForPlayerThread(){
		try {
			if(playerThread != null) playerThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	private void destoryMusic(){
		if (mMediaPlayer != null) {  
			mMediaPlayer.stop();  
			mMediaPlayer.release();  
			mMediaPlayer = null;  
        }  
	}
	
	private void FunPauseVoice()
	{
		waitForPlayerThread();
		havePlayingVoice = false;
		if(mMediaPlayer != null && mMediaPlayer.isPlaying() )
		{
			mMediaPlayer.pause();
			havePlayingVoice = true;
		}
	}
	
	private void FunReStartVoice()
	{
		waitForPlayerThread();
		if(mMediaPlayer != null && havePlayingVoice)
		{
			mMediaPlayer.start();
		}
		havePlayingVoice = false;
	}
	
	private void  FunStopMusic(){
		waitForPlayerThread();
        if(mMediaPlayer != null)
		{
			mMediaPlayer.reset(); 
		}
	}
	
	private  void  FunPlayerMusic(String path,float _volume)
	{		
		waitForPlayerThread();
		// 先把正在播放的停掉
		if(mMediaPlayer!= null)
		{
			mMediaPlayer.reset();  
		}
		
		// Preparation runs on a separate thread, so the blocking prepare does not hold up this
		// call; the next call waits for it.
		Thread thread = new VoicePlayerThread(mMediaPlayer,path,_volume);
		thread.start();
		playerThread = thread;
	}
	
	public static void PlayerMusic(String path,float _volume)
	{
		getInstance().FunPlayerMusic(path, _volume);
	}
	
	public static void StopMusic(){
		getInstance().FunStopMusic();
	}
	
	public static void ReStartVoice()
	{
		getInstance().FunReStartVoice();
	}
	
	public static void PauseVoice()
	{
		getInstance().FunPauseVoice();
	}
	
}
