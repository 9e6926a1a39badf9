/*
 * Opens the paragraph comment detail page for the "paraCommentDetail" action, passing the
 * commentId, topNoteId and isFrom parameters on to JumpUtil.
 */
package com.qq.reader.common.qurl.handler;

import android.app.Activity;

import com.qq.reader.common.qurl.BaseQurlHandler;
import com.qq.reader.common.utils.JumpUtil;

import java.util.List;

/**段评
 */
public class ParaCommentUrlHandler extends BaseQurlHandler{

    public ParaCommentUrlHandler(Activity activity, String actionUrl, String uidByAdd) {
        super(activity, actionUrl, uidByAdd);
    }

    @Override
    public void addActions(List<String> suppportActions) {
        suppportActions.add("paraCommentDetail");
    }

    @Override
    public boolean handle() throws Exception {
        boolean hasHandle;
        if("paraCommentDetail".equalsIgnoreCase(getAction())){
            //段落评论页面
            openParaCommentDetail();
            hasHandle = true;
        } else {
            hasHandle = false;
        }
        return hasHandle;
    }

    private void openParaCommentDetail(){
        // These defaults reach JumpUtil only when the parameter map is null. Otherwise each value
        // comes from the map and is null if its key is absent.
        String commentId = "";
        String topNoteId = "";
        int isFrom = 0;
        if (getParameterMap() != null){
            commentId = getParameterMap().get("commentId");
            topNoteId = getParameterMap().get("topNoteId");
            // A missing or non-numeric isFrom makes parseInt throw NumberFormatException, which is
            // not caught here and propagates out of handle.
            isFrom = Integer.parseInt(getParameterMap().get("isFrom"));
        }
        JumpUtil.goParaCommentDetail(getActivity(), commentId, topNoteId, isFrom, getJumpParameter());
    }
}
