// Stands in for React Native, the host program that loads this view: only what the module calls.
package com.facebook.react.bridge;

public class Arguments {
  public static WritableMap createMap() {
    return new WritableMap();
  }
}
