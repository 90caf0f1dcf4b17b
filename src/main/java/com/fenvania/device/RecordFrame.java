/*
 * A type 1 frame with a 26-char payload filled field by field. Each setter converts a number with
 * ByteUtils and copies the resulting chars at a fixed payload index. A setter does nothing when
 * the payload is null or shorter than its guard.
 */
package com.fenvania.device;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class RecordFrame extends Frame {
  public RecordFrame() {
    type = 1;
    data = new char[26];
  }
  
  public void setMinValue(int value) {
    // The guard of 14 covers the field that starts at index 12.
    if (data != null && data.length >= 14) {
      char chars[] = ByteUtils.shortToChars(value);
      for (int i = 0; i < chars.length; i++)
        data[12 + i] = chars[i];
    }
  }
  
  public void setStartTime(long startTime) {
    // Start time goes at index 4, after the timestamp field.
    if (data != null && data.length >= 8) {
      char chars[] = ByteUtils.longToChars(startTime);
      for (int i = 0; i < chars.length; i++)
        data[4 + i] = chars[i];
    }
  }
  
  public void setTimestamp(Calendar c) {
    if (data != null && data.length >= 4) {
      // This calendar is the reference point the timestamp counts seconds from.
      GregorianCalendar d = new GregorianCalendar(2000, 0, 1, 0, 0, 0);
      // Whole seconds since the reference; e.g. 90.5 s after it becomes 90, because the cast
      // truncates.
      char chars[] = ByteUtils.longToChars((long) ((c.getTimeInMillis() - d.getTimeInMillis()) / 1000.0));
      for (int i = 0; i < chars.length; i++)
        data[0 + i] = chars[i];
    }
  }
  
  public void setMaxValue(int value) {
    if (data != null && data.length >= 22) {
      char chars[] = ByteUtils.shortToChars(value);
      for (int i = 0; i < chars.length; i++)
        data[20 + i] = chars[i];
    }
  }
  
  /**
   * End time goes at index 8.
   */
  public void setEndTime(long endTime) {
    if (data != null && data.length >= 12) {
      char chars[] = ByteUtils.longToChars(endTime);
      for (int i = 0; i < chars.length; i++)
        data[8 + i] = chars[i];
    }
  }
  
  /**
   * Interval goes at index 14, right after the field at 12.
   */
  public void setInterval(long interval) {
    if (data != null && data.length >= 18) {
      char chars[] = ByteUtils.longToChars(interval);
      for (int i = 0; i < chars.length; i++)
        data[14 + i] = chars[i];
    }
  }
  
  /**
   * Sample count goes at index 22, the last field the 26-char guard allows.
   */
  public void setSampleCount(long count) {
    if (data != null && data.length >= 26) {
      char chars[] = ByteUtils.longToChars(count);
      for (int i = 0; i < chars.length; i++)
        data[22 + i] = chars[i];
    }
  }
}
