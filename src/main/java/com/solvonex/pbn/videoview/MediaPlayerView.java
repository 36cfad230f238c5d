/*
 * SurfaceView that plays one video from the app's assets and waits to prepare it until its surface
 * exists. PlayVideo stores the asset path and start offset; if the surface is not ready yet, it
 * sets a pending flag that surfaceCreated consumes. Preparation is asynchronous: the prepared
 * callback seeks to the start offset, and when the seek completes the view reports to MediaLayout
 * and starts playback. Completion, a preparation error, surface destruction or an explicit call
 * all end in FinishVideo, which releases the player and reports to MediaLayout.
 */
package com.solvonex.pbn.videoview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

@SuppressLint("NewApi")
public class MediaPlayerView extends SurfaceView 
implements SurfaceHolder.Callback {


	private MediaPlayer mMediaPlayer;
	private SurfaceHolder mHolder;
	
	private String mMediaURL;
	private int mInitialDelay;
	
	boolean is_surface_created = false;
	boolean is_pending_play = false;
	
	Activity mParentActivity = null;
	MediaLayout mMediaLayout = null;
	
	@SuppressLint("NewApi")
	public MediaPlayerView(Context context,MediaLayout layout) {
		super(context);
		
		// The context must be an Activity, because its assets supply the video.
		mParentActivity = (Activity)context;
		mMediaLayout = layout;
		
		setZOrderOnTop(false);  
        // Media-overlay z-order puts this surface above other surfaces but below the window's
        // ordinary views, so the subtitle and skip button stay visible.
        setZOrderMediaOverlay(true);       
		
		mMediaPlayer= new MediaPlayer();
		
		mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
        public void onPrepared(MediaPlayer mp) {
	            // playback starts once the seek to the initial position completes
	            mMediaPlayer.seekTo(mInitialDelay);
		  }
		});
		
		mMediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener()
		{
			@Override
			public void onSeekComplete(MediaPlayer mp) {
				// The duration is read after prepare and seek. The layout is told before start, so
				// the skip button is enabled as playback begins.
				mMediaLayout.OnMediaPrepared(mMediaURL, mp.getDuration());
				mMediaPlayer.start();
			}
		});
	    
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
            	FinishVideo(false);
            }
        });
		
		mHolder = getHolder();
		mHolder.addCallback(this);
		mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		is_surface_created = true;
		if(is_pending_play){
			is_pending_play = false;			
			PrepareVideo();
		}

	}

	private void PrepareVideo()
	{
		try
		{		
	        // mMediaURL is a path inside the APK's assets. openFd throws for a missing or
	        // compressed asset.
	        AssetFileDescriptor afd = mParentActivity.getResources().getAssets().openFd(mMediaURL);
	        // reset returns the player to the idle state, so setDataSource is allowed.
	        mMediaPlayer.reset();
	        mMediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
	        afd.close();
	        mMediaPlayer.setDisplay(mHolder);
	        mMediaPlayer.prepareAsync();
	        
		}
		catch(Exception e)
		{
			e.printStackTrace();
			// Any failure is reported as a normal, not-skipped finish, so the caller still
			// receives onFinished.
			FinishVideo(false);
		}
	}
	
	/**
	 * Can be called more than once for one video, since going GONE can also trigger
	 * surfaceDestroyed. Only the first call releases the player and notifies the layout.
	 */
	public void FinishVideo(boolean is_skip)
	{
		if(mMediaPlayer == null){
			return;
		}
		this.setVisibility(View.GONE);
		
		mMediaPlayer.release();
		mMediaPlayer = null;
		
		// The layout is told only after release, using the mMediaURL that PlayVideo stored.
		mMediaLayout.OnFinished(mMediaURL, is_skip);
	}
	
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {		
		is_surface_created = false;
		// Losing the surface ends playback, reported as not skipped.
		FinishVideo(false);
	}
	
	public void PlayVideo(String media_url,int initial_ms)
	{
		mMediaURL = media_url;
		mInitialDelay = initial_ms;

		// Before the surface exists the player has no display, so preparation waits for
		// surfaceCreated.
		if(is_surface_created == false)
		{
			is_pending_play = true;
		}
		else
		{
			PrepareVideo();
		}
	}
}
