// Stands in for React Native, the host program that loads this view: only what the module calls.
package com.facebook.react.uimanager;

import android.content.Context;
import android.content.ContextWrapper;

public class ThemedReactContext extends ContextWrapper {
  private final Object jsModule;

  /** The host hands in the JS side that getJSModule gives back. */
  public ThemedReactContext(Context base, Object jsModule) {
    super(base);
    this.jsModule = jsModule;
  }

  public <T> T getJSModule(Class<T> type) {
    return type.cast(jsModule);
  }
}
