/*
 * Declares the start, stop and capture actions that CameraLayout implements.
 */
package com.quametra.views;

interface CameraNativeFeatures {
  void takePhoto();
  void stopCamera();
  void initCamera();
}
