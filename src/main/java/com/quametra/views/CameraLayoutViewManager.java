/*
 * Exposes CameraLayout to React Native as a native component. A layout is created per instance,
 * the defaultFlashMode prop is forwarded to setFlash, and JavaScript command names are mapped to
 * ids that receiveCommand sends on to the layout's camera methods.
 */
package com.quametra.views;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.util.Map;

import javax.annotation.Nullable;

public class CameraLayoutViewManager extends SimpleViewManager<CameraLayout> {
  private static final int INIT_CAMERA = 1;
  private static final int STOP_CAMERA = 0;
  private static final int TAKE_PHOTO = 2;
  private static final int TOGGLE_FLASH = 3;
  private static final int PAUSE_CAMERA = 4;
  private static final int RESUME_CAMERA = 5;
  private static final String CLASS_NAME = "QuameTra";

  @Override
  protected CameraLayout createViewInstance(ThemedReactContext reactContext) {
    return new CameraLayout(reactContext);
  }

  /**
   * When JavaScript omits the prop, it defaults to 0, and setting it also emits onFlashModeChange.
   */
  @ReactProp(name = "defaultFlashMode", defaultInt = 0)
  public void setMode(CameraLayout layout, int flashMode) {
    layout.setFlash(flashMode);
  }

  @Override
  public @Nullable
  Map<String, Integer> getCommandsMap() {
    // Only these four names can be sent from JavaScript, each paired with the id receiveCommand
    // switches on.
    return MapBuilder.of("initCamera", INIT_CAMERA, "stopCamera", STOP_CAMERA, "takePhoto", TAKE_PHOTO, "toggleFlash", TOGGLE_FLASH);
  }

  @Override
  public void receiveCommand(CameraLayout root, int commandId, @Nullable ReadableArray args) {
    super.receiveCommand(root, commandId, args);
    switch (commandId) {
      case STOP_CAMERA:
        root.stopCamera();
        break;
      case INIT_CAMERA:
        root.initCamera();
        break;
      case TAKE_PHOTO:
        root.takePhoto();
        break;
      case TOGGLE_FLASH:
        root.toggleFlash();
        break;
      default: {
        // Any id outside the four handled ones throws, so a bad command shows up as an error
        // instead of being ignored.
        throw new IllegalArgumentException(String.format(
                "Unsupported command %d received by %s.",
                commandId,
                getClass().getSimpleName()));
      }
    }
  }

  @Override
  public String getName() {
    // JavaScript finds this component by the name returned here.
    return CLASS_NAME;
  }
}
