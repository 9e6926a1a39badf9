/*
 * Lets a web page open a native PopUpDialog with a title, message and button text through
 * showDialog. A lazily created dialog is reused on every call, and confirming it with code "1000"
 * opens WebBrowserForContents with the given content.
 */
package com.qq.reader.common.web.js;

import android.app.Activity;
import android.content.Intent;

import com.qq.reader.activity.WebBrowserForContents;
import com.qq.reader.common.web.js.bridge.JsBridge;
import com.qq.reader.view.PopUpDialog;

public class JsPopUpDialog extends JsBridge.BaseJsBridge {
    private PopUpDialog dialog;
    private Activity acitivty;

    public JsPopUpDialog(Activity act){
        this.acitivty = act;
    }
    /**
     * 打开类似于系统的AlertDialog
     * @param title  标题
     * @param message   说明
     * @param okButton  按钮内容
     * @param code   跳转
     * @param content   跳转内容
     * */
    public void showDialog( final String title,  final String message,  final String okButton,  final String code,  final String content ){
        // The same dialog instance is reused, so each call overwrites the previous text and
        // confirm listener.
        PopUpDialog pud = getDialog();
        pud.setContent(title, message, okButton);
        pud.setOnConfirmListener(new PopUpDialog.OnConfirmListener() {
            @Override
            public void onConfirm() {
                // Only code "1000" has a confirm action, which passes content under the
                // "com.qq.reader.WebContent" extra. Any other code does nothing here when the user
                // confirms.
                if ("1000".equals(code)) {
                    Intent i = new Intent(acitivty, WebBrowserForContents.class);
                    i.putExtra("com.qq.reader.WebContent", content);
                    acitivty.startActivity(i);
                }
            }
        });
        pud.show();
    }

    /**
     * 获得弹窗
     *
     * **/
    public PopUpDialog getDialog(){
        // Created on first use and then kept for the life of this bridge.
        if(dialog == null ){
            dialog = new PopUpDialog(acitivty);
        }
        return dialog;
    }

}
