package com.qq.reader.plugin;

/**
 * A plugin of the server's list (a font, say): what it is, its versions, its price, and who may
 * use it for free (free: "3" month-VIP readers, "4" year-VIP readers, anything else everyone).
 */
public class PluginInfo {

    private final String id;
    private final String cid;
    private final String name;
    private final String version;
    private final String desc;
    private final String size;
    private final String iconUrl;
    private final String img;
    private final String free;
    private final String price;
    private final String enable;
    private final String latestVersion;
    private final String allVersion;
    private final int state;
    private int purchased;

    public PluginInfo(String id, String cid, String name, String version, String desc, String size, String iconUrl,
            String img, String free, String price, String enable, String latestVersion, String allVersion, int state) {
        this.id = id;
        this.cid = cid;
        this.name = name;
        this.version = version;
        this.desc = desc;
        this.size = size;
        this.iconUrl = iconUrl;
        this.img = img;
        this.free = free;
        this.price = price;
        this.enable = enable;
        this.latestVersion = latestVersion;
        this.allVersion = allVersion;
        this.state = state;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public String getSize() {
        return size;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    /** the server's state of the plugin for this reader */
    public int getState() {
        return state;
    }

    /** 3 free for month VIP readers, 4 for year VIP readers, 0 for everyone */
    public int getVipType() {
        if ("3".equals(free) || "4".equals(free)) {
            return Integer.parseInt(free);
        }
        return 0;
    }

    public void setPurchased(int purchased) {
        this.purchased = purchased;
    }

    public int getPurchased() {
        return purchased;
    }
}
