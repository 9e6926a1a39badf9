/*
 * Registers the app's fixed set of broadcast receivers on the application context at runtime.
 * registerAll reuses one ReceiverBuilder: each chain calls setReceiver, then addAction or
 * setPriority, then register. ReadDurationTracker registers its own receivers in the middle of the
 * sequence. A registration that throws is printed, and the next registrations still run.
 */
package com.qq.reader.common.receiver;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import com.qq.reader.ReaderApplication;
import com.qq.reader.common.config.AppConfig;
import com.qq.reader.common.login.LogoutReceiver;
import com.qq.reader.common.monitor.leak.ReadDurationTracker;
import com.qq.reader.cservice.bookfollow.FollowBroadcastReceiver;
import com.qq.reader.cservice.download.chapter.ChapterDownloadReceiver;
import com.qq.reader.kernel.network.NetworkStateChangeBroadcastReceiver;
import com.qq.reader.plugin.audiobook.core.MediaButtonIntentReceiver;
import com.qq.reader.plugin.audiobook.core.TtsMediaButtonReceiver;
import com.qq.reader.plugin.wps.WPSReceiver;

public class ReceiverRegistry {

    public void registerAll() {
        // Reusing one builder works because each non-null setReceiver starts a fresh IntentFilter,
        // so actions from one chain never leak into the next.
        ReceiverBuilder builder = new ReceiverBuilder();
        builder
                .setReceiver(new FollowBroadcastReceiver())
                .addAction("com.qq.reader.notification")
                .register();
        // This receiver listens for both connectivity action strings under one filter.
        builder.setReceiver(new NetworkStateChangeBroadcastReceiver())
                .addAction("android.net.conn.CONNECTIVITY_ACTION")
                .addAction("android.net.conn.CONNECTIVITY_CHANGE")
                .register();
        // 有声阅读。
        builder.setReceiver(new TtsMediaButtonReceiver())
                .setPriority(Integer.MAX_VALUE)
                .addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY)
                .addAction(Intent.ACTION_MEDIA_BUTTON)
                .register();
        // Both media-button receivers get Integer.MAX_VALUE priority and the same two actions, so
        // each filter ranks as high as possible for these broadcasts.
        builder.setReceiver(new MediaButtonIntentReceiver())
                .setPriority(Integer.MAX_VALUE)
                .addAction(Intent.ACTION_MEDIA_BUTTON)
                .addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY)
                .register();
        // 听书、朗读的状态，计入阅读时长
        ReadDurationTracker.getInstance().registerReceivers();
        // 添加WPSReceiver
        builder.setReceiver(new WPSReceiver())
                .addAction("cn.wps.moffice.file.close")
                .register();
        builder.setReceiver(new ChapterDownloadReceiver())
                .addAction("com.qq.reader.chapter.download")
                .register();
        builder.setReceiver(new AppCategoryGotoAllReceiver())
                .addAction(AppConfig.appCategoryGotoAction)
                .register();
        builder.setReceiver(new LogoutReceiver())
                .addAction(AppConfig.loginOutAction)
                .register();
        // The filter holds two entries added as actions: boot completed and the home category
        // constant.
        builder.setReceiver(new BootReceiver())
                .addAction(Intent.ACTION_BOOT_COMPLETED)
                .addAction(Intent.CATEGORY_HOME)
                .register();
        builder.setReceiver(new DBMarkReceiver())
                .addAction(AppConfig.dbUpdateAction)
                .register();
        // One filter covers both push actions, so QRPushReceiver gets message and sync broadcasts.
        builder.setReceiver(new QRPushReceiver())
                .addAction("com.qq.reader.push.RECEIVE_MESSAGE")
                .addAction("com.qq.reader.push.sync")
                .register();
    }


    /**
     * Fluent helper holding the receiver and filter of the chain in progress; order matters
     * because addAction and setPriority only act once setReceiver has created a filter.
     */
    class ReceiverBuilder {
        private BroadcastReceiver receiver;
        private IntentFilter filter;

        /**
         * A non-null receiver gets a new empty filter; a null receiver leaves the previous filter
         * in place.
         */
        ReceiverBuilder setReceiver(BroadcastReceiver receiver) {
            this.receiver = receiver;
            if (this.receiver != null) {
                filter = new IntentFilter();
            }
            return this;
        }

        /**
         * Does nothing until some setReceiver has created a filter.
         */
        ReceiverBuilder addAction(String action) {
            if (filter != null) {
                filter.addAction(action);
            }
            return this;
        }

        /**
         * Sets the filter's priority and is likewise skipped when there is no filter yet.
         */
        ReceiverBuilder setPriority(int priority) {
            if (filter != null) {
                filter.setPriority(priority);
            }
            return this;
        }

        /**
         * Registers through ReaderApplication's application instance, so the registration is not
         * tied to any activity.
         */
        void register() {
            if (receiver != null) {
                try {
                    ReaderApplication.getApplicationImp()
                            .registerReceiver(receiver, filter);
                } catch (Exception e) {
                    // Failures are printed and swallowed, so registerAll continues with the
                    // remaining receivers.
                    e.printStackTrace();
                }
            }
            // Clearing the receiver makes a second register without a new setReceiver a no-op
            // instead of registering the same receiver twice.
            receiver = null;
        }
    }


}
