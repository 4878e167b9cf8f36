/*
 * Mounts the package's view in a Robolectric activity whose camera returns a generated 640x480
 * JPEG. It then drives the view through manager commands, the flash prop and touch events. It
 * checks the events sent to the JS side, the crop box's layout size and the cropped photo written
 * to storage. Events are kept as two lists appended in step, names and payloads, so the same index
 * in each is one event.
 */
package com.quametra.views;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;

import com.airbnb.lottie.LottieAnimationView;
import com.quametra.R;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowJpegCamera.class)
public class CameraLayoutTest {
  private final List<String> names = new ArrayList<>();
  private final List<Map<?, ?>> maps = new ArrayList<>();
  private CameraLayoutViewManager manager;
  private CameraLayout view;
  private View crop;

  @Before
  public void mount() {
    // A landscape photo, 640x480.
    ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
    Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
    // This is set before mounting so that every capture in a test hands back this image unless the
    // test replaces it first.
    ShadowJpegCamera.jpeg = jpeg.toByteArray();
    Activity activity = Robolectric.setupActivity(Activity.class);
    manager = Example.manager(activity);
    view = Example.mount(activity, manager, (name, data) -> {
      names.add(name);
      maps.add((Map<?, ?>) data);
    });
    crop = view.findViewById(R.id.view_crop_control);
  }

  /**
   * Returns null when no event of that name was ever emitted, which the undecodable-capture test
   * relies on.
   */
  private Map<?, ?> last(String name) {
    int index = names.lastIndexOf(name);
    return index < 0 ? null : maps.get(index);
  }

  private void send(String command) throws Exception {
    // Commands here take no arguments; finishing the work afterwards lets asserts see the results
    // of the background capture and what it posted back.
    manager.receiveCommand(view, manager.getCommandsMap().get(command), null);
    Example.finishWork();
  }

  private void assertCropBox(int width, int height) {
    assertEquals(width, crop.getLayoutParams().width);
    assertEquals(height, crop.getLayoutParams().height);
  }

