package com.qq.reader.liveshow.model.im.viewdata;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qq.reader.liveshow.model.im.message.entity.ChatMessage;

/**
 * A chat message as a row of the chat list: "name: text", coloured by who sent it. A message of
 * the room's staff (an admin, the host, the system: permission level 1 and up) or an admin notice
 * (type 7) belongs to the notices tab (isPush); the rest to the whole chat.
 */
public class MessageViewData implements ViewDataItem {
    public static final int TYPE_ADMIN_NOTICE = 7;

    private final Context context;
    private ChatMessage message;

    public MessageViewData(Context context) {
        this.context = context;
    }

    public void bind(ChatMessage chatMessage) {
        this.message = chatMessage;
    }

    public int getType() {
        return message.getType();
    }

    public boolean isPush() {
        return message.getType() == TYPE_ADMIN_NOTICE || message.getSender().getPermissionsLevel() >= 1;
    }

    public String getText() {
        String name = message.getSender().getNickName();
        return TextUtils.isEmpty(name) ? message.getContent() : name + ": " + message.getContent();
    }

    @Override
    public View getView(View convertView, ViewGroup parent) {
        TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        row.setText(getText());
        row.setTextColor(isPush() ? Color.rgb(0xE0, 0x6C, 0x00) : Color.DKGRAY);
        return row;
    }
}
