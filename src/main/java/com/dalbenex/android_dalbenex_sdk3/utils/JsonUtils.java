/*
 * Reads a raw resource as UTF-8 text into a string. Read errors are logged as warnings, and
 * whatever was read before the error is returned.
 */
package com.dalbenex.android_dalbenex_sdk3.utils;

import android.support.annotation.RawRes;

import com.dalbenex.android_dalbenex_sdk3.FanLog;
import com.dalbenex.android_dalbenex_sdk3.managers.DalbenexContextManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;

/**
 * Utility class for dealing with json
 */
public class JsonUtils {

  private static final String TAG = "JsonUtils";

  public static String readJsonFromResource(@RawRes int jsonResourceId) {
    InputStream inputStream = DalbenexContextManager.getApplicationContext().getResources().openRawResource(jsonResourceId);

    int size = 0;
    try {
      // available() is only an estimate and is used just to size the buffer. The read loop runs
      // until -1, so a smaller buffer still reads everything, and if available() throws, size
      // stays 0 and the buffer holds one char.
      size = inputStream.available();
    } catch (IOException ioe) {
      FanLog.w(TAG, ioe.getMessage());
    }
    Writer writer = new StringWriter();

    // a zero-length buffer would make read() return 0 forever
    char[] buffer = new char[Math.max(size, 1)];
    try {
      // The bytes are decoded as UTF-8 no matter what the platform's default charset is.
      Reader reader = new BufferedReader(new InputStreamReader(inputStream, Literals.UTF_8));
      int n;
      try {
        while ((n = reader.read(buffer)) != -1) {
          writer.write(buffer, 0, n);
        }
      } finally {
        inputStream.close();
      }
    } catch (IOException ioe) {
      FanLog.w(TAG, ioe.getMessage());
    } finally {
      try {
        inputStream.close();
      } catch (IOException ioe) {
        FanLog.w(TAG, ioe.getMessage());
      }
    }

    // Returns an empty string when nothing could be read.
    return writer.toString();
  }

}
