/*
 * Loads the feed channel tabs for one cache key in two stages. An IO task first reads locally
 * stored tabs, orders them, attaches red dots and posts them to the handler. It then optionally
 * fetches the server JSON, merges it into that list, posts the merged list and saves the JSON with
 * the new order. Every result reaches the handler as message 9000007, with arg1 set to
 * SOURCE_LOCAL or SOURCE_NETWORK and arg2 carrying change flags. The order field carries the last
 * selected tab id between setOrder, loadTabs, the network callback and persistOrder, and each
 * database write is followed by refreshTabs so FeedTabCache reloads.
 */
package com.qq.reader.module.feed.loader;

import android.os.Handler;

import android.graphics.Color;
import android.os.Message;
import android.text.TextUtils;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ReaderIOTask;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;
import com.qq.reader.common.readertask.ordinal.ReaderShortTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;
import com.qq.reader.common.reddot.RedDot;
import com.qq.reader.common.reddot.RedDotManager;
import com.qq.reader.module.feed.activity.tabfragment.FeedTabInfo;
import com.qq.reader.module.feed.activity.tabfragment.FeedTabSchedule;
import com.tencent.util.WeakReferenceHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 新频道数据加载器<br/>
 * <ol>
 *   <li>从数据库读本地数据</li>
 *   <li>从服务器拉取数据并更新本地</li>
 * </ol>
 * <b>操作完成后由Handler回调并组装解析数据结果</b>
 */
@SuppressWarnings("rawtypes")
public class FeedTabLoader{
	/**
	 * Receives every result message; when null, results are not posted, but the network path still
	 * saves to the database and refreshes the cache.
	 */
	private Handler handler;
	/**
	 * Passed to every FeedTabCache and FeedTabDatabase call, so loaders built with different keys
	 * read and write separate data.
	 */
	private String cacheKey;
	/**
	 * Decodes the server response; when null, the network callback ignores the response entirely
	 * and posts nothing.
	 */
	private TabParser parser;

    /**
     * Sent in arg1 of each result message so the handler can tell the local pass from the network
     * pass.
     */
    public static int SOURCE_LOCAL = 1;
    public static int SOURCE_NETWORK = 2;

    /**
     * The network path calls parseTabs, parseRedDots and parseGotoTabs on the same response, and
     * the JSON returned by markAutoSelected is the one that gets saved.
     */
    public interface TabParser{
		public List<FeedTabInfo> parseTabs(JSONObject json);
		public JSONObject markAutoSelected(JSONObject json, String id);
		public List<RedDot> parseRedDots(JSONObject json);
		public List<FeedTabSchedule> parseGotoTabs(JSONObject json);
	}
	
	/**
	 * Only stores its arguments; nothing is loaded until loadTabs or requestTabs is called.
	 */
	public FeedTabLoader(Handler handler, final String cacheKey, final TabParser parser){
		this.handler = handler;
		this.cacheKey = cacheKey;
		this.parser = parser;
	}

    /**
     * Holds a selected tab id, not a '#'-joined order; it stays null until setOrder is called or a
     * load copies bundle.lastSelectedId into it.
     */
    private String order;

    /**
     * The selection goes to FeedTabCache at once. It reaches the database only through
     * persistOrder.
     */
    public void setOrder(String order){
        this.order = order;
        FeedTabCache.getInstance().setSelectedTab(cacheKey, order);
    }

    public String getOrder(){
        return this.order;
    }

