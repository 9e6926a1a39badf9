/*
 * A PopupWindow that darkens the screen by adding a full-screen translucent panel view through the
 * WindowManager. The panel is attached to the window token given to showDim. dismiss removes that
 * panel before closing the popup.
 */
package com.qq.reader.module.booklist.editbooklist.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * 显示变暗背景的popup
 */

public class DimBackgroundPopup extends PopupWindow {
    private View dimView;
    private WindowManager windowManager;
    private Context context;


    public DimBackgroundPopup(Context context){
        super(context);
        this.context = context;
        windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
    }

    public void setDimView(View view){
        this.dimView = view;
    }

    public void showDim(IBinder token){
        WindowManager.LayoutParams dimLayoutParams = new WindowManager.LayoutParams();
        dimLayoutParams.width=WindowManager.LayoutParams.MATCH_PARENT;
        dimLayoutParams.height=WindowManager.LayoutParams.MATCH_PARENT;
        dimLayoutParams.format= PixelFormat.TRANSLUCENT;
        dimLayoutParams.type=WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        dimLayoutParams.token=token;
        dimLayoutParams.windowAnimations=android.R.style.Animation_Toast;
        if(dimView==null){
            dimView = new View(context);
        }
        // 0x7F000000 is ARGB black at about half opacity.
        dimView.setBackgroundColor(0x7F000000);
        windowManager.addView(dimView, dimLayoutParams);
    }

    private void removeDimView(){
        if(dimView!=null) {
            // The view is cleared after removal, so a repeated dismiss does nothing. The next
            // showDim creates a fresh plain view instead of reusing one set through setDimView.
            windowManager.removeViewImmediate(dimView);
            dimView = null;
        }
    }

    @Override
    public void dismiss() {
        removeDimView();
        super.dismiss();
    }
}
