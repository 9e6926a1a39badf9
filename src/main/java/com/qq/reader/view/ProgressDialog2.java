/*
 * Loading dialog with a title, a loading text and a cancel button, shown over a dimmed background.
 * The cancel button cancels the dialog, so any cancel listener fires, and then records the click.
 * Callers set the title and configure the loading text through its exposed reference.
 */
package com.qq.reader.view;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.statistics.StatProxy;

/**
 * 带标题和取消按钮的加载进度对话框
 *
 */
public class ProgressDialog2 extends BaseDialog implements KeyTouchListener {

    private Button  cancelButton;
    
    private TextView loadingText;
    
    private TextView titleText;
    
    private View bottomPart;
    
    private Activity activity;

    public ProgressDialog2(Activity activity) {
        super();
        this.activity = activity;
        if (dialog == null) {
            initDialog(activity, null, R.layout.custom_progress_dialog, 1, true);
            cancelButton = (Button)dialog.findViewById(R.id.comm_progress_dialog_cancel);
            cancelButton.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick( View  v) {
                    // It calls cancel() rather than dismiss(), so cancel listeners registered on
                    // the dialog also run.
                    dialog.cancel();
                    StatProxy.onClick(v);
                }
            
            });
            
            loadingText = (TextView)dialog.findViewById(R.id.custom_progress_dialog_loading_text);
            titleText = (TextView)dialog.findViewById(R.id.comm_progress_dialog_title);
            bottomPart = dialog.findViewById(R.id.comm_progress_dialog_bottompart);
            
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
    }
    
    /**
     * The touch and key hooks do nothing; returning false reports each key as not handled.
     */
    @Override
    public void onScreenTouch(MotionEvent event) {
    }

    @Override
    public boolean onKeyPressed(int keyCode, KeyEvent event) {
        return false;
    }
    
    /**
     * titleText is only set when this instance built the dialog.
     */
    public void setTitle(String title){
        titleText.setText(title);
    }
    
    /**
     * 把引用暴露出来,由调用者完成部分设置
     */
    public TextView getLoadingText(){
        return loadingText;
    }
}
