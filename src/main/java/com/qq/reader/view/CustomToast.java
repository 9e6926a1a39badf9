/*
 * Builds a toast from an inflated layout with an optional icon and a message, and on API level 25
 * swaps the toast's internal handler so that exceptions thrown while it dispatches messages are
 * swallowed. The static block looks up the private mTN field and its mHandler field once by
 * reflection. hookHandler uses them each time show runs, wrapping the current handler in
 * SafeToastHandler before Toast.show is called. The constructor builds the toast at once, so the
 * setters then change that built toast and its message view. makeToast chains the constructor,
 * setIcon, setMessage and setDuration.
 */
package com.qq.reader.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.monitor.debug.Logger;

import java.lang.reflect.Field;

/**
 * 自定义Toast
 */
public class CustomToast {

    View contentView;
    ImageView iconView;
    TextView messageView;
    private Toast toast;
    private Context context;
    private Resources resources;
    private LayoutInflater inflater;

    private Drawable icon = null;
    private CharSequence messageText = null;
    private int duration = 0;

    /**
     * Reflection handles to the toast's private mTN object and its mHandler. Both stay null unless
     * the device runs API level 25 and the lookup succeeds, which hookHandler checks.
     */
    private static Field toastHandlerField;
    private static Field toastTnField;

    static {
        // A failing lookup is only logged. The fields then stay null and show works without the
        // handler swap.
        try {
            if(isNougatMr1()) {
                toastTnField = Toast.class.getDeclaredField("mTN");
                toastTnField.setAccessible(true);
                toastHandlerField = toastTnField.getType().getDeclaredField("mHandler");
                toastHandlerField.setAccessible(true);
            }
        } catch (Exception e) {
            Logger.d("Toast",e.getMessage());
        }
    }

    public static boolean isNougatMr1() {
        return Build.VERSION.SDK_INT == 25;
    }
    // 替换Toast内部Handler，吞掉分发消息时抛出的异常
    private void hookHandler(Toast toast) {
        try {
            if(isNougatMr1() && toastTnField!=null && toastHandlerField!=null) {
                // Reads the TN instance from this toast, then its handler, and installs a wrapper
                // that forwards to the original handler. Any reflection failure leaves the toast
                // untouched.
                Object tn = toastTnField.get(toast);
                Handler originalHandler = (Handler) toastHandlerField.get(tn);
                toastHandlerField.set(tn, new SafeToastHandler(originalHandler));
            }
        } catch (Exception e) {
        }
    }

    public CustomToast(Context aContext) {
        // A null context falls back to the application context, so resources and the inflater can
        // still be resolved.
        if (aContext == null) {
            aContext = ReaderApplication.getApplicationImp();
        }
        this.context = aContext;
        this.resources = context.getResources();
        this.inflater = LayoutInflater.from(context);
        // An offset of 0 selects horizontal centring only. The icon is still null here, so the
        // icon view starts hidden.
        buildToast(0);
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public void setIcon(int iconResource) {
        if (-1 == iconResource) {
            this.setIcon((Drawable) null);
        } else {
            this.setIcon(resources.getDrawable(iconResource));
        }
    }

    public void setMessage(CharSequence messageText) {
        this.messageText = messageText;
        // A null message is stored but leaves the view's current text unchanged.
        if (this.messageText != null) {
            messageView.setText(this.messageText);
        }
    }

    public void setMessage(int messageTextRes) {
        this.setMessage(resources.getString(messageTextRes));
    }

    public void setDuration(int duration) {
        this.duration = duration;
        toast.setDuration(this.duration);
    }

    public static int resolveIconResource(int iconResource) {
        return -1;
    }

    private void buildToast(int y) {
        // The toast is bound to the application context, not the context passed in.
        toast = new Toast(context.getApplicationContext());
        contentView = inflater.inflate(R.layout.reader_toast_layout, null, false);

        try {
            if (icon != null) {
                iconView = (ImageView) contentView.findViewById(R.id.toast_icon);
                iconView.setImageDrawable(icon);

            } else {
                iconView = (ImageView) contentView.findViewById(R.id.toast_icon);
                iconView.setVisibility(View.GONE);
            }
        } catch (Exception e){
            e.printStackTrace();
        }


        messageView = (TextView) contentView.findViewById(R.id.toast_msg);

        // A nonzero y anchors the toast to the top, with y as the vertical offset. For example, y
        // = 200 puts it 200 px below the top edge. Zero applies horizontal centring only.
        if (y == 0)
            toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
        else
            toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, y);
        toast.setView(contentView);
    }

    public void show() {
        hookHandler(toast);
        toast.show();
    }
    public static CustomToast makeToast(Context context, int iconResource, CharSequence messageText, int duration) {
        CustomToast ioToast = new CustomToast(context);
        ioToast.setIcon(CustomToast.resolveIconResource(iconResource));
        ioToast.setMessage(messageText);
        ioToast.setDuration(duration);
        return ioToast;
    }

    public static CustomToast makeToast(Context context, int iconResource, int messageTextResource, int duration) {
        CustomToast ioToast = new CustomToast(context);
        ioToast.setIcon(CustomToast.resolveIconResource(iconResource));
        ioToast.setMessage(messageTextResource);
        ioToast.setDuration(duration);
        return ioToast;
    }

    public static CustomToast makeToast(Context context, CharSequence messageText, int duration) {
        // The text-only variants pass -1, which setIcon treats as no icon.
        return makeToast(context, -1, messageText, duration);
    }

    public static CustomToast makeToast(Context context, int messageTextResource, int duration) {
        return makeToast(context, -1, messageTextResource, duration);
    }

    public void cancel() {
        toast.cancel();
    }

    public static class SafeToastHandler extends Handler {
        private Handler delegate;

        public SafeToastHandler(Handler delegate) {
            this.delegate = delegate;
        }

        @Override
        public void dispatchMessage(Message msg) {
            try {
                // Runs normal Handler dispatch, which reaches handleMessage below unless the
                // message carries its own callback. Any exception thrown there is dropped.
                super.dispatchMessage(msg);
            } catch (Exception e) {
            }
        }

        @Override
        public void handleMessage(Message msg) {
            // Forwards to the original TN handler, so the toast still shows and hides through it.
            delegate.handleMessage(msg);
        }
    }
}
