/*
 * Drives world-news display from a Handler on the main looper, whose switch routes message codes
 * to cache refresh, ticker start and stop, model display and animation cancel. register records
 * each provider class once and, by its strategy, queues an immediate refresh or a ticker start,
 * either now or five minutes later. Once started, the ticker reports blocked cache messages and
 * re-queues itself every ten minutes until stopped. postModel moves a model onto the main thread,
 * where showModel checks each enabled strategy against the stored show time, the shown flag and
 * the per-day count.
 */
package com.qq.reader.module.worldnews.controller;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.qq.reader.ReaderApplication;
import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.module.worldnews.animation.WorldNewsAnimator;
import com.qq.reader.module.worldnews.model.WorldNewsModel;
import com.qq.reader.module.worldnews.provider.WorldNewsProvider;
import com.qq.reader.module.worldnews.strategy.WorldNewsStrategy;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * 世界消息显示控制
 */
public class WorldNewsController {

    /**
     * These are compile-time constants used as case labels in the handler switch, so every value
     * must differ.
     */
    private final int msgFetch = 666; //刷新缓存
    private final int msgShow = 777; //开始计时
    private final int msgHide = 888; //停止计时
    private final int msgSave = 999; //投递消息
    private final int msgTick = 333; //计时器
    private final int msgAnimationStop = 222; //停止动画

    private final int maxCacheAgeMs = 10 * 60 * 1000;
    /**
     * 600000 ms is both the minimum gap since lastFetchTime before addProvider queues an immediate
     * fetch and the period of the tick loop.
     */
    private final int refreshIntervalMs = 10 * 60 * 1000;  // 每隔十分钟刷新一次
    private final int delayMs = 5 * 60 * 1000; //延迟5分钟

    public long lastFetchTime = 0;
    public long lastShowTime = 0;

    //盛放消息提供者的集合
    private ArrayList<WorldNewsProvider> providers = new ArrayList<>();
    //已经加入到盛放数据集合的类名
    private HashSet<String> providerClassNames = new HashSet<>();
    //缓存
    private WorldNewsCache cache = new WorldNewsCache();
    //处理器
    private Handler handler;
    //动画
    private WorldNewsAnimator animator;

    /**
     * 生成单例模式对象
     */
    public static class SingletonHolder {
        /**
         * The holder class is initialized on the first getInstance call, and class initialization
         * runs once, so all callers share one controller.
         */
        public static WorldNewsController INSTANCE = new WorldNewsController();
    }

