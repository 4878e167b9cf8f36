package com.quametra.views;

import android.content.Context;
import android.view.View;

/**
 * A corner handle of the crop box.
 */
public class CornerView extends View {
  public CornerView(Context context) {
    super(context);
  }
}
