package com.quametra.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {
  public static Bitmap rotate(Bitmap bitmap, int degrees) {
    Matrix matrix = new Matrix();
    matrix.postRotate(degrees);
    return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
  }

  /**
   * Writes the bitmap as a JPEG into the app's files and returns its file URI, or null when the
   * write fails. The name is fixed, so each crop overwrites the previous one.
   */
  public static String saveToInternalStorage(Bitmap bitmap, Context context) {
    File file = new File(context.getFilesDir(), "cropped_file.jpg");
    try (FileOutputStream fos = new FileOutputStream(file)) {
      bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
    } catch (IOException e) {
      e.printStackTrace();
      return null;
    }
    return Uri.fromFile(file).toString();
  }
}
