/*
 * Listener for audio downloads that gets byte progress as current and total, integer states and
 * events (some with Bundle data), and a handleProgress hook that returns a boolean.
 */
package com.qq.reader.cservice.download.audio;

import android.os.Bundle;

public abstract interface AudioDownloadListener
{
  public abstract boolean handleProgress(Bundle data, long current, long total);
  
  public abstract void onEvent(int event, Bundle data);
  
  public abstract void onProgressChanged(long current, long total);
  
  public abstract void onState(int state);
  
  public abstract void onStateWithData(int state, Bundle data);
}
