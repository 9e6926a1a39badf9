/*
 * Adds to a detailed purchase entry a list of integer pay options, stored and returned as the same
 * list reference.
 */
package com.qq.reader.module.readpage.business.paypage;

import java.util.List;

public class PayItemWithOptions extends PayItemDetail {

    private List<Integer> payOptions;

    public List<Integer> getPayOptions() {
        return payOptions;
    }

    public void setPayOptions(List<Integer> payOptions) {
        this.payOptions = payOptions;
    }
}
