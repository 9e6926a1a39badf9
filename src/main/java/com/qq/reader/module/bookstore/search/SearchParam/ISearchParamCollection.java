package com.qq.reader.module.bookstore.search.SearchParam;

import com.qq.reader.appconfig.AppConfig3;

import java.io.Serializable;
import java.util.Map;

/**
 * What one kind of search (books, big books, audio, comics, book lists) asks the server with: its
 * type code, its search, associate-word and hot-word addresses, and the statistics it reports. It
 * travels in a Bundle to the search screen.
 */
public abstract class ISearchParamCollection implements Serializable {

    public abstract int getSearchType();

    public abstract String getSearchAssociateProtocolURL();

    public abstract String getSearchProtocolURL();

    public abstract void submitStaticsParam(Map<String, String> params);

    /**
     * The hot words of this kind of search; ends in '&' so that a parameter can follow.
     */
    public String getHotWordProtocolURL() {
        return AppConfig3.SEARCH_URL_PREFIX + "hotwords?type=" + getSearchType() + "&";
    }
}
