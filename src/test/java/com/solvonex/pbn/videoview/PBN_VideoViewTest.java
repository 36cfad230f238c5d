/*
 * Plays videos through PBN_VideoView's command interface under Robolectric, where
 * ShadowMediaPlayer gives every source a 3000 ms length and the test calls the overlay's
 * surfaceCreated callbacks itself. It checks the answers sent to the listener: onVideoPrepared
 * with the length once the surface exists, then onVideoFinished with a skipped flag at the natural
 * end, on a touch or on the skip button. It also covers subtitles and commands that fail.
 */
package com.solvonex.pbn.videoview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidnative.AndroidNativeProxy;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class PBN_VideoViewTest {
	static final int VIDEO_MS = 3000;
	Activity activity;
	PBN_VideoView video;
	List<String> answers = new ArrayList<String>();

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(AndroidNativeProxy.class).setup().get();
		// Clearing the singleton gives each test a fresh PBN_VideoView bound to its own activity
		// and listener.
		PBN_VideoView._instance = null;
		video = PBN_VideoView.getInstance();
		video.Init(activity, "|", "|", (is_success, message) -> answers.add(is_success + " " + message));
		// the device's part: the length of the video
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(VIDEO_MS, 0));
	}

	static String play(boolean touch_skip, boolean button_skip, boolean subtitle) {
		// After the file name come the play options in the order the command reads them; only
		// touch_skip, button_skip and subtitle vary here, and the rest stay fixed.
		return "play|intro.mp4|" + touch_skip + "|" + button_skip + "|4|0|1080|" + subtitle + "|30|1|#FFFFFF|true|#80000000|true|2|1|1|#000000";
	}

	/** Plays the command and, as the device does, creates the overlay's surface. */
	MediaLayout playAndCreateSurface(String command) {
		video.CallExecute(command);
		MediaLayout layout = video.mMediaLayout;
		SurfaceHolder holder = layout.mMediaPlayer.getHolder();
		// Robolectric never creates a SurfaceView's surface, so its callbacks are called by hand,
		// and onVideoPrepared arrives only after this.
		for (SurfaceHolder.Callback callback : shadowOf(layout.mMediaPlayer).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		// Idling runs the work that preparing posted, so the prepared answer is in before the
		// method returns.
		shadowOf(Looper.getMainLooper()).idle();
		return layout;
	}

	@Test
	public void playsToTheEnd() {
		MediaLayout layout = playAndCreateSurface(play(false, false, false));
		// The overlay is added as the first child of the content view.
		assertEquals(layout, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
		assertEquals("[true onVideoPrepared|intro.mp4|3000|]", answers.toString());

		// Advancing the clock by the video length lets playback complete, which answers skipped
		// false and hides the overlay.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(VIDEO_MS));
		assertEquals("true onVideoFinished|intro.mp4|false|", answers.get(1));
		assertEquals(View.GONE, layout.getVisibility());
	}

	@Test
	public void touchSkips() {
		MediaLayout layout = playAndCreateSurface(play(true, false, false));
		long now = SystemClock.uptimeMillis();
		// With touch_skip true, an ACTION_DOWN on the overlay skips the video.
		layout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// on a device the hidden view's surface is destroyed next; the skip stays the only finish
		for (SurfaceHolder.Callback callback : shadowOf(layout.mMediaPlayer).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceDestroyed(layout.mMediaPlayer.getHolder());
		}
		// Exactly one finish arrives, marked as skipped, even after the surface is destroyed.
		assertEquals("[true onVideoPrepared|intro.mp4|3000|, true onVideoFinished|intro.mp4|true|]", answers.toString());
	}

	@Test
	public void skipButtonWorksOncePrepared() {
		video.CallExecute(play(false, true, false));
		ImageButton button = video.mMediaLayout.mSkipButton;
		// Before the surface exists the video is not prepared, so the button shows but stays
		// disabled.
		assertFalse(button.isEnabled());
		assertEquals(View.VISIBLE, button.getVisibility());

		// a new play stops the one before it
		playAndCreateSurface(play(false, true, false));
		button = video.mMediaLayout.mSkipButton;
		assertTrue(button.isEnabled());
		button.performClick();
		// Pressing the enabled button finishes the current video as skipped.
		assertEquals("[true onVideoFinished|intro.mp4|true|, true onVideoPrepared|intro.mp4|3000|, true onVideoFinished|intro.mp4|true|]", answers.toString());
	}

	@Test
	public void subtitleShowsAtTheBottomWhileAVideoPlays() {
		MediaLayout layout = playAndCreateSurface(play(false, false, true));
		video.CallExecute("subtitle|Hello");
		TextView subtitle = layout.mSubtitleText;
		assertEquals("Hello", subtitle.getText().toString());
		// The subtitle view sits at the bottom of the overlay.
		assertEquals(RelativeLayout.TRUE, ((RelativeLayout.LayoutParams) subtitle.getLayoutParams()).getRule(RelativeLayout.ALIGN_PARENT_BOTTOM));

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(VIDEO_MS));
		// A subtitle sent after the video has ended fails with a NullPointerException, and a play
		// with too few fields fails on the missing index.
		video.CallExecute("subtitle|Late");
		video.CallExecute("play|intro.mp4|true");
		// Four answers: prepared, finished, then the two failures, both answered false with the
		// exception text.
		assertEquals(4, answers.size());
		assertTrue(answers.get(2), answers.get(2).startsWith("false subtitle|java.lang.NullPointerException"));
		assertTrue(answers.get(3), answers.get(3).startsWith("false play|java.lang.ArrayIndexOutOfBoundsException"));
	}
}
