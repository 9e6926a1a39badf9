package com.qq.reader.liveshow.presenter.contract;

import com.qq.reader.liveshow.model.LiveMessage;
import com.qq.reader.liveshow.model.im.message.entity.ChatMessage;

import java.util.List;

/** The chat of a live room: what the presenter (LivePresenter) tells the chat panel (ChatView). */
public interface ChatContract {
    interface ChatView {
        void addMessage(ChatMessage chatMessage);

        void showDanmaku(ChatMessage chatMessage);

        void showSuperVipEnter(ChatMessage chatMessage);

        void showNewMessageButton();

        void showNotices(List<LiveMessage> notices);

        void refreshIfPending();

        int getAdminLevel();

        int getHostLevel();

        void pause();

        void resume();

        void stop();

        void destroy();
    }
}
