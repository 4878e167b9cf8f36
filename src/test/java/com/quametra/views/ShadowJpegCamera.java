package com.quametra.views;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

/**
 * Stands in for the camera device under Robolectric, whose own camera takes empty pictures:
 * takePicture hands over the bytes in {@link #jpeg}; {@link #opened} is the last camera opened.
 */
@Implements(Camera.class)
public class ShadowJpegCamera extends ShadowCamera {
  static byte[] jpeg = new byte[0];
  static Camera opened;
  @RealObject
  private Camera camera;

  @Implementation
  protected static Camera open() {
    return opened = ShadowCamera.open();
  }

  @Implementation
  @Override
  protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback callback) {
    callback.onPictureTaken(jpeg, camera);
  }
}
