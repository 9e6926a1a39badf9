/*
 * Larger layout variant of the author question card. It reuses all parsing, binding and click
 * handling from AuthorAskCard and replaces only the layout and the exposure and click event ids.
 */
package com.qq.reader.module.sns.question.card;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;

public class AuthorAskBigCard extends AuthorAskCard {

	public AuthorAskBigCard(BaseNativePage nativePage, String s, int resId) {
		super(nativePage, s, resId);
	}
	
	@Override
	public int getResLayoutId() {
		return R.layout.qr_author_ask_big_card_layout;
	}
	
	@Override
    protected void doStatExposure() {
        RDM.stat("event_Z460", null,
                ReaderApplication.getApplicationImp());
    }

	@Override
    protected void doStatClick() {
        RDM.stat("event_Z461", null,
                ReaderApplication.getApplicationImp());
    }
}
