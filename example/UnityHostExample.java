import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.androidnative.AndroidNativeProxy;
import com.solvonex.pbn.base.PBN_NativeBase;
import com.solvonex.pbn.system.PBN_System;
import com.solvonex.pbn.videoview.PBN_VideoView;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Plays Unity's part, and the device's where Robolectric does not: it hands the bridges an
 * activity, sends them each line of the file that -Dcommands names and prints every answer.
 * A line "PBN_VideoView:command" goes to PBN_VideoView, any other line to PBN_System.
 * Run it with: mvn -q -Pexample test -Dcommands=FILE
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
	static final int VIDEO_MS = 3000;
	final Set<SurfaceView> surfaces = new HashSet<SurfaceView>();

	@Test
	public void run() throws Exception {
		Activity activity = Robolectric.buildActivity(AndroidNativeProxy.class).setup().get();
		UnityPlayer.currentActivity = activity;

		// The device's part: real disk figures, and a length for every video.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		registerDisk(Environment.getDataDirectory());
		registerDisk(Environment.getExternalStorageDirectory());
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(VIDEO_MS, 0));

		PBN_NativeBase.OnResponseListener listener = (is_success, message) -> System.out.println("answer: " + is_success + " " + message);
		PBN_System system = PBN_System.getInstance();
		PBN_VideoView video = PBN_VideoView.getInstance();
		system.Init(activity, "|", "|", listener);
		video.Init(activity, "|", "|", listener);

		for (String line : Files.readAllLines(Paths.get(System.getProperty("commands")))) {
			if (line.trim().isEmpty()) {
				continue;
			}
			System.out.println("> " + line);
			if (line.startsWith("PBN_VideoView:")) {
				video.CallExecute(line.substring("PBN_VideoView:".length()));
				createSurfaces(activity.findViewById(android.R.id.content));
			} else {
				system.CallExecute(line);
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Lets a video that is still playing run to its end.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(VIDEO_MS));

		System.out.println("checkNetwork(): " + system.checkNetwork());
		System.out.println("getClipboard(): " + system.getClipboard());
	}

	static void registerDisk(File dir) {
		dir.mkdirs();
		ShadowStatFs.registerStats(dir, (int) (dir.getTotalSpace() / ShadowStatFs.BLOCK_SIZE),
				(int) (dir.getFreeSpace() / ShadowStatFs.BLOCK_SIZE), (int) (dir.getUsableSpace() / ShadowStatFs.BLOCK_SIZE));
	}

	/** Android creates a SurfaceView's surface once it is laid out; Robolectric does not. */
	void createSurfaces(View view) {
		if (view instanceof SurfaceView && surfaces.add((SurfaceView) view)) {
			SurfaceHolder holder = ((SurfaceView) view).getHolder();
			for (SurfaceHolder.Callback callback : shadowOf((SurfaceView) view).getFakeSurfaceHolder().getCallbacks()) {
				callback.surfaceCreated(holder);
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				createSurfaces(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
