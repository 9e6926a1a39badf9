package com.qq.reader.common.charge.voucher.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The vouchers behind a balance: how much they hold, how much of it is used and left, and the ones
 * picked for a payment.
 */
public class VoucherDetail {
    public int totalAmount;
    public int usedAmount;
    public int remainingAmount;
    public List<VoucherItem> selectedItems = new ArrayList<VoucherItem>();
}
