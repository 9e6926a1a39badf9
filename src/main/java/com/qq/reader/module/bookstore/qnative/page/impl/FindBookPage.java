/*
 * Find-book page that refreshes only the cards already registered under the keys clouds and
 * conditions, passing each the whole response. It requests its data from the native server with
 * the reader's sex setting as the only query parameter. The constructor assigns bundle and key
 * directly.
 */
package com.qq.reader.module.bookstore.qnative.page.impl;

import android.os.Bundle;

import com.qq.reader.ReaderApplication;
import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.module.bookstore.qnative.NativeUrlBuilder;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.NativePage;

import java.util.List;

import org.json.JSONObject;

public class FindBookPage extends NativePage {

    public FindBookPage(Bundle bundle, String key){
	this.bundle = bundle;
	this.key = key;
    }

    @Override
    public void fillCards(JSONObject jsonObject) {
	String[] dynamicCards = {"clouds", "conditions"};
	for(String key: dynamicCards){
	    BaseCard card = cardMap.get(key);
	    // A missing card is skipped, so a page lacking either key ignores that part of the
	    // response.
	    if(card != null){
		card.fillData(jsonObject);
	    }
	}
    }

    @Override
    public String buildUrl(List<BaseCard> currentCards) {
	NativeUrlBuilder builder = new NativeUrlBuilder(null);
	StringBuffer sb = new StringBuffer();
	sb.append("nativepage/findbook/index?");
	String parameter = "sex=" + AppConfig.AppConfigPrefs.getSex(ReaderApplication.getApplicationImp());
	sb.append(parameter);
	return builder.build(AppConfig3.NATIVE_SERVER_URL, sb.toString());
    }
}
