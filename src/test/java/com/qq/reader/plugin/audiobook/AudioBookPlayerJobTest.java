/*
 * Drives AudioPlayerService through Robolectric's ServiceController with a play intent that
 * carries a SongInfo, while ShadowMediaPlayer supplies each data source's duration and preparation
 * delay. Headset-hook media-button broadcasts are sent and the main looper is idled after each, so
 * the receiver has run before the play state is read. The first test plays a file on the device,
 * toggles it with the key, sends play again with a later position to seek, then stops through
 * AudioBookPlayer.stopPlay; the second plays a URL whose preparation is still pending when the key
 * arrives.
 */
package com.qq.reader.plugin.audiobook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import com.qq.reader.common.db.handle.OnlineTagDao;
import com.qq.reader.plugin.audiobook.core.AudioBookPlayer;
import com.qq.reader.plugin.audiobook.core.AudioPlayerService;
import com.qq.reader.plugin.audiobook.core.PlayerActions;
import com.qq.reader.plugin.audiobook.core.SongInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The audio book player service plays a chapter kept on the device with Android's MediaPlayer;
 * the headset key pauses and resumes it, and playing it again from a later place seeks there.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioBookPlayerJobTest {

    @Test
    public void aLocalChapterPlaysPausesAndSeeks() throws Exception {
        // The chapter is written where OnlineTagDao puts chapter 1 of book 7001, and
        // ShadowMediaPlayer's info is keyed by that same path.
        File chapter = new File(OnlineTagDao.getChapterFilePath("7001", 1));
        chapter.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(chapter);
        // The 1024 bytes only make the file exist with a length, which goes into the SongInfo
        // below; their content is never read by the test.
        out.write(new byte[1024]);
        out.close();
        // the device's media service: the file is a minute long
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(chapter.getPath()), new ShadowMediaPlayer.MediaInfo(60000, 0));

        SongInfo song = new SongInfo("Chapter one", chapter.length());
        song.setSongId(7001);
        Intent play = new Intent(RuntimeEnvironment.getApplication(), AudioPlayerService.class)
                .setAction(PlayerActions.SERVICE_PLAY_ADD_ACTION)
                .putExtra(PlayerActions.SERVICE_KEY_SONGINFO, song).putExtra(PlayerActions.SERVICE_KEY_EXTRA, 1);
        // The service is created and sent the play intent once, with start id 1; the seek later
        // sends a second command with start id 2.
        ServiceController<AudioPlayerService> controller = Robolectric.buildService(AudioPlayerService.class, play).create().startCommand(0, 1);
        AudioPlayerService service = controller.get();
        // Starting the service sets AudioBookPlayer's static service to this instance, which
        // stopPlay later works through.
        assertSame(service, AudioBookPlayer.service);
        assertEquals(0, service.getPlayState());
        // 60000 ms is the duration given to ShadowMediaPlayer for this file's path.
        assertEquals(60000, service.getDuration());

        Intent key = new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
        RuntimeEnvironment.getApplication().sendBroadcast(key);
        // Delivery of the broadcast is queued on the main looper; without idling, the state would
        // be read before the receiver ran.
        shadowOf(Looper.getMainLooper()).idle();
        // Two presses take the state from 0 to 1 and back to 0.
        assertEquals(1, service.getPlayState());
        RuntimeEnvironment.getApplication().sendBroadcast(key);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, service.getPlayState());

        song.setPosition(30000);
        // The intent is re-sent with the song now at 30000 ms, half the 60000 ms duration, and
        // afterwards the player's position is at least there.
        controller.withIntent(play.putExtra(PlayerActions.SERVICE_KEY_SONGINFO, song)).startCommand(0, 2);
        assertTrue(service.getCurrentPosition() >= 30000);

        AudioBookPlayer.stopPlay(RuntimeEnvironment.getApplication());
        shadowOf(Looper.getMainLooper()).idle();
        // stopPlay takes effect only once the main looper has run, which leaves the state at 3.
        assertEquals(3, service.getPlayState());
        controller.destroy();
        chapter.delete();
    }

    /** A chapter from the net pauses on the headset key while it still loads (state 4). */
    @Test
    public void aLoadingChapterPausesOnTheKey() throws Exception {
        // The URL is never fetched; ShadowMediaPlayer answers for it by the data source registered
        // on the next line.
        String url = "http://127.0.0.1/audio/7002/1.mp3";
        // the stream takes five seconds to prepare
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 5000));
        // With length 0 and a URL path, the song is played from the net rather than from a file.
        SongInfo song = new SongInfo("Chapter one", 0);
        song.setSongId(7002);
        song.setPath(url);
        Intent play = new Intent(RuntimeEnvironment.getApplication(), AudioPlayerService.class)
                .setAction(PlayerActions.SERVICE_PLAY_ADD_ACTION)
                .putExtra(PlayerActions.SERVICE_KEY_SONGINFO, song).putExtra(PlayerActions.SERVICE_KEY_EXTRA, 1);
        ServiceController<AudioPlayerService> controller = Robolectric.buildService(AudioPlayerService.class, play).create().startCommand(0, 1);
        AudioPlayerService service = controller.get();
        // The looper has not run the 5000 ms of preparation, so the state right after the start is
        // 4.
        assertEquals(4, service.getPlayState());

        Intent key = new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
        RuntimeEnvironment.getApplication().sendBroadcast(key);
        shadowOf(Looper.getMainLooper()).idle();
        // A press during loading leaves the same state, 1, that the first press gives a playing
        // file.
        assertEquals(1, service.getPlayState());
        controller.destroy();
    }
}
