/*
 * Full-screen overlay that hosts a video surface, optional skip controls and a subtitle line, and
 * passes playback events on to a listener. The constructor attaches the layout to the activity's
 * content and nests a MediaPlayerView inside a frame. SetSkipEnable and SetSubtitleEnable are
 * meant to run before PlayMedia, so the controls exist when playback begins. The player calls
 * OnMediaPrepared once it has sought to the start position, and OnFinished when playback ends, is
 * skipped or fails; OnFinished hides the layout and forwards the event. Touch, the skip button and
 * Stop all end playback through FinishVideo(true).
 */
package com.solvonex.pbn.videoview;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class MediaLayout extends RelativeLayout {

	Activity mMainActivity;
	
	MediaPlayerView mMediaPlayer;
	FrameLayout mFrameLayout;
	/**
	 * Receives prepared and finished events; it may be null, in which case the events are only
	 * handled inside this layout.
	 */
	onFinishedListener mListener;
	
	/**
	 * When true, any touch on the layout ends the video as skipped.
	 */
	boolean mIsTouchSkipEnable = false;
	
	boolean mButtonSkipEnable = false;
	ImageButton mSkipButton = null;
	TextView mSubtitleText = null;
	
	
	/**
	 * onPrepared carries the player's duration in milliseconds. onFinished's flag is true for
	 * touch, button or Stop, and false for natural completion or failure.
	 */
	public interface onFinishedListener {
		public void onPrepared(String media_url,int duration);
		public void onFinished(String media_url,boolean is_skipped);
	}
	
	public MediaLayout(Context context,Activity mainActivity,onFinishedListener listener) {
		super(context);

		mMainActivity = mainActivity;	
		mListener = listener;
		
		// Attaching to the activity first makes the overlay fill the window above the existing
		// content.
		mMainActivity.addContentView(this, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT));
		mFrameLayout = new FrameLayout(mMainActivity);
		FrameLayout.LayoutParams f_params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
		addView(mFrameLayout,f_params);
		
		mMediaPlayer = new MediaPlayerView(context,this);
		mFrameLayout.addView(mMediaPlayer);
		mMediaPlayer.setVisibility(View.VISIBLE);
		
		// Returns false, so the touch is not consumed. Every event of a gesture (down, move, up)
		// calls FinishVideo, and calls after the first find the player already released.
		setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(mIsTouchSkipEnable && mMediaPlayer != null){
					mMediaPlayer.FinishVideo(true);
				}
				return false;
			}
		});		
	}
	
	/**
	 * Builds a centered TextView at the bottom. text_size divides the screen width, so 1080 px
	 * wide / 20 gives 54 px text, and the text scales with the display. Colors go through
	 * Color.parseColor, which throws IllegalArgumentException on a string it cannot parse.
	 */
	public void SetSubtitleEnable(
			float text_size, 
			int typeface,
			String text_color,
			boolean set_bgcolor,
			String bg_color,
			boolean set_shadow,
			float shadow_r,float shadow_x,float shadow_y,
			String shadow_color
			)
	{		
		mSubtitleText = new TextView(mMainActivity);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mSubtitleText.setGravity(Gravity.CENTER);
		mSubtitleText.setLayoutParams(params);
		
		DisplayMetrics metrics = new DisplayMetrics();
	    WindowManager winMan = (WindowManager) mMainActivity.getSystemService(Context.WINDOW_SERVICE);
	    winMan.getDefaultDisplay().getMetrics(metrics);
		int width_screen = metrics.widthPixels;
		mSubtitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX,width_screen/text_size);
		mSubtitleText.setTextColor(Color.parseColor(text_color));
		
		if(set_bgcolor)
		{
			mSubtitleText.setBackgroundColor(Color.parseColor(bg_color));
		}
		
		// 1 is bold, 2 italic and 3 bold italic; any other value keeps the default typeface.
		switch(typeface)
		{
			case 1:
				mSubtitleText.setTypeface(null,Typeface.BOLD);
			break;
			case 2:
				mSubtitleText.setTypeface(null,Typeface.ITALIC);			
			break;
			case 3:
				mSubtitleText.setTypeface(null,Typeface.BOLD_ITALIC);			
			break;
		}
		
		if(set_shadow)
		{
			mSubtitleText.setShadowLayer(shadow_r, shadow_x, shadow_y, Color.parseColor(shadow_color));
		}
		
		// Starts empty and is filled later by SetSubtitleText. It is added after the frame, so it
		// draws above the video.
		mSubtitleText.setText("");
		addView(mSubtitleText);
	}
	
	
	/**
	 * Records both skip modes, but builds the button only once, on the first call that enables it.
	 */
	public void SetSkipEnable(boolean is_touch,boolean is_button,int btn_position,int base_screen_height) {
		mIsTouchSkipEnable = is_touch;
		mButtonSkipEnable = is_button;
		
		if(mButtonSkipEnable == true && mSkipButton == null)
		{
			Resources resources = mMainActivity.getResources();
			int btn_image = resources.getIdentifier("pbn_videoview_skip_button", "drawable", mMainActivity.getPackageName());  
			
		    // inJustDecodeBounds reads only the image size, without allocating a bitmap.
		    BitmapFactory.Options dimensions = new BitmapFactory.Options();
		    dimensions.inJustDecodeBounds = true;
		    BitmapFactory.decodeResource(mMainActivity.getResources(), btn_image, dimensions);
		    int width = dimensions.outWidth;
		    int height = dimensions.outHeight;
		    
		    DisplayMetrics metrics = new DisplayMetrics();
		    WindowManager winMan = (WindowManager) mMainActivity.getSystemService(Context.WINDOW_SERVICE);
		    winMan.getDefaultDisplay().getMetrics(metrics);

			int device_height = metrics.heightPixels;
			// Scales the image size by design height over device height, divided by 1.6 and
			// multiplied by density. With design 1920, device 1080 and density 3, the factor is
			// 1.778/1.6*3 ≈ 3.33, so a 100 px image becomes 333 px (the compound assignment
			// truncates to int).
			float scale = (float)base_screen_height / (float)device_height;
			width *= (scale / 1.6f * metrics.density);
			height *= (scale / 1.6f * metrics.density);
		    
			mSkipButton = new ImageButton(mMainActivity);			
			mSkipButton.setImageResource(btn_image);
			mSkipButton.setAdjustViewBounds(true);
			mSkipButton.setScaleType(ImageView.ScaleType.FIT_XY);
			mSkipButton.setBackgroundColor(Color.TRANSPARENT);
			
			mSkipButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(mMediaPlayer != null){
						mMediaPlayer.FinishVideo(true);
					}
				}
			});
			
			RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(width,height);
			
			// Values 1 to 4 pick a corner; any other value adds no rule, leaving the button at the
			// layout's top-left.
			switch(btn_position)
			{
				case 1://TOP_LEFT
					param.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					param.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					break;
					
				case 2://TOP_RIGHT
					param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					param.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					break;
				case 3://Bottom_LEFT
					param.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					break;
					
				case 4://Bottom_RIGHT	
					param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					break;				
			}
			
			addView(mSkipButton,param);
			// The button stays disabled until OnMediaPrepared, so it cannot be pressed before
			// playback starts.
			mSkipButton.setEnabled(false);
		}
	}
	
	public void PlayMedia(String media_url,int initial_ms)
	{	
		mMediaPlayer.PlayVideo(media_url,initial_ms);
	}
	
	/**
	 * Called by the player after the initial seek completes, just before it starts playing.
	 */
	public void OnMediaPrepared(String media_url,int video_duration)
	{
		if(mListener != null){
			mListener.onPrepared(media_url, video_duration);
		}
		if(mSkipButton != null){
			mSkipButton.setEnabled(true);
		}
	}
	
	public void Stop(){
		if(mMediaPlayer != null){
			mMediaPlayer.FinishVideo(true);
		}		
	}
	
	/**
	 * Called by the player after it has released itself. Hiding the layout also hides the subtitle
	 * and the skip button.
	 */
	public void OnFinished(String media_url,boolean is_skip)
	{
		this.setVisibility(View.GONE);
		
		if(mListener != null){
			mListener.onFinished(media_url, is_skip);
		}
	}
	
	public boolean IsSubtitleEnabled(){
		return mSubtitleText != null;
	}

	/**
	 * Ignored when subtitles were never enabled.
	 */
	public void SetSubtitleText(String text)
	{
		if(mSubtitleText != null)
		{
			mSubtitleText.setText(text);
		}
	}
}
