/*
 * Holds the push registration state. The SerializedName keys make Gson read and write the fields
 * under names like "mPlatform" and "mTokenOrRegId" rather than the field names.
 */
package com.qq.reader.common.push;

import com.google.gson.annotations.SerializedName;

import java.util.Set;

public class PushInfo {

    @SerializedName("mPlatform")
    public PushPlatform platform = PushPlatform.NONE;

    @SerializedName("mQImei")
    public String qimei;

    @SerializedName("mAlias")
    public String alias;

    @SerializedName("mTags")
    public Set<String> tags;

    @SerializedName("mTokenOrRegId")
    public String token;

    @SerializedName("mGuid")
    public String guid;


}
