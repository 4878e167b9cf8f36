package com.quametra.views;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Shows the back camera's preview on its surface, takes pictures and sets the flash.
 */
public class CameraView extends SurfaceView implements SurfaceHolder.Callback {
  private Camera camera;
  private boolean surfaceReady;
  // 0 is off and 1 is on; kept because the prop arrives before the camera opens.
  private int flashMode;

  public CameraView(Context context, AttributeSet attrs) {
    super(context, attrs);
    getHolder().addCallback(this);
  }

  /**
   * Opens the camera if it isn't open and starts the preview, or restarts it after a capture. Without
   * a surface yet, the preview starts in surfaceCreated.
   */
  public void init() {
    if (camera == null) {
      camera = Camera.open();
    }
    applyFlash();
    startPreview();
  }

  private void startPreview() {
    if (camera == null || !surfaceReady) {
      return;
    }
    try {
      camera.setPreviewDisplay(getHolder());
      camera.startPreview();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  public void stopPreview() {
    if (camera != null) {
      camera.stopPreview();
    }
  }

  public void destroy() {
    stopPreview();
    if (camera != null) {
      camera.release();
      camera = null;
    }
  }

  public void capture(final OnCapturedCompleted callback) {
    if (camera == null) {
      callback.onCaptureFailed();
      return;
    }
    try {
      camera.takePicture(null, null, new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
          callback.onCaptureCompleted(data);
        }
      });
    } catch (RuntimeException e) {
      callback.onCaptureFailed();
    }
  }

  public void setFlash(int flashMode) {
    this.flashMode = flashMode;
    applyFlash();
  }

  /** Flips the flash between off (0) and on (1) and returns the new mode. */
  public int toggleFlash() {
    setFlash(flashMode == 1 ? 0 : 1);
    return flashMode;
  }

  private void applyFlash() {
    if (camera == null) {
      return;
    }
    Camera.Parameters parameters = camera.getParameters();
    parameters.setFlashMode(flashMode == 1 ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
    camera.setParameters(parameters);
  }

  @Override
  public void surfaceCreated(SurfaceHolder holder) {
    surfaceReady = true;
    startPreview();
  }

  @Override
  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
  }

  @Override
  public void surfaceDestroyed(SurfaceHolder holder) {
    surfaceReady = false;
  }
}