  /** Drags from and to points given from the box's centre, releasing after the layout pass. */
  private void drag(int fromX, int fromY, int toX, int toY) {
    int[] at = new int[2];
    crop.getLocationOnScreen(at);
    int centreX = at[0] + crop.getWidth() / 2;
    int centreY = at[1] + crop.getHeight() / 2;
    // ACTION_DOWN fixes the centre, and the move then resizes by twice the change in distance from
    // it; the idle lays out the new size before the release reports the area.
    crop.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, centreX + fromX, centreY + fromY, 0));
    crop.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, centreX + toX, centreY + toY, 0));
    shadowOf(getMainLooper()).idle();
    crop.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, centreX + toX, centreY + toY, 0));
    shadowOf(getMainLooper()).idle();
  }

  private Bitmap capture() throws Exception {
    send("initCamera");
    send("takePhoto");
    // The saved file's URI comes from the latest onImageCapture payload; getPath drops the file
    // scheme so the JPEG can be decoded from disk.
    return BitmapFactory.decodeFile(Uri.parse((String) last("onImageCapture").get("uri")).getPath());
  }

  @Test
  public void packageGivesQuameTraWithCameraCropAndScanViews() {
    assertEquals("QuameTra", manager.getName());
    assertTrue(view.findViewById(R.id.view_camera) instanceof CameraView);
    assertTrue(view.findViewById(R.id.animation_view_scan) instanceof LottieAnimationView);
    assertEquals(View.VISIBLE, crop.getVisibility());
  }

  @Test
  public void unhandledCommandIsRefused() {
    // The test expects id 4 to fall outside the commands the manager handles, so the manager must
    // throw rather than ignore it.
    assertThrows(IllegalArgumentException.class, () -> manager.receiveCommand(view, 4, null));
  }

  @Test
  public void firstLayoutShowsCropBoxAndReportsIt() {
    // The display is 320x470: the box is 320 wide and (470 - 470 * 2 / 5) / 2 high.
    assertCropBox(320, 141);
    // The reported rect is the box inset by 10: 141 - 20 gives the height 121.
    assertEquals(Map.of("x", 0, "y", crop.getTop() + 10, "width", 320, "height", 121), last("onCropAreaChange").get("rect"));
  }

  @Test
  public void flashPropAndCameraCommandsReachTheCamera() throws Exception {
    // The mode is set before initCamera, so the camera must pick up the torch when it opens.
    manager.setMode(view, 1);
    assertEquals(1, last("onFlashModeChange").get("flashMode"));
    send("initCamera");
    Camera camera = ShadowJpegCamera.opened;
    assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
    assertTrue(shadowOf(camera).isPreviewing());
    send("toggleFlash");
    assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
    assertEquals(0, last("onFlashModeChange").get("flashMode"));
    send("stopCamera");
    assertTrue(shadowOf(camera).isReleased());
  }

  @Test
  public void captureTurnsPhotoToPortraitAndCropsTheBox() throws Exception {
    Bitmap cropped = capture();
    // Decoded at half size and turned: 240x320, ratio 240 / 320. The crop is the shown 320x141 box
    // less the corner width 20: (int) (0.75 * 300) by (int) (0.75 * 121).
    assertEquals(225, cropped.getWidth());
    assertEquals(90, cropped.getHeight());
    assertEquals(View.GONE, view.findViewById(R.id.animation_view_scan).getVisibility());
  }

  @Test
  public void undecodableCaptureEmitsNothingAndRestartsPreview() throws Exception {
    ShadowJpegCamera.jpeg = new byte[0];
    send("initCamera");
    // This is sent without finishWork so that the scan animation can be checked while the capture
    // work is still pending.
    manager.receiveCommand(view, manager.getCommandsMap().get("takePhoto"), null);
    assertEquals(View.VISIBLE, view.findViewById(R.id.animation_view_scan).getVisibility());
    Example.finishWork();
    // Empty bytes decode to null, so no capture event is sent and the preview must be running
    // again.
    assertNull(last("onImageCapture"));
    assertTrue(shadowOf(ShadowJpegCamera.opened).isPreviewing());
  }

  @Test
  public void dragResizesBoxAboutItsCentreWithinLimits() throws Exception {
    // Width 320 + 2 * (60 - 100) = 240 and height 141 + 2 * (30 - 50) = 101; the first onDragging
    // carries true from the press and the last carries false from the release.
    drag(100, 50, 60, 30);
    assertCropBox(240, 101);
    assertEquals(List.of("onDragging", "onCropCornerTouched", "onDragging", "onCropAreaChange"),
            names.subList(names.size() - 4, names.size()));
    assertEquals(true, maps.get(maps.size() - 4).get("dragging"));
    assertEquals(false, last("onDragging").get("dragging"));
    // The box stays centred, so x is (320 - 240) / 2 = 40, and the height less 20 gives 81.
    assertEquals(Map.of("x", 40, "y", crop.getTop() + 10, "width", 240, "height", 81), last("onCropAreaChange").get("rect"));
    // The next capture crops to this box: (int) (0.75 * 220) by (int) (0.75 * 81).
    Bitmap cropped = capture();
    assertEquals(165, cropped.getWidth());
    assertEquals(60, cropped.getHeight());

    // A growth of 2 * 490 is clamped to the largest box, 320 by 282; shrinking by 400 is then
    // clamped to the smallest, 160 by 70.
    drag(10, 10, 500, 500);
    assertCropBox(320, 282);
    drag(200, 200, 0, 0);
    assertCropBox(160, 70);
  }

  @Test
  @Config(qualifiers = "w360dp-h840dp")
  public void tallestBoxOnTallDisplayCropsWithinPhoto() throws Exception {
    drag(10, 10, 500, 500);
    // On this display, 360 + 980 is clamped to the full width and the height to 840 - 840 * 2 / 5
    // = 504.
    assertCropBox(360, 504);
    // (int) (240 / 360F * 484) = 322 rows are more than the photo's 320: all of them are kept.
    assertEquals(320, capture().getHeight());
  }
}