	/**
	 * 加载Tab数据，来自数据库及服务器，会优先读取数据库
	 * @param url 服务器地址
     * @param dataInited 若不为空时，则用此list初始化，不再重新读数据库
	 */
	public void loadTabs(final String url, final List<FeedTabInfo> dataInited){

		// The database read runs on a queued IO task, and the network request is queued only after
		// the local message has been sent.
		ReaderIOTask task = new ReaderIOTask(){
			@Override
			public void run() {
				super.run();
                // A caller-supplied list skips readLocalTabs, but the bundle with stored order and
                // tab infos is still read from the database below.
                List<FeedTabInfo> list = dataInited;
                if(list == null){
				    list = FeedTabCache.getInstance().readLocalTabs(cacheKey, parser, false);
                }
				FeedTabInfoBundle bundle = getCacheEntry();
                // Only a null order adopts the stored lastSelectedId; in both other branches the
                // in-memory order overwrites the bundle's copy. For example, order "A" with no
                // dataInited sets bundle.lastSelectedId to "A", while a null order takes whatever
                // the bundle holds.
                if(order != null && dataInited != null){
                    bundle.lastSelectedId = order;
                }
                else if(order == null){
                    order = bundle.lastSelectedId;
                }
                else{
                    bundle.lastSelectedId = order;
                }

				// Unites the list with bundle.tabInfos and applies bundle.tabOrder when the counts
				// match.
				List<FeedTabInfo> tabs = buildTabList(list, bundle);
				//返回结果给UI
				if(handler != null){
					Message msg = handler.obtainMessage();
					msg.what = 9000007;
					msg.obj = tabs;
					msg.arg1 = SOURCE_LOCAL;
					msg.arg2 = 0x02;//数据来自本地的同时也有可能被来自网络的更新
					msg.sendToTarget();
				}
				
				//读网络
				if(!TextUtils.isEmpty(url)){
					// bundle.tabInfos serves as the baseline that server tabs are matched against,
					// tabs as the list being merged, and persist true makes the merged order get
					// saved.
					requestTabs(url, bundle.tabInfos, tabs, true);
				}					
				
			}

		};
		
		TaskScheduler.getInstance().addTask(task);
		
	}

	/**
	 * 读取缓存的{@link FeedTabInfoBundle}
	 * @return 缓存的{@link FeedTabInfoBundle}
	 */
	public FeedTabInfoBundle getCacheEntry(){
		// Each call goes to FeedTabDatabase again; nothing here keeps the result.
		return FeedTabDatabase.getInstance().loadTabInfo(cacheKey, parser);
	}

