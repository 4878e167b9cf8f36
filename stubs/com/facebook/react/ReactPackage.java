// Stands in for React Native, the host program that loads this view: only what the module calls.
package com.facebook.react;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.List;

public interface ReactPackage {
  List<ViewManager> createViewManagers(ReactApplicationContext reactContext);
}
