package com.quametra.views;

/**
 * Receives the JPEG bytes of a capture, or that it failed.
 */
public interface OnCapturedCompleted {
  void onCaptureCompleted(byte[] data);

  void onCaptureFailed();
}
