package com.quametra.views;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter;
import com.facebook.react.uimanager.ThemedReactContext;
import com.quametra.R;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Does the React Native host's part: mounts the view that the package hands out in an Activity,
 * applies -DdefaultFlashMode, sends the commands in -Dcommands and prints each event that reaches
 * the JS side. The camera's stand-in takes the JPEG file named in -Djpeg.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowJpegCamera.class)
public class Example {
  // Runs the AsyncTasks in order on one thread, so that finishWork can wait for them.
  private static final ExecutorService background = Executors.newSingleThreadExecutor();

  @Test
  public void run() throws Exception {
    ShadowJpegCamera.jpeg = Files.readAllBytes(Paths.get(System.getProperty("jpeg")));
    Activity activity = Robolectric.setupActivity(Activity.class);
    CameraLayoutViewManager manager = manager(activity);
    CameraLayout view = mount(activity, manager, (name, data) -> System.out.println(name + " " + data));
    manager.setMode(view, Integer.getInteger("defaultFlashMode", 0));
    for (String command : System.getProperty("commands").split(",")) {
      manager.receiveCommand(view, manager.getCommandsMap().get(command), null);
      finishWork();
    }
  }

  static CameraLayoutViewManager manager(Activity activity) {
    return (CameraLayoutViewManager) new CameraLayoutPackage()
            .createViewManagers(new ReactApplicationContext(activity)).get(0);
  }

  /**
   * Shows the view in the activity, gives it a surface and runs its first layout pass. Bytes that
   * aren't an image decode to null, as on a device.
   */
  static CameraLayout mount(Activity activity, CameraLayoutViewManager manager, RCTDeviceEventEmitter js) {
    ShadowBitmapFactory.setAllowInvalidImageData(false);
    ShadowPausedAsyncTask.overrideExecutor(background);
    CameraLayout view = manager.createView(new ThemedReactContext(activity, js));
    activity.setContentView(view);
    CameraView cameraView = view.findViewById(R.id.view_camera);
    cameraView.surfaceCreated(cameraView.getHolder());
    shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    return view;
  }

  /** Waits for the capture's background work, then runs what it posted to the main thread. */
  static void finishWork() throws Exception {
    background.submit(() -> { }).get();
    shadowOf(getMainLooper()).idle();
  }
}
