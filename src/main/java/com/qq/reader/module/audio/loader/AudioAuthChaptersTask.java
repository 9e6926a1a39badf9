/*
 * Builds the request URL for a JSON protocol task by appending an audio book id as adid and a
 * chapter list as acids.
 */
package com.qq.reader.module.audio.loader;

import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;

public class AudioAuthChaptersTask extends ReaderProtocolJSONTask {

  public AudioAuthChaptersTask(String bid, String chapters) {
    mUrl = AppConfig3.AUDIO_AUTH_CHAPTERS_URL + "adid=" + bid + "&acids=" + chapters;
  }

}