    public static WorldNewsController getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private WorldNewsController() {
        // The handler is bound to the main looper, so every case below runs on the main thread,
        // whichever thread sent the message.
        handler = new Handler(Looper.getMainLooper()) {
            //处理消息队列中的数据
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case msgFetch: //刷新缓存
                        refreshCache();
                        break;
                    case msgShow: //开始计时
                        startTicker();
                        break;
                    case msgHide: //停止计时
                        stopTicker();
                        break;
                    case msgSave: //显示投递的消息
                        WorldNewsModel model = (WorldNewsModel) msg.obj;
                        showModel(model);
                        break;
                    case msgTick: //定时刷新
                        // Each tick reports blocked messages, then queues the next tick
                        // refreshIntervalMs later, so the loop lasts until removeMessages(msgTick)
                        // drops the pending tick.
                        cache.reportBlockedMessage();
                        Message tickMsg = Message.obtain();
                        tickMsg.what = msgTick;
                        handler.sendMessageDelayed(tickMsg, refreshIntervalMs);
                        break;
                    case msgAnimationStop: //停止动画
                        if (animator != null) {
                            animator.cancelAnimation();
                        }
                        break;
                }
            }
        };
    }

    //添加消息提供者，将消息提供者的类名添加到集合中，检查消息展示的策略，
    // 按策略立即刷新或开始计时
    private void addProvider(WorldNewsProvider provider) {
        if (provider == null)
            return;

        // Providers are deduplicated by runtime class name, so a second instance of an already
        // registered class is ignored.
        String className = provider.getClass().getName();
        if (!TextUtils.isEmpty(className) && !providerClassNames.contains(className)) {
            providers.add(provider);
            providerClassNames.add(className);
            WorldNewsStrategy strategy = provider.getShowWorldNewsStrategy();
            if (strategy == null)
                return;

            // Example: with lastFetchTime 0 the gap exceeds 600000 ms and a refresh is queued;
            // within 600000 ms the return below also skips the shouldDelayShow branch.
            if (strategy.shouldShowImmediately()) {
                long currTime = System.currentTimeMillis();
                //距离上次拉取不足十分钟则不进行操作
                if (currTime - lastFetchTime < refreshIntervalMs)
                    return;

                Message msgFetch = Message.obtain();
                msgFetch.what = this.msgFetch;
                if (handler != null) handler.sendMessage(msgFetch);
            }

            if (strategy.shouldDelayShow()) {
                Message msgTick = Message.obtain();
                msgTick.what = msgShow;


                long currTime = System.currentTimeMillis();
                // A fetch under ten minutes ago delays the ticker start by a fixed five minutes.
                // Example: a fetch two minutes ago gives a start five minutes from now, not eight.
                if (currTime - lastFetchTime < refreshIntervalMs) {
                    if (handler != null) handler.sendMessageDelayed(msgTick, delayMs);
                } else {
                    if (handler != null) handler.sendMessage(msgTick);
                }
            }
        }
    }

    //移除消息提供者，将消息提供者的类名从集合中移除，按策略停止计时
    private void removeProvider(WorldNewsProvider provider) {
        if (provider == null) return;

        String className = provider.getClass().getName();
        if (!TextUtils.isEmpty(className) && providerClassNames.contains(className)) {
            providers.remove(provider);
            providerClassNames.remove(className);
            WorldNewsStrategy strategy = provider.getShowWorldNewsStrategy();
            if (strategy == null) return;

            // The stop is queued rather than done here, so it runs on the main thread after
            // earlier messages, such as the animation stop from unregister.
            if (strategy.shouldDelayShow()) {
                Message msgTick = Message.obtain();
                msgTick.what = msgHide;
                if (handler != null) handler.sendMessage(msgTick);
            }
        }
    }

    /**
     * 显示消息条目
     */
    public void showModel(WorldNewsModel model) {
        if (model.isRead()) {
            discardModel(model);
        }
        else {
            // 没有任何provider时不显示
            if (providers.size() <= 0)
                return;

            //仅在返回值为1或2时继续
            final int imeiHeadResult = AppConfig.AppConfigPrefs.isSamsung(ReaderApplication.getApplicationImp());
            if (imeiHeadResult != 1 && imeiHeadResult != 2)
                return;

            // Any return inside this loop leaves showModel entirely, so a provider that fails a
            // check also stops later providers from being checked.
            for (WorldNewsProvider provider : providers) {

                if (provider == null) continue;

                WorldNewsStrategy worldNewsStrategy = provider.getShowWorldNewsStrategy();
                if (worldNewsStrategy == null || !worldNewsStrategy.isEnabled())
                    continue;

                // Example: with a 600000 ms interval and a last show 300000 ms ago, the check
                // below returns; a stored time of 0 skips the interval check.
                long currTime = System.currentTimeMillis();
                //获取上次显示的时间戳
                long lastShowTimeInConfig = AppConfig.WorldNewsPrefs.getLastShowTime();
                // 判断是否在规定时间内(规定时间内，直接返回)
                if (lastShowTimeInConfig != 0 && currTime - lastShowTimeInConfig < worldNewsStrategy.getIntervalMillis())
                    return;
                // 判断是否已经展示过(展示过，就不在展示了)
                if (worldNewsStrategy.shouldSkipWhenDisplayed() && AppConfig.WorldNewsPrefs.hasShown())
                    return;

                // Counts are stored per provider class name against a yyyy-MM-dd string. Example:
                // the stored date is today, the count is 2 and the max is 3, so the count becomes
                // 3; the next call sees 3 >= 3 and returns.
                if (worldNewsStrategy.isCountedPerDay()) {
                    String today = getTodayDate();
                    String lastTimeDate = AppConfig.WorldNewsPrefs.getLastShowDate(provider.getClass().getName());
                    if (lastTimeDate.equals(today)) {
                        int callCountInDB = AppConfig.WorldNewsPrefs.getShowCount(provider.getClass().getName());
                        // 判断当天展示了多少次，如果超过最大展示次数，就返回
                        if (callCountInDB >= worldNewsStrategy.getMaxCount())
                            return;

                        //当天展示次数加一
                        AppConfig.WorldNewsPrefs.setShowCount(provider.getClass().getName(), callCountInDB + 1);
                    }
                    // 配置为空说明是第一次展示，或者表示日期已经改变(是今日第一次)
                    else if (lastTimeDate.equals("") || !today.equals(lastTimeDate)) {
                        // This branch is reached whenever the stored date is not today, so this
                        // show is recorded as the first of the day and the next call takes the
                        // equal-date branch.
                        AppConfig.WorldNewsPrefs.setLastShowDate(provider.getClass().getName(), today);
                        AppConfig.WorldNewsPrefs.setShowCount(provider.getClass().getName(), 1);
                    }

                    discardModel(model);
                } else {
                    //不按天统计时，将消息丢弃
                    discardModel(model);
                }

            }

        }
    }

    //丢弃模型数据
    private void discardModel(WorldNewsModel model) {
    }


    /**
     * 通过handler投递消息
     */
    public void postModel(WorldNewsModel model) {
        // Can be called from any thread; the model travels as msg.obj and showModel handles it on
        // the main thread in posting order.
        Message msg = Message.obtain();
        msg.what = msgSave;
        msg.obj = model;
        if (handler != null)
            handler.sendMessage(msg);
    }

    public void startTicker() {
        if (handler != null) {
            // Only pending ticks are cleared, so a single tick loop runs; other queued messages
            // are kept.
            handler.removeMessages(msgTick);
            Message msg = Message.obtain();
            msg.what = msgTick;
            handler.sendMessage(msg);
        }
    }

    /**
     * Removing the pending tick ends the loop, because a tick only reschedules itself while it is
     * being handled.
     */
    public void stopTicker() {
        if (handler != null) {
            handler.removeMessages(msgTick);
        }
    }

    //获取当前日期
    private String getTodayDate() {
        // A new formatter is made on each call and uses the default time zone, so the day boundary
        // follows device local time.
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        return sdf.format(date);
    }

    //将模型数据添加到缓存中
    public void saveModel(WorldNewsModel model) {
        if (cache != null) {
            cache.addWorldNews(model);
        }
    }

    /**
     * 获取缓存的集合
     */
    public Set<String> getCachedNames() {
        if (cache != null) {
            return cache.getBlockedIds();
        }
        return null;
    }

    /**
     * 清缓存
     */
    public void clearCache() {
        if (cache != null) {
            cache.clearBlockedIds();
        }
    }

    /**
     * 刷新缓存池
     */
    public void refreshCache() {
        if (cache != null) {
            cache.reportBlockedMessage();
        }
    }

    /**
     * 注册消息提供者
     */
    public void register(WorldNewsProvider provider) {
        addProvider(provider);
    }

    /**
     * 取消注册消息提供者
     */
    public void unregister(WorldNewsProvider provider) {
        // The animation stop is queued before the provider is removed, so the main thread handles
        // it before any msgHide that removeProvider queues.
        if (handler != null) {
            Message msg = Message.obtain();
            msg.what = msgAnimationStop;
            handler.sendMessage(msg);
        }

        removeProvider(provider);
    }

}
