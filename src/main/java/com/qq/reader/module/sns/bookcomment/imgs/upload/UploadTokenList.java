/*
 * Gson fills uploadUrls from the "uploadUrlList" field, and buildTokens must be called afterwards
 * to turn each URL into an UploadToken. Each token holds the full URL and a base URL made of the
 * scheme and host only.
 */
package com.qq.reader.module.sns.bookcomment.imgs.upload;

import android.net.Uri;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class UploadTokenList {

    @SerializedName("uploadUrlList")
    private List<String> uploadUrls;

    public List<UploadToken> tokens;

    public void buildTokens(){
        // An existing list is cleared and reused, so calling buildTokens again does not add
        // duplicates.
        if(tokens==null){
            tokens=new ArrayList<UploadToken>();
        }else{
            tokens.clear();
        }
        if(null!=uploadUrls){
            for(int i=0;i<uploadUrls.size();i++){
                String url=uploadUrls.get(i);
                Uri uri=Uri.parse(url);
                String host=uri.getHost();
                String scheme=uri.getScheme();
                UploadToken token=new UploadToken();
                token.baseUrl=scheme+"://"+host;
                token.url=url;
                tokens.add(token);
            }
        }
    }

    /**
     * The private constructor means only buildTokens creates tokens.
     */
    public final class UploadToken{
        private String url;
        private String baseUrl;

        private UploadToken() {
        }

        public String getBaseUrl() {
            return baseUrl;
        }

        public String getUrl() {
            return url;
        }
    }
}
