/*
 * Holds one benefit entry's name, description, type, time, URL and selected state as plain
 * properties with no parsing or checks; a getter returns whatever its setter last received, null
 * included.
 */
package com.qq.reader.module.benefit.model;

/**
 * Class BenefitItem Description: 权益项
 */
public class BenefitItem {
  private String itemName;
  private String itemDesc;
  private int itemType;
  private long itemTime;
  private String itemUrl;
  /**
   * Starts false, as itemType and itemTime start at 0, until the matching setter is called.
   */
  private boolean itemSelected;
  public String getItemName() {
    return itemName;
  }
  public void setItemName(String itemName) {
    this.itemName = itemName;
  }
  public String getItemDesc() {
    return itemDesc;
  }
  public void setItemDesc(String itemDesc1) {
    itemDesc = itemDesc1;
  }
  public int getItemType() {
    return itemType;
  }
  public void setItemType(int itemType) {
    this.itemType = itemType;
  }
  public long getItemTime() {
    return itemTime;
  }
  public void setItemTime(long itemTime) {
    this.itemTime = itemTime;
  }
  public String getItemUrl() {
    return itemUrl;
  }
  public void setItemUrl(String itemUrl) {
    this.itemUrl = itemUrl;
  }
  public boolean getItemSelected() {
    return itemSelected;
  }
  public void setItemSelected(boolean itemSelected) {
    this.itemSelected = itemSelected;
  }
}
