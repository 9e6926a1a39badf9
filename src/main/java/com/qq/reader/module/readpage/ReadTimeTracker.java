/*
 * Accumulates read time per page from timestamps the caller supplies, then serialises it to JSON.
 * A lastTimestamp of 0 means there is no reference point yet, so the first call after
 * construction, reset, clearEntries or a drain credits 0 and only sets the timestamp. onTagChanged
 * credits elapsed time to the page being left before it switches pages, while tick and accumulate
 * credit it to the current page.
 */
package com.qq.reader.module.readpage;

import com.qq.reader.cservice.onlineread.OnlineTag;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReadTimeTracker {

    private long lastTimestamp = 0L;
    private int currentPage = 0;
    /**
     * The map is keyed by page number; drained entries are removed, but entries with zero time
     * stay.
     */
    private HashMap<Integer, ReadTimeEntry> entries = new HashMap<>();

    public static class ReadTimeEntry {

        public long getReadTime() {
            return readTime;
        }

        public void setReadTime(long readTime) {
            this.readTime = readTime;
        }

        public long readTime = 0L;
    }

    private long getLastTimestamp() {
        return this.lastTimestamp;
    }

    private void setLastTimestamp(long timestamp) {
        this.lastTimestamp = timestamp;
    }

    public int getCurrentPage() {
        return this.currentPage;
    }

    private void updatePage(int page) {
        this.currentPage = page;
    }

    public void setCurrentPage(int page){
        updatePage(page);
    }


    private void addReadTime(int page, long timeDelta) {
        // A page with no entry starts from a new zero entry, so deltas add up across calls.
        ReadTimeEntry entry = entries.containsKey(page) ? entries.get(page) : new ReadTimeEntry();
        long readTime = entry.getReadTime();
        readTime = readTime + timeDelta;
        entry.setReadTime(readTime);
        entries.put(page, entry);
    }

    /**
     * Produces output such as [{"5":{"readTime":3000}}], with one object per page that has
     * non-zero time; it returns "" when the map is empty, and also if an exception stops the JSON
     * from being built.
     */
    public String drainReadTimesJson(){

        if (entries.size() == 0) {
            return "";
        }

        JSONArray jsonArray = new JSONArray();
        ArrayList<Integer> pagesFlushed = new ArrayList<>();

        String result = "";
        try {
            for (Map.Entry<Integer, ReadTimeTracker.ReadTimeEntry> entry : entries.entrySet()) {

                ReadTimeTracker.ReadTimeEntry v = entry.getValue();
                if (v.getReadTime() == 0) {
                    // 跳过没读过的
                    continue;
                }
                JSONObject infoObject = new JSONObject();
                // 只传递readTime
                infoObject.put("readTime", v.getReadTime());

                JSONObject timeObject = new JSONObject();
                timeObject.put(String.valueOf(entry.getKey()), infoObject);
                pagesFlushed.add(entry.getKey());
                jsonArray.put(timeObject);
            }

            // Removal is done after the loop, because removing from the map during the entrySet
            // iteration would break the iteration.
            if(pagesFlushed.size()>0) {
                for (Integer page : pagesFlushed) {
                    entries.remove(page);
                }
            }

            // Resetting the timestamp makes the next call credit 0 rather than the time spent
            // before the drain.
            lastTimestamp = 0;

            result = jsonArray.toString();
        } catch (Exception e) {

        }
        return result;
    }

    public void reset(){
        if(entries!=null){
            entries.clear();
        }
        currentPage = 0;
        lastTimestamp = 0;
    }




    public void onTagChanged(OnlineTag tag, long currentGMT){

        if(tag==null){
            return;
        }
        // The elapsed time goes to the page shown before this tag change.
        long readTimeDelta = lastTimestamp == 0 ? 0 : currentGMT-lastTimestamp;

        addReadTime(currentPage,readTimeDelta);

        updatePage(tag.getCurrentPage());

        setLastTimestamp(currentGMT);
    }

    public void tick(long currentGMT){

        // Pages 0 and below are ignored, so ticks before the first tag change record nothing.
        if(currentPage<=0){
            //page不合法
            return;
        }

        long readTimeDelta = lastTimestamp == 0 ? 0 : currentGMT-lastTimestamp;

        addReadTime(currentPage,readTimeDelta);

        setLastTimestamp(currentGMT);

    }

    public void clearEntries(){
        if(entries!=null){
            entries.clear();
        }
        setLastTimestamp(0L);
    }

    public void accumulate(long now) {
        int currentPage = getCurrentPage();
        // This check only skips page 0, unlike tick, which skips all pages at or below 0.
        if (currentPage != 0) {
            long startTime = getLastTimestamp();
            addReadTime(currentPage, startTime == 0 ? 0 : (now - startTime));
            setLastTimestamp(now);
        }

    }


}
