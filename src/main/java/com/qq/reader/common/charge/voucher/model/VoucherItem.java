package com.qq.reader.common.charge.voucher.model;

/**
 * A voucher that can pay for a chapter, as a chapter's info lists it.
 */
public class VoucherItem {
}
