package com.qq.reader.module.bookstore.charge.model;

/**
 * One membership privilege: its type, its name in the grid with its icon, and, when it heads the
 * lead dialog, its title, tip, background and button text. -1 stands for a resource it has none of.
 */
public class VipPrivilegeItem {
    private int type;
    private String name;
    private String title;
    private String tip;
    private int backgroundRes = -1;
    private int iconRes = -1;
    private String buttonText;

    public VipPrivilegeItem() {
    }

    public VipPrivilegeItem(int type, String name, String title, String tip, int backgroundRes, int iconRes,
            String buttonText) {
        this.type = type;
        this.name = name;
        this.title = title;
        this.tip = tip;
        this.backgroundRes = backgroundRes;
        this.iconRes = iconRes;
        this.buttonText = buttonText;
    }

    public void copyFrom(VipPrivilegeItem item) {
        this.type = item.type;
        this.name = item.name;
        this.title = item.title;
        this.tip = item.tip;
        this.backgroundRes = item.backgroundRes;
        this.iconRes = item.iconRes;
        this.buttonText = item.buttonText;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public String getTip() {
        return tip;
    }

    public int getBackgroundRes() {
        return backgroundRes;
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getButtonText() {
        return buttonText;
    }
}
