package com.qq.reader.common.charge.voucher.entity;

/**
 * A purchase ticket the user holds for buying a comic's sections: its id, name and how much it is
 * worth.
 */
public class PurchaseTicket {
    public String id;
    public String name;
    public int value;
}
