package com.qq.reader.common.charge.voucher;

import com.qq.reader.module.bookstore.qnative.fragment.NativePageFragmentforOther;

/**
 * The reader's vouchers (CouponDetailPage): the list of voucher cards, or the page's empty card.
 */
public class NativePageVoucherDetailFragment extends NativePageFragmentforOther {
}
