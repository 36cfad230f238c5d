/*
 * Command handler that turns text messages into video playback on the shared activity. CallExecute
 * splits the message on mSeparate. "play" builds a new MediaLayout, configures skip and subtitle
 * options and starts playback, while "subtitle" updates the current layout's text. Playback events
 * come back through ResponseExecute as onVideoPrepared and onVideoFinished. Parse and runtime
 * errors are answered with a false response carrying the exception text. Only one layout is
 * tracked at a time.
 */
package com.solvonex.pbn.videoview;

import com.solvonex.pbn.base.PBN_LOG;
import com.solvonex.pbn.base.PBN_NativeBase;

public class PBN_VideoView extends PBN_NativeBase{

	/**
	 * Single instance, created lazily on first use and shared by all callers.
	 */
	static PBN_VideoView _instance = null;
	public static PBN_VideoView getInstance() {
		if ( _instance == null )
			_instance = new PBN_VideoView();
		return _instance;
	}
	
	String TAG = "PBN_VideoView";
	
	MediaLayout mMediaLayout = null;
	
	@Override
	public void CallExecute(String call_message) {
		// Preset to the whole message, so an exception thrown before the name is parsed still gets
		// reported.
		String _call_name = call_message;
		
		try
		{
			
			// The limit of 100 caps the token count. "play" reads indices 1 through 17, so a
			// shorter message throws, and the catch reports it.
			String[] tokens = call_message.split(mSeparate, 100);
			
			String callname = tokens[0];
			_call_name = callname;
			PBN_LOG.Debug(TAG, callname);
			
			if(callname.equals("play")){		
				String video_url = tokens[1];
				
				// parseBoolean yields true only for "true", ignoring case; any other text is
				// false.
				boolean skip_enable = Boolean.parseBoolean(tokens[2]);
				boolean skip_button = Boolean.parseBoolean(tokens[3]);
				int skip_btn_pos = Integer.parseInt(tokens[4]);
				int initial_ms = Integer.parseInt(tokens[5]);
				int base_screen_height = Integer.parseInt(tokens[6]);
				
				boolean  subtitle_enable = Boolean.parseBoolean(tokens[7]);
				
				int subtitle_size = Integer.parseInt(tokens[8]);
				int subtitle_typeface = Integer.parseInt(tokens[9]);
				String subtitle_textcolor = tokens[10];
				boolean subtitle_setbgcolor = Boolean.parseBoolean(tokens[11]);
				String subtitle_bgcolor = tokens[12];
				boolean subtitle_setshadow = Boolean.parseBoolean(tokens[13]);
				float subtitle_shadowradius = Float.parseFloat(tokens[14]);
				float subtitle_shadowX = Float.parseFloat(tokens[15]);
				float subtitle_shadowY = Float.parseFloat(tokens[16]);
				String subtitle_shadowcolor = tokens[17];
				
				// Stopping first makes the old layout's onFinished fire now and clear mMediaLayout
				// before the new layout is assigned. Reversing the order would clear the new
				// layout instead.
				if(mMediaLayout != null){
					mMediaLayout.Stop();
				}
				mMediaLayout = new MediaLayout(this.mActivity,mActivity,new MediaLayout.onFinishedListener() {
					
					@Override
					public void onPrepared(String media_url, int video_duration) {
						ResponseExecute(true, "onVideoPrepared",media_url,video_duration);
					}
					
					@Override
					public void onFinished(String media_url,boolean is_skipped) {
						ResponseExecute(true, "onVideoFinished",media_url,is_skipped);
						// Clearing the field lets the next "play" skip Stop.
						mMediaLayout = null;
					}
				});
				
				// Controls are configured before PlayMedia, so the skip button exists and can be
				// enabled once the video is prepared.
				mMediaLayout.SetSkipEnable(skip_enable,skip_button,skip_btn_pos,base_screen_height);
				if(subtitle_enable)
				{
					mMediaLayout.SetSubtitleEnable(	subtitle_size,
													subtitle_typeface,
													subtitle_textcolor,
													subtitle_setbgcolor,
													subtitle_bgcolor,
													subtitle_setshadow,
													subtitle_shadowradius,
													subtitle_shadowX,
													subtitle_shadowY,
													subtitle_shadowcolor);
				}							
				mMediaLayout.PlayMedia(video_url,initial_ms);
			}
			else if(callname.equals("subtitle"))
			{
				String text = tokens[1];
				// When no layout is current this throws, and the catch turns it into a false
				// response.
				mMediaLayout.SetSubtitleText(text);
			}			
			else{
				// Unknown names get a false response naming the call.
				ResponseExecute(false, callname, "Not Implement callname");
			}
		}
		catch(Exception e){
			PBN_LOG.Warning(TAG, e.toString());
			ResponseExecute(false, _call_name, e.toString());
		}
	}
}
