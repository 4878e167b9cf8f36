// Stands in for React Native, the host program that loads this view: only what the module calls.
package com.facebook.react.modules.core;

public class DeviceEventManagerModule {
  /** The JS side that receives device events. */
  public interface RCTDeviceEventEmitter {
    void emit(String eventName, Object data);
  }
}
