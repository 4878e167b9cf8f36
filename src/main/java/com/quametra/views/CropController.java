package com.quametra.views;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Resizes the crop control about its centre while it is dragged, within its minimum and maximum
 * size, and reports the drag to its listener.
 */
public class CropController implements View.OnTouchListener {
  public interface TouchStateListener {
    void onDragBegan();

    void onDragging();

    void onDragEnded();
  }

  private final View view;
  private final TouchStateListener listener;
  private int minWidth, minHeight, maxWidth, maxHeight;
  private float centreX, centreY, lastX, lastY;

  public CropController(View view, TouchStateListener listener) {
    this.view = view;
    this.listener = listener;
    view.setOnTouchListener(this);
  }

  public void setMinimumDimension(int width, int height) {
    minWidth = width;
    minHeight = height;
  }

  public void setMaximumDimension(int width, int height) {
    maxWidth = width;
    maxHeight = height;
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    switch (event.getActionMasked()) {
      case MotionEvent.ACTION_DOWN:
        // The box stays centred in its parent, so its centre holds for the whole drag.
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        centreX = location[0] + view.getWidth() / 2F;
        centreY = location[1] + view.getHeight() / 2F;
        listener.onDragBegan();
        break;
      case MotionEvent.ACTION_MOVE:
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = resize(params.width, event.getRawX(), lastX, centreX, minWidth, maxWidth);
        params.height = resize(params.height, event.getRawY(), lastY, centreY, minHeight, maxHeight);
        view.setLayoutParams(params);
        listener.onDragging();
        break;
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        listener.onDragEnded();
        break;
    }
    lastX = event.getRawX();
    lastY = event.getRawY();
    return true;
  }

  /** Grows the size by twice the finger's movement away from the centre, within min and max. */
  private static int resize(int size, float position, float last, float centre, int min, int max) {
    int resized = size + Math.round(2 * (Math.abs(position - centre) - Math.abs(last - centre)));
    return Math.max(min, Math.min(max, resized));
  }
}
