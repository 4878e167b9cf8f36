/*
 * Hosts a camera preview with a draggable crop box for a React Native screen, and turns each
 * captured photo into a cropped image file whose path it sends to JavaScript. When the view is
 * built, a CropController is attached to the crop layout, and a one-shot layout listener sizes and
 * centres the box from the display metrics. Both the drag callbacks and the box setup report the
 * crop area through onCropAreaChange. takePhoto passes the JPEG bytes to saveAndCropImage, which
 * writes them to a fixed file and decodes it on a thread pool. onPostExecute then scales
 * locationRect to the bitmap, cuts that area out and emits onImageCapture, or restarts the camera
 * if decoding failed.
 */
package com.quametra.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.quametra.R;
import com.quametra.utils.BitmapUtils;
import com.quametra.utils.ConvertUtils;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.uimanager.ThemedReactContext;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class CameraLayout extends RelativeLayout implements CameraNativeFeatures {
  private ThemedReactContext context;
  private ViewGroup viewGroup;
  private CameraView cameraView;
  private CropController cropController;
  /**
   * Crop box bounds in this view's coordinates. The first layout pass sets them once, each drag
   * end replaces them, and onPostExecute reads them, so they must be set before a capture
   * finishes.
   */
  Rect locationRect;
  private RelativeLayout cropControlLayout;
  private CornerView cornerTopLeft, cornerTopRight, cornerBotLeft, cornerBotRight;
  private LottieAnimationView mScanAnimationView;
  /**
   * These hold the display size in pixels, not this view's measured size, so the box geometry and
   * the crop ratio both assume the view spans the display.
   */
  private int mLayoutHeight;
  private int mLayoutWidth;


  /**
   * Decodes the saved capture off the UI thread, then crops it and emits the result on the UI
   * thread in onPostExecute.
   */
  private class LoadImageBitmapAsync extends AsyncTask<String, Void, Bitmap> {
    @Override
    protected Bitmap doInBackground(String... path) {
      String filePath = path[0];
      return loadImageBitmap(filePath);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
      super.onPostExecute(bitmap);
      toggleScanningAnimation(false);
      // When decoding fails, the animation is hidden and the camera restarts, and JavaScript gets
      // no onImageCapture for that capture.
      if (bitmap == null) {
        initCamera();
        return;
      }
      int widthBitmap = bitmap.getWidth();
      int heightBitmap = bitmap.getHeight();
      // Maps screen pixels to bitmap pixels. For example, a 1512 px wide bitmap on a 1080 px
      // display gives a ratio of 1.4.
      float ratio = widthBitmap / (float) mLayoutWidth;

      int diff = getContext().getResources().getDimensionPixelSize(R.dimen.crop_corner_width);
      // The box size, less one corner width, is scaled to the bitmap. With a 1080 px box and a 40
      // px corner width, the crop is 1040 × 1.4 = 1456 px wide.
      int cropBitmapWidth = (int) (ratio * (locationRect.right - locationRect.left - diff));
      int cropBitmapHeight = (int) (ratio * (locationRect.bottom - locationRect.top - diff));

      // The crop is centred horizontally, so in that example x = 756 − 728 = 28. Vertically it is
      // centred and then raised by half the scaled crop_margin, but never above row 0.
      int xCordinate = widthBitmap / 2 - cropBitmapWidth / 2;
      int yCordinate = Math.max(0, (int) (heightBitmap / 2 - cropBitmapHeight / 2 - getContext().getResources().getDimensionPixelSize(R.dimen.crop_margin) * ratio / 2F));
      // A box taller than the photo is cut at its top and bottom edges, so the area stays inside
      // the bitmap as createBitmap requires.
      cropBitmapHeight = Math.min(cropBitmapHeight, heightBitmap - yCordinate);
      Bitmap cropBitmap = Bitmap.createBitmap(bitmap, xCordinate, yCordinate, cropBitmapWidth,
              cropBitmapHeight);

      // The cropped image is written to internal storage, and its location goes to JavaScript as
      // the event's uri.
      String tempUri = BitmapUtils.saveToInternalStorage(cropBitmap, getContext());
      WritableMap event = Arguments.createMap();
      event.putString("uri", tempUri);
      context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("onImageCapture", event);
    }
  }

  public CameraLayout(Context context) {
    super(context);
    this.context = (ThemedReactContext) context;
    initView();
  }

  public CameraLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.context = (ThemedReactContext) context;
    initView();
  }

  public CameraLayout(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    this.context = (ThemedReactContext) context;
    initView();
  }

  /**
   * After every layout request, a measure and layout pass is queued for this view at its current
   * size. This lets child changes, such as the crop box moving during a drag, take effect.
   */
  @Override
  public void requestLayout() {
    super.requestLayout();
    post(measureAndLayout);
  }

  private final Runnable measureAndLayout = new Runnable() {
    @Override
    public void run() {
      // EXACTLY specs at the current width and height keep this view's own size fixed while its
      // children apply their new layout params.
      measure(View.MeasureSpec.makeMeasureSpec(getWidth(), View.MeasureSpec.EXACTLY),
              View.MeasureSpec.makeMeasureSpec(getHeight(), View.MeasureSpec.EXACTLY));
      layout(getLeft(), getTop(), getRight(), getBottom());
    }
  };

  /**
   * With a null context, the method returns before any child view is found, leaving them all null.
   */
  private void initView() {
    if (context == null) {
      return;
    }
    DisplayMetrics dm = getResources().getDisplayMetrics();
    // Inflating with this as root attaches the layout to this view and returns it, so viewGroup is
    // this layout itself.
    viewGroup = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.layout_camera, this);

    mScanAnimationView = viewGroup.findViewById(R.id.animation_view_scan);

    mLayoutHeight = dm.heightPixels;
    mLayoutWidth = dm.widthPixels;

    cropControlLayout = viewGroup.findViewById(R.id.view_crop_control);
    cropController = new CropController(cropControlLayout, new CropController.TouchStateListener() {
      @Override
      public void onDragBegan() {
        WritableMap draggingEvent = Arguments.createMap();
        draggingEvent.putBoolean("dragging", true);
        context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("onDragging", draggingEvent);

        WritableMap touchedEvent = Arguments.createMap();
        touchedEvent.putBoolean("touched", true);
        context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("onCropCornerTouched", touchedEvent);
      }

      @Override
      public void onDragEnded() {
        // When a drag ends, the crop layout's new bounds become locationRect for the next crop.
        int l = cropControlLayout.getLeft();
        int t = cropControlLayout.getTop();
        int r = cropControlLayout.getRight();
        int b = cropControlLayout.getBottom();
        locationRect = new Rect(l, t, r, b);

        WritableMap draggingEvent = Arguments.createMap();
        draggingEvent.putBoolean("dragging", false);
        context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("onDragging", draggingEvent);

        // The reported rect is inset vertically by half a corner width on each side. For example,
        // top 600, bottom 1200 and padding 20 give y 620 and height 560.
        int padding = getContext().getResources().getDimensionPixelSize(R.dimen.crop_corner_width_halved);
        try {
          JSONObject rect = new JSONObject();
          rect.put("x", l);
          rect.put("y", t + padding);
          rect.put("width", r - l);
          rect.put("height", b - t - 2 * padding);

          WritableMap cropAreaEvent = Arguments.createMap();
          cropAreaEvent.putMap("rect", ConvertUtils.convertJsonToMap(rect));

          context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("onCropAreaChange", cropAreaEvent);
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }

      @Override
      public void onDragging() {
        // Goes through the requestLayout override, so the moved box is laid out again while the
        // finger is still down.
        viewGroup.requestLayout();
      }
    });

    cameraView = viewGroup.findViewById(R.id.view_camera);
    // setup location of bounding box
    ViewTreeObserver vto = cameraView.getViewTreeObserver();
    // If the observer is unusable, no box is placed and locationRect stays null.
    if (vto == null || !vto.isAlive()) {
      return;
    }
    vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      @Override
      public void onGlobalLayout() {
        try {
          // Layout passes that put the preview above the top edge are skipped, and the listener
          // stays registered until a pass with a non-negative top arrives.
          if (cameraView.getTop() < 0)
            return;
          // Removing the listener makes the box placement run once, so later layouts never reset a
          // box the user has dragged.
          cameraView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
          // default box, as initBoundingBox shows it: the full width and half of 3/5 of the
          // display height, centred in the preview
          int previewWidth = mLayoutWidth;
          int previewHeight = cameraView.getMeasuredHeight();
          int boxHeight = (mLayoutHeight - mLayoutHeight * 2 / 5) / 2;
          // For example, 1080x2400 gives left 0 and right 1080, with the top 720 px above the
          // bottom.
          Rect rect = new Rect(0,
                  previewHeight / 2 - boxHeight / 2 + cameraView.getTop(),
                  previewWidth,
                  previewHeight / 2 - boxHeight / 2 + cameraView.getTop() + boxHeight);
          // A box set by an earlier drag is kept; only a missing one takes the default.
          if (locationRect == null) {
            locationRect = rect;
          }
          initBoundingBox(rect, cropControlLayout);
        } catch (Exception e) {
        }
      }
    });

  }

  /**
   * Starts or restarts the preview. It is also called after a failed decode, so that capturing can
   * continue.
   */
  public void initCamera() {
    cameraView.init();
  }

  /**
   * The view is looked up again if the field is null. Showing it loads the scan animation and
   * loops it without end, while hiding it cancels the animation.
   */
  private void toggleScanningAnimation(final boolean isVisible) {
    if (mScanAnimationView == null) {
      mScanAnimationView = viewGroup.findViewById(R.id.animation_view_scan);
    }
    mScanAnimationView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    if (isVisible) {
      mScanAnimationView.setAnimation(R.raw.scan);
      mScanAnimationView.useExperimentalHardwareAcceleration(false);
      mScanAnimationView.enableMergePathsForKitKatAndAbove(true);
      mScanAnimationView.setRepeatCount(LottieDrawable.INFINITE);
      mScanAnimationView.playAnimation();
    } else {
      mScanAnimationView.cancelAnimation();
    }
  }

  public void stopCamera() {
    cameraView.destroy();
  }

  /**
   * On success, the preview is frozen and the scanning animation shows until onPostExecute hides
   * it.
   */
  public void takePhoto() {
    cameraView.capture(new OnCapturedCompleted() {
      @Override
      public void onCaptureCompleted(byte[] data) {
        cameraView.stopPreview();
        toggleScanningAnimation(true);
        saveAndCropImage(data);
      }

      @Override
      public void onCaptureFailed() {

      }
    });
  }

  /**
   * Every capture goes to the same file name in the app's files directory, so each one replaces
   * the last.
   */
  private void saveAndCropImage(byte[] data) {
    String fileName = "captured_file.jpg";
    String filePath = getContext().getFilesDir().getAbsolutePath() + "/";
    File file = new File(filePath + fileName);
    if (file.exists()) {
      file.delete();
    }
    saveFile(data, file);
    // Decoding runs on the shared thread pool, so it is not queued behind other AsyncTasks on the
    // serial executor.
    new LoadImageBitmapAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, file.getAbsolutePath());
  }

  /**
   * The flash is changed and onFlashModeChange is emitted only when the camera view exists.
   */
  public void setFlash(int flashMode) {
    if (cameraView != null) {
      cameraView.setFlash(flashMode);
      WritableMap event = Arguments.createMap();
      event.putInt("flashMode", flashMode);
      context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("onFlashModeChange", event);
    }
  }

  public void toggleFlash() {
    try {
      // The camera view returns the new mode, which is then sent to JavaScript.
      int flashMode = cameraView.toggleFlash();
      WritableMap event = Arguments.createMap();
      event.putInt("flashMode", flashMode);
      context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("onFlashModeChange", event);
    } catch (Exception e) {
      e.printStackTrace();

    }
  }

  /**
   * Decodes the file at half resolution, then turns landscape images upright.
   */
  private Bitmap loadImageBitmap(String path) {
    try {
      BitmapFactory.Options options = new BitmapFactory.Options();
      options.inSampleSize = 2;
      // The first decode reads only the image bounds into options.
      options.inJustDecodeBounds = true;
      Bitmap bitmap = BitmapFactory.decodeFile(path, options);
      // This call must run before the second decode because it clears inJustDecodeBounds; without
      // it, the second decode would also read bounds only.
      checkBitmapSizeExceeed(bitmap, options);
      bitmap = BitmapFactory.decodeFile(path, options);
      int width = bitmap.getWidth();
      int height = bitmap.getHeight();
      // Any image wider than it is tall is rotated 90 degrees, so the crop maths always works on a
      // portrait bitmap.
      if (width > height) {
        bitmap = BitmapUtils.rotate(bitmap, 90);
      }
      return bitmap;
    } catch (Exception e) {
      e.printStackTrace();
    } catch (Error e) {

    }
    // Any exception or Error from decoding or rotating ends here with null, which onPostExecute
    // handles by restarting the camera.
    return null;
  }

  /**
   * Writes the bytes on the calling thread before decoding starts. Failures are only printed, so
   * they show up later as a failed decode.
   */
  private void saveFile(byte[] data, File file) {
    FileOutputStream fos = null;
    try {
      fos = new FileOutputStream(file);
      BufferedOutputStream bos = new BufferedOutputStream(fos);
      bos.write(data);
      bos.flush();
      fos.close();

    } catch (FileNotFoundException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      if (fos != null) {
        try {
          fos.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
  }


  /**
   * Clears inJustDecodeBounds before the try, so the next decode always produces pixels. It sets
   * inSampleSize to 2 when the longer side is at least twice the display height, which is 4800 px
   * on a 2400 px display.
   */
  private void checkBitmapSizeExceeed(Bitmap bitmap, BitmapFactory.Options options) {
    options.inJustDecodeBounds = false;
    try {
      int iImageSize = bitmap.getWidth() > bitmap.getHeight() ? bitmap.getWidth() : bitmap.getHeight();
      if (iImageSize >= getContext().getResources().getDisplayMetrics().heightPixels * 2.0F) {
        options.inSampleSize = 2;
      }
    } catch (Exception e) {
    }
  }

  /**
   * Sizes the crop box to the full display width and half of three fifths of the display height.
   * On a 1080×2400 display this gives a 1080×720 box, a 540×360 minimum and a 1080×1440 maximum.
   */
  private void initBoundingBox(Rect rect, View v) {
    v.setVisibility(View.VISIBLE);
    // The cast requires the crop view's layout params to be LinearLayout params. If they are not,
    // the exception is swallowed by the caller's catch.
    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) v.getLayoutParams();

    int maxWidth = mLayoutWidth;
    int height = (mLayoutHeight - mLayoutHeight * 2 / 5);
    int width = mLayoutWidth;
    params.width = width;
    params.height = height / 2;

    cropController.setMinimumDimension(params.width / 2, params.height / 2);
    cropController.setMaximumDimension(maxWidth, height);
    v.setLayoutParams(params);
    // Waits 100 ms so the view has been laid out with its new params before its position is read
    // and reported.
    v.postDelayed(new Runnable() {
      @Override
      public void run() {
        int padding = getContext().getResources().getDimensionPixelSize(R.dimen.crop_corner_width_halved);
        try {
          JSONObject rect = new JSONObject();
          rect.put("x", v.getLeft());
          rect.put("y", v.getTop() + padding);
          rect.put("width", params.width);
          rect.put("height", params.height - 2 * padding);

          WritableMap cropAreaEvent = Arguments.createMap();
          cropAreaEvent.putMap("rect", ConvertUtils.convertJsonToMap(rect));

          context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("onCropAreaChange", cropAreaEvent);
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
    }, 100L);

  }
}
