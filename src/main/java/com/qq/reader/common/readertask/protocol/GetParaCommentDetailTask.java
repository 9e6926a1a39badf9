/*
 * Fetches the detail of one paragraph comment for a logged-in user, and adds its own RDM
 * user-action event to the base task's reporting on both success and final failure. The URL
 * carries the comment id, the top note id and the op type; the _isHotOrTop argument does not reach
 * the URL.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.ReaderApplication;
import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;

public class GetParaCommentDetailTask extends ReaderProtocolJSONTask {

	public GetParaCommentDetailTask(String paraCmtId,String topNoteId,boolean _isHotOrTop,int type,ReaderTaskCallback taskListener){
		super(taskListener);
		mUrl = AppConfig3.ParaComment.paraCommentDetailUrl
				+ "paraCmtId=" + paraCmtId + "&topNoteId=" + topNoteId + "&op=" + type;
	}
	
	@Override
	public boolean isNeedLogin() {
		return true;
	}
	
    @Override
    protected void reportSuccessToRDM(boolean isReportRequestTime) {
    	// super runs first so the base report is kept; the extra event records success with the
    	// task's execution time.
    	super.reportSuccessToRDM(isReportRequestTime);
    	RDM.onUserAction("event_para_comment_detail", true, getTaskExecTime(), 0L, null, ReaderApplication.getApplicationImp());
    }
	
    @Override
    protected void reportFinallyErrorToRDM(boolean isReportRequestTime,
    		Exception errorException) {
    	super.reportFinallyErrorToRDM(isReportRequestTime, errorException);
    	// The failure event uses the same event name with the success flag false, through the
    	// longer RDM overload that takes two extra flags.
    	RDM.onUserAction("event_para_comment_detail", false, getTaskExecTime(), 0L, null, true, false, ReaderApplication.getApplicationImp());
    }	
}
