/*
 * Turns a broadcast about a followed book into a notification: it reads the book id, title and
 * author from the intent, builds an intent carrying a uniteqqgreader link to the book's detail
 * page, and posts a notification whose tap fires that intent.
 */
package com.qq.reader.cservice.bookfollow;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.qq.reader.TypeContext;
import com.qq.reader.common.utils.DisplayUtils;

/**
 * A followed book has new chapters ("com.qq.reader.notification" with the book's "bookId", "title"
 * and "author"): shows a notification that opens the book's page.
 */
public class FollowBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        long bookId = intent.getLongExtra("bookId", 0);
        // A missing "bookId" extra reads as the default 0, so such broadcasts and non-positive ids
        // post nothing.
        if (bookId <= 0) {
            return;
        }
        BookFollowItem item = new BookFollowItem(bookId, intent.getStringExtra("title"), intent.getStringExtra("author"));
        Intent open = new Intent(context, TypeContext.class);
        // A receiver has no activity of its own, so NEW_TASK is needed to start one from here;
        // CLEAR_TOP drops activities above the target if it is already in the task.
        open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        open.setData(Uri.parse("uniteqqgreader://nativepage/book/detail?bid=" + bookId));
        NotificationCompat.Builder builder = DisplayUtils.createNotificationBuilder(context.getApplicationContext());
        builder.setContentTitle("《" + item.getTitle() + "》更新了");
        builder.setContentText(item.getAuthor());
        builder.setSmallIcon(context.getApplicationInfo().icon);
        builder.setAutoCancel(true);
        // The book id, cast to int (keeping its low 32 bits), is both the request code and the
        // notification id, so a later update of the same book replaces its notification, and
        // FLAG_UPDATE_CURRENT gives the pending intent the new extras.
        builder.setContentIntent(PendingIntent.getActivity(context, (int) bookId, open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify((int) bookId, builder.build());
    }
}