	/**
	 * 请求网络更新
	 * @param url 请求地址
     * @param initialTabs 原有的数据
     * @param cachedTabs 当前缓存的数据
     * @param persist 若为{@code true}则存入数据库
	 */
	public void requestTabs(final String url, final List<FeedTabInfo> initialTabs,
                            List<FeedTabInfo> cachedTabs, final boolean persist){
        // current is changed by the merge and sent to the UI, while snapshot stays as it was so
        // isOrderChanged can compare before and after; a null cachedTabs leaves both empty.
        final List<FeedTabInfo> current = new ArrayList<FeedTabInfo>();
        final List<FeedTabInfo> snapshot = new ArrayList<FeedTabInfo>();
        if(cachedTabs != null){
            current.addAll(cachedTabs);
            snapshot.addAll(cachedTabs);
        }
        List<FeedTabInfo> list = null;
        // A null or empty baseline becomes null, which makes the callback read the baseline from
        // the database when the response arrives.
        if(initialTabs != null && initialTabs.size() > 0){
            list = new ArrayList<FeedTabInfo>();
            list.addAll(initialTabs);
        }
        final List<FeedTabInfo> initialCopy = list;
        ReaderProtocolJSONTask task = new ReaderProtocolJSONTask(new ReaderTaskCallback(){

            @Override
            public void onConnectionRecieveData(ReaderProtocolTask readerTask, String content, long cost) {
                // Any exception here, including malformed JSON, is only printed, so no message is
                // posted and nothing is saved for that response.
                try {
                    List<FeedTabInfo> initialTabs = initialCopy;
                    TabParser parser = FeedTabLoader.this.parser;

                    // Without a baseline, the stored bundle is used, and the selected id is
                    // reconciled the same way as in loadTabs.
                    if(initialTabs == null){
                        FeedTabInfoBundle bundle = getCacheEntry();
                        initialTabs = bundle.tabInfos;
                        if(order == null){
                            order = bundle.lastSelectedId;
                        }
                        else{
                            bundle.lastSelectedId = order;
                        }
                    }

                    JSONObject json = new JSONObject(content);
                    // A null parser means the response is dropped without posting or saving.
                    if(parser != null){
                        List<FeedTabInfo> remoteTabs = parser.parseTabs(json);
                        List<RedDot> remoteRedDots = parser.parseRedDots(json);
                        List<FeedTabSchedule> gotoTabs = parser.parseGotoTabs(json);

                        // A positive return value sets the 0x01 flag in arg2 further down.
                        int redDotChecked = RedDotManager.getInstance().updateRedDots(remoteRedDots, false);
                        List<String> remoteIDs = new ArrayList<String>();
                        List<FeedTabInfo> newInfos = new ArrayList<FeedTabInfo>();
                        List<FeedTabInfo> removedInfos = new ArrayList<FeedTabInfo>();
                        /* map of local cached data */
                        Map<String, FeedTabInfo> valueMap = new HashMap<String, FeedTabInfo>();
                        /*
                         * 以本地ID为准，重新更新本地数据
                         */
                        if(initialTabs != null){
                            for(FeedTabInfo initialInfo : initialTabs){
                                valueMap.put(initialInfo.getId(), initialInfo);
                                if(initialInfo.hasAutoSelected()){
                                    json = parser.markAutoSelected(json, initialInfo.getId());
                                }
                            }
                        }

                        /*
                         * 记录远程数据的各ID
                         */
                        if(remoteTabs != null){
                            for(FeedTabInfo remoteInfo : remoteTabs){
                                remoteIDs.add(remoteInfo.getId());
                            }
                        }
                        /*
                         * 若本地数据在远程数据中不存在则后续被删除
                         */
                        if(initialTabs != null){
                            for(FeedTabInfo localInfo : initialTabs){
                                if(!remoteIDs.contains(localInfo.getId())){
                                    removedInfos.add(localInfo);
                                }
                            }
                        }

                        // An enabled tab is new if the baseline lacks its id or current does not
                        // contain it; otherwise the baseline object is updated in place with copy,
                        // keeping its position, and its autoSelected state is kept on both
                        // objects. A disabled remote tab adds or updates nothing, yet its id is in
                        // remoteIDs, so a baseline tab with that id is kept unchanged.
                        if(remoteTabs != null){
                            for(FeedTabInfo remoteInfo : remoteTabs){
                                if((valueMap.get(remoteInfo.getId()) == null
                                        || !current.contains(remoteInfo)) && remoteInfo.enable()){
                                    newInfos.add(remoteInfo);
                                }
                                else if(remoteInfo.enable()){
                                    /*
                                     * just update the exist tab ,do not change the order
                                     */
                                    FeedTabInfo tab = valueMap.get(remoteInfo.getId());
                                    boolean hasAutoSelected = tab.hasAutoSelected();
                                    tab.copy(remoteInfo);
                                    remoteInfo.setAutoSelected(hasAutoSelected);
                                    tab.setAutoSelected(hasAutoSelected);
                                }
                            }
                        }
                        // Only the first schedule is looked at; when active, it clears
                        // autoSelected on tabs in current with its id.
                        if(gotoTabs != null && gotoTabs.size() > 0){
                            FeedTabSchedule schedule = gotoTabs.get(0);
                            if(schedule.isActive()){
                                clearAutoSelected(current, schedule);
                            }
                        }

                        // Removal happens before merging, so a removed tab cannot block an insert
                        // or shift insert positions.
                        current.removeAll(removedInfos);

                        mergeTabs(current, newInfos);

                        // Joins current in its final order, e.g. tabs A,C,D give "A#C#D".
                        StringBuilder orderBuilder = new StringBuilder();
                        for(FeedTabInfo info : current){
                            orderBuilder.append(info.getId()).append("#");
                        }

                        if(orderBuilder.length() > 0){
                            //去掉末尾的'#'
                            orderBuilder.deleteCharAt(orderBuilder.length() - 1);
                        }

                        // Red dots are attached after the merge so newly added tabs get theirs
                        // too.
                        attachRedDots(current);

                        // Bit 0x02 means the order differs from snapshot and bit 0x01 means red
                        // dots changed, so both together give arg2 = 3.
                        int result = 0;
                        if(isOrderChanged(snapshot, current)){
                            result |= 0x02;//频道位置发生改变
                        }
                        if(redDotChecked > 0){
                            result |= 0x01;
                        }

                        //返回结果给UI
                        if(handler != null){
                            Message msg = handler.obtainMessage();
                            msg.what = 9000007;
                            msg.obj = current;
                            msg.arg1 = SOURCE_NETWORK;
                            msg.arg2 = result;
                            msg.sendToTarget();
                        }
                        //更新数据库
                        FeedTabDatabase.getInstance().saveTabFullData(json.toString(), persist ? orderBuilder.toString() : null, cacheKey);
                        // Reloads FeedTabCache after the save so it reflects the new data.
                        refreshTabs();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


            // Posts the copy of the cached tabs; arg2 stays at 0, so no change flags are reported.
            @Override
            public void onConnectionError(ReaderProtocolTask readerTask, Exception ex) {
                //获取已缓存的数据库返回给UI
                if(handler != null){
                    Message msg = handler.obtainMessage();
                    msg.what = 9000007;
                    msg.obj = current;
                    msg.arg1 = SOURCE_NETWORK;
                    msg.sendToTarget();
                }
            }

        });

        task.setUrl(url);

        TaskScheduler.getInstance().addTask(task);

    }
	
    /**
     * A null list counts as changed, and so does any position where shallowEqual fails; [A,B]
     * against [B,A] returns true.
     */
    private boolean isOrderChanged(List<FeedTabInfo> list1, List<FeedTabInfo> list2){
        if(list1 == null || list2 == null)
            return true;
        if(list1.size() != list2.size())
            return true;
        for(int i = 0, size = list1.size(); i < size; ++i){
            if(!list1.get(i).shallowEqual(list2.get(i)))
                return true;
        }
        return false;

    }

    /**
     * 将list2插入到list1
     * @param list1 被插入的{@link List列表}
     * @param list2 插入的{@link List列表}
     */
    private void mergeTabs(List<FeedTabInfo> list1, List<FeedTabInfo> list2){
        if(list2 != null){
            int index1 = 0, index2;
            index2 = list1.size() - 1;
            if(list1.size() > 0){
                for(int i = 0, size = list1.size(); i < size; ++i){
                    FeedTabInfo info = list1.get(i);
                    if(info.isAtBegin())
                        index1 = i;
                    else break;
                }
                for(int i = 0, size = list2.size(); i < size; ++i){
                    FeedTabInfo info = list2.get(i);
                    if(!list1.contains(info)){
                        if(info.getTabPosition().equals("2")){
                            list1.add(++index2, info);
                        }
                        else{
                            list1.add(++index1, info);
                            ++index2;
                        }
                    }
                }
            }else{
                for(int i = 0, size = list2.size(); i < size; ++i){
                    FeedTabInfo info = list2.get(i);
                    if(!list1.contains(info)){
                        list1.add(info);
                    }
                }
            }
        }
    }

    /**
	 * 持久化顺序
	 */
	public void persistOrder(){
		ReaderIOTask task = new ReaderIOTask(){
			@Override
			public void run() {
				super.run();
				FeedTabDatabase.getInstance().updateLastSelectedId(getOrder(), cacheKey);
                // Reloads FeedTabCache after the write so it reads the stored order.
                refreshTabs();
			}

		};
		
		TaskScheduler.getInstance().addTask(task);
		
	}

    /**
     * refresh the tab data to FeedTabCache
     */
    private void refreshTabs(){
        FeedTabCache.getInstance().loadFeedTabs(cacheKey, parser);
    }

	
	/**
	 * 将新的顺序存入数据库
	 */
	public void saveTabOrder(final List<FeedTabInfo> newOrder){
		TaskScheduler.getInstance().addTask(new ReaderShortTask(){

			@Override
			public void run() {
				super.run();
				FeedTabDatabase.getInstance().updateTabOrder(joinOrder(newOrder), cacheKey);
                refreshTabs();
			}
			
		});
	}
	
	/**
	 * 按顺序字符串重排频道，不在顺序中的频道被移除
	 * @param infoList 频道
	 * @param order 用'#'拼接的频道ID
	 * @return 是否顺序发生变化
	 */
	public boolean applyOrder(List<FeedTabInfo> infoList, String order){
		if (TextUtils.isEmpty(order)){
			return false;
		}else{
            Logger.i("ORDER_ORDER", "changeTabInfoWithOrder : " + order);
            if(joinOrder(infoList).equals(order)){
                return false;
            }
			String[] infos = order.split("#");
			List<String> idList = new ArrayList<String>();
			
			
			for(int i = 0, size = infos.length; i < size; ++i){
				String tmp = infos[i];
				if(!idList.contains(tmp)){
					idList.add(tmp);
				}
			}
			
			String[] newOrder = idList.toArray(new String[idList.size()]);
			List<FeedTabInfo> tmpList = new ArrayList<FeedTabInfo>();
			Map<String, FeedTabInfo> valueMap = new HashMap<String, FeedTabInfo>();

			for(FeedTabInfo info : infoList){
				valueMap.put(info.getId(), info);
			}
			
			for(String _order : newOrder){
				FeedTabInfo tmp = valueMap.get(_order);
				if(tmp != null && !tmpList.contains(tmp)){
					tmpList.add(tmp);
				}
			}
			
			infoList.clear();
			infoList.addAll(tmpList);
            return true;
		}
		
	}
	
	/**
	 * 将频道List用'#'号拼接成字符串
	 * 
	 * @param infoList
	 *            频道
	 * @return 拼接后结果
	 */
	public String joinOrder(List<FeedTabInfo> infoList) {
		StringBuilder builder = new StringBuilder();
		if (infoList != null) {
			for (FeedTabInfo info : infoList) {
				builder.append(info.getId()).append("#");
			}
			if (builder.length() > 0)
				// 去掉末尾的'#'
				builder.deleteCharAt(builder.length() - 1);
		}
		
		return builder.toString();
	}

    /**
     * @see DefaultTabParser
     * @return TabParser的默认实现类的实例
     */
	public static TabParser createParser(){
		return new DefaultTabParser();
	}

    /**
     * Gathers the visible red dots, sorts them and takes the first. If its extra is "noticed", -1
     * is returned; when report is true it is marked "noticed" and reported before its tab's index
     * is returned. A dot whose id matches no tab, an empty visible list or any exception also
     * yields -1.
     */
    public int findRedDotIndex(List<FeedTabInfo> tabs, boolean report){
        try {
            List<RedDot> redDots = new ArrayList<RedDot>();
            List<RedDot> visibles = new ArrayList<RedDot>();
            Map<String, FeedTabInfo> tabMap = new HashMap<String, FeedTabInfo>();
            for(FeedTabInfo tab : tabs){
                if(tab.getRedDot() != null){
                    redDots.add(tab.getRedDot());
                    if(tab.getRedDot().isVisible())
                        visibles.add(tab.getRedDot());
                }
                tabMap.put(tab.getId(), tab);
            }

            Collections.sort(visibles, new Comparator<RedDot>() {

                @Override
                public int compare(RedDot object1, RedDot object2) {
                    return compareRedDots(object1, object2);
                }

                // Dots with an empty extra sort ahead of those with one, and ties are broken by
                // earlier startTime. So the first dot has an extra only when every visible dot has
                // one; dots at 9 with no extra and 5 marked "noticed" put the 9 first. A null on
                // either side compares equal.
                public int compareRedDots(RedDot o1, RedDot o2) {
                    int result = 0;
                    if(o1 != null && o2 != null){
                        if(TextUtils.isEmpty(o1.getExtra()) && TextUtils.isEmpty(o2.getExtra())){
                            result = Long.compare(o1.getStartTime(), o2.getStartTime());
                        }else if(TextUtils.isEmpty(o1.getExtra()) && !TextUtils.isEmpty(o2.getExtra())){
                            result = -1;
                        }else if(TextUtils.isEmpty(o2.getExtra()) && !TextUtils.isEmpty(o1.getExtra())){
                            result = 1;
                        }else{
                            result = Long.compare(o1.getStartTime(), o2.getStartTime());
                        }
                    }


                    return result;
                }
            });
            if(visibles.size() > 0){
                RedDot dot = visibles.get(0);
                if("noticed".equals(dot.getExtra()))
                    return -1;
                if(report){
                    dot.setExtra("noticed");
                    reportRedDot(dot);
                }
                return tabs.indexOf(tabMap.get(dot.getId()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return -1;
        
    }

    /**
     * A null dot is ignored; otherwise RedDotManager.markRedDot runs on a short task.
     */
    public void reportRedDot(final RedDot redDot) {
        if(redDot != null)
            TaskScheduler.getInstance().addTask(new ReaderShortTask() {

                @Override
                public void run() {
                    super.run();
                    RedDotManager.getInstance().markRedDot(redDot);
                }

            });
    }

    /**
     * 标记跳转频道
     * @param feedTabInfo 新频道
     * @param parser {@link TabParser}
     */
    public void setAutoSelectedTab(final FeedTabInfo feedTabInfo, final TabParser parser){
        TaskScheduler.getInstance().addTask(new ReaderShortTask() {

            @Override
            public void run() {
                super.run();
                FeedTabInfoBundle bundle = FeedTabDatabase.getInstance().loadTabInfo(cacheKey, null);
               try {
                    JSONObject json = new JSONObject(bundle.originalTabJson);
                    json = parser.markAutoSelected(json, feedTabInfo.id);
                    bundle.originalTabJson = json.toString();
               }catch (Exception e){
                   e.printStackTrace();
               }
                FeedTabDatabase.getInstance().saveTabFullData(bundle.originalTabJson, bundle.tabOrder, cacheKey);

                refreshTabs();
            }

        });
    }

    /**
     * 构建频道顺序
     * @param dataInited {@link FeedTabInfo}数据
     * @param bundle {@link FeedTabInfoBundle}
     * @return 构建后的List
     */
    public List<FeedTabInfo> buildTabList(List<FeedTabInfo> dataInited, FeedTabInfoBundle bundle){
        synchronized (FeedTabLoader.class){
            Set<FeedTabInfo> datas = new HashSet<FeedTabInfo>();
            if(dataInited != null){
                datas.addAll(dataInited);
            }

            boolean canOrder = false;
            List<FeedTabInfo> tabs = new ArrayList<FeedTabInfo>();
            if(bundle != null){
                if(bundle.tabInfos != null)
                    datas.addAll(bundle.tabInfos);
                if(!TextUtils.isEmpty(bundle.tabOrder) && bundle.tabOrder.split("#").length == datas.size()){
                    canOrder = true;
                }
            }

            List<FeedTabInfo> tmpList = new ArrayList<FeedTabInfo>();
            if(canOrder){
                tmpList.addAll(datas);
                applyOrder(tmpList, bundle.tabOrder);
                tabs.addAll(tmpList);
            }else{
                if(dataInited != null && bundle != null){
                    tmpList.clear();
                    tmpList.addAll(dataInited);
                    mergeTabs(tmpList, bundle.tabInfos);
                    tabs.addAll(tmpList);
                }
            }

            attachRedDots(tabs);

            return tabs;
        }
    }

    /**
     * Asks RedDotManager for available dots for these ids and sets each on the tab with that id;
     * tabs that get no dot keep whatever they had.
     */
    private void attachRedDots(List<FeedTabInfo> tabs) {
        if(tabs != null){
            Map<String, FeedTabInfo> tabMap = new HashMap<String, FeedTabInfo>();
            for(FeedTabInfo tab : tabs){
                tabMap.put(tab.getId(), tab);
            }
            List<RedDot> redDots = RedDotManager.getInstance().getAvailable(new ArrayList<String>(tabMap.keySet()));
            for(RedDot dot : redDots){
                FeedTabInfo tab = tabMap.get(dot.getId());
                if(tab != null){
                    tab.setRedDot(dot);
                }
            }
        }
    }

    /**
     * Every tab whose id matches the schedule loses autoSelected; a null list is ignored.
     */
    private void clearAutoSelected(List<FeedTabInfo> tabs, FeedTabSchedule schedule){
        if(tabs != null){
            for(FeedTabInfo info : tabs){
                if(info.getId().equals(schedule.getId())){
                    info.setAutoSelected(false);
                }
            }
        }
    }

    /**
     * Default implementation for {@link TabParser}
     */
    public static class DefaultTabParser implements TabParser{
        @Override
		public List<FeedTabInfo> parseTabs(JSONObject json){
            List<FeedTabInfo> tabInfos = new ArrayList<FeedTabInfo>();
            try {
                JSONArray feedTabs = json.optJSONArray("feedTabs");

                for(int index = 0, size = feedTabs.length(); index < size; ++index){
                	int selfTxtColor, selfBgColor, otherTxtColor, slideSelfTxtColor, slideSelfBgColor, slideOtherTxtColor;
                	long startTime, endTime;
                	String selfBgImgUrl, slideSelfBgImgUrl, adPicUrl, adPicQUrl;
                    int tabType, pageType, iconWidth, iconHeight;
                    String pageUrl, title, iconUrl;
                	JSONObject feedTabJson = feedTabs.optJSONObject(index);
                    String id = feedTabJson.optString("id");
                    pageUrl = feedTabJson.optString("pageUrl");
                    try{
                       // Color.parseColor throws on an empty or unparseable string, which selects
                       // the resource color below.
                       selfTxtColor = Color.parseColor(feedTabJson.optString("selfTxtColor"));
                	}catch(Exception e){
                		selfTxtColor = ReaderApplication.getApplicationImp().getResources().getColor(R.color.text_color_c206);
                	}

                	try{
                		otherTxtColor = Color.parseColor(feedTabJson.optString("otherTxtColor"));
                	}catch(Exception e){
                		otherTxtColor = ReaderApplication.getApplicationImp().getResources().getColor(R.color.text_color_c101);
                	}

                	try{
                		selfBgColor = Color.parseColor(feedTabJson.optString("selfBgColor"));
                	}catch(Exception e){
                		selfBgColor = -1;
                	}
                	selfBgImgUrl = feedTabJson.optString("selfBgImgUrl");
                	try{
                		slideSelfTxtColor = Color.parseColor(feedTabJson.optString("slideSelfTxtColor"));
                	}catch(Exception e){
                		slideSelfTxtColor = ReaderApplication.getApplicationImp().getResources().getColor(R.color.text_color_c206);
                	}

                	try{
                		slideOtherTxtColor = Color.parseColor(feedTabJson.optString("slideOtherTxtColor"));
                	}catch(Exception e){
                		slideOtherTxtColor = ReaderApplication.getApplicationImp().getResources().getColor(R.color.text_color_c101);
                	}

                	try{
                		slideSelfBgColor = Color.parseColor(feedTabJson.optString("slideSelfBgColor"));
                	}catch(Exception e){
                		slideSelfBgColor = -1;
                	}
                	slideSelfBgImgUrl = feedTabJson.optString("slideSelfBgImgUrl");
                    iconWidth = feedTabJson.optInt("iconWidth");
                    iconHeight = feedTabJson.optInt("iconHeight");
                    title = feedTabJson.optString("title");
                    iconUrl = feedTabJson.optString("iconUrl");
                    pageType = feedTabJson.optInt("pageType");
                    tabType = feedTabJson.optInt("tabType");
                    adPicUrl = feedTabJson.optString("tabAdPicUrl");
                    adPicQUrl = feedTabJson.optString("url");
                    // The server value is multiplied by 1000, so 90 becomes 90000.
                    startTime = feedTabJson.optLong("startTime") * 1000l;
                    endTime = feedTabJson.optLong("endTime") * 1000l;
                    HashMap<String, Object> argsmap = new HashMap<String, Object>();
                    // Every arg value is read with optString, so non-string values are stored as
                    // their string form; a failure here only loses the args.
                    try{
                        if(feedTabJson.has("args")){
                            JSONObject argsJson = feedTabJson.optJSONObject("args");
                            Iterator<String> iterator = argsJson.keys();
                            while (iterator.hasNext()){
                                String key = iterator.next();
                                String arg = argsJson.optString(key);
                                argsmap.put(key, arg);
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    FeedTabInfo info = new FeedTabInfo(null, pageUrl, title, argsmap);

                    // Presence of the key alone sets the flag, whatever its value;
                    // markAutoSelected writes 1.
                    if(feedTabJson.has("autoSelected")){
                        info.setAutoSelected(true);
                    }

                    String position = feedTabJson.optString("tabPosition");//tabPosition标志自定义频道标识


                    info.setId(id);
                    //默认apk里使用这张图片
                    info.setEditIcon(R.drawable.icon_cup);
                    info.setPageType(pageType);
                    info.setTabType(tabType);
                    info.setAdPicUrl(adPicUrl);
                    info.setAdPicQUrl(adPicQUrl);
    				info.setIconUrl(iconUrl);
    				info.setSelectedSelfTxtColor(selfTxtColor);
    				info.setSelectedSelfBgColor(selfBgColor);
    				info.setSelectedOtherTxtColor(otherTxtColor);
    				info.setTabContainerImageBgUrl(selfBgImgUrl);
    				info.setSelectedSelfTxtColorShowTop(slideSelfTxtColor);
    				info.setSelectedSelfBgColorShowTop(slideSelfBgColor);
    				info.setSelectedOtherTxtColorShowTop(slideOtherTxtColor);
    				info.setTabContainerImageBgUrlShowTop(slideSelfBgImgUrl);
    				info.setIconWidth(iconWidth);
    				info.setIconHeight(iconHeight);
                    /*
                     * 返回的数据中不涉及此字段
                     */
    				info.setAtBegin("100001".equals(id));
                    info.setStartTime(startTime);
                    info.setEndTime(endTime);
                    info.setTabPosition(position);
                    // Tabs are kept only when FeedTabFragmentResolver.assignFragment returns true
                    // for them.
                    if(FeedTabFragmentResolver.assignFragment(info))
                        tabInfos.add(info);
                }
			} catch (Exception e) {
				e.printStackTrace();
			}

        	return tabInfos;

        }

		@Override
		public List<RedDot> parseRedDots(JSONObject json) {
			List<RedDot> reds = new ArrayList<RedDot>();
			try {
				JSONArray redDots = json.optJSONArray("reddots");
				for(int i = 0, size = redDots.length(); i <size; ++i){
					JSONObject redJson = redDots.optJSONObject(i);
					reds.add(new RedDot(redJson.optString("id"), redJson.optLong("startTime") * 1000l, redJson.optLong("endTime") * 1000l, 0, 0, ""));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return reds;
		}

        @Override
        public List<FeedTabSchedule> parseGotoTabs(JSONObject json) {
            List<FeedTabSchedule> schedules = new ArrayList<FeedTabSchedule>();
            try {
                JSONArray array = json.optJSONArray("gotoTabs");
                for(int i = 0, size = array.length(); i < size; ++i){
                    JSONObject object = array.optJSONObject(i);
                    FeedTabSchedule schedule = new FeedTabSchedule();
                    schedule.setStartTime(object.optLong("startTime") * 1000l);
                    schedule.setEndTime(object.optLong("endTime") * 1000l);
                    schedule.setId(object.optString("id"));
                    schedules.add(schedule);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return schedules;
        }

        @Override
        public JSONObject markAutoSelected(JSONObject json, String id) {
            try {
                JSONArray array = json.optJSONArray("feedTabs");
                for(int i = 0, size = array.length(); i < size; ++i){
                    JSONObject jobj = array.getJSONObject(i);
                    if(jobj.optString("id").equals(id)){
                        jobj.put("autoSelected", 1);
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return json;
        }
    }
}
