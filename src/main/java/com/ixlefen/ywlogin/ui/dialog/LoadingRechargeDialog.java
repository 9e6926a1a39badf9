/*
 * Builds and shows a centered loading dialog whose image plays a looping frame animation above an
 * optional message. The message can be set through showDialog before or after the view exists.
 * getView applies a non-empty stored message when it inflates, and showDialog writes the text
 * directly once the text view is bound. Showing and dismissing are both skipped while the owning
 * Activity is finishing.
 */
package com.ixlefen.ywlogin.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlefen.ywlogin.ui.R;
import com.ixlefen.ywlogin.ui.utils.DPUtil;
import com.ixlefen.ywlogin.ui.utils.YWLoginLog;

/**
 * 支付后等待loading
 */
public class LoadingRechargeDialog extends BaseDialog{
        /**
         * Kept from the constructor. When it is an Activity, its finishing state gates both
         * showDialog and dismiss.
         */
        private Context mContext ;
        private View view ;
        private String message;
        private boolean isBack;
        private ImageView mImageView ;
        private TextView show_message;

        private AnimationDrawable mAnimationDrawable ;
        
        public LoadingRechargeDialog(Context context) {
                super(context);
                mContext = context ;
                
        }
        
        @Override
        protected View getView(){
                view = LayoutInflater.from(mContext).inflate(R.layout.ywlogin_charge_quick_payment_loading, null);
                show_message = (TextView) view.findViewById(R.id.show_message);
                mImageView = (ImageView) view.findViewById(R.id.charge_way_icon);
                // The image's background in this layout must be an AnimationDrawable or this cast
                // throws. setOneShot(false) makes the frames loop until stopped.
                mAnimationDrawable = (AnimationDrawable) mImageView.getBackground() ;
                mAnimationDrawable.setOneShot(false);
                
                // Starts through the handler, so the animation begins on a later pass of the
                // looper rather than inside this call.
                startAnimation();
                // Only a non-empty stored message replaces the layout's own text here. For an
                // empty message, showDialog supplies the default loading string instead.
                if (show_message != null && !TextUtils.isEmpty(message)) {
                        show_message.setText(message);
                }
                setTransparent(true);
                return view ;
        }

        /**
         * 显示加载框
         */
        public void showDialog(String message){
                // Stored first so getView can apply it if the view has not been inflated yet.
                this.message = message;
                if(show_message != null){
                      show_message.setText(TextUtils.isEmpty(this.message) ? mContext.getString(R.string.ywlogin_zhengzai_jiazai):this.message);
                }
                
                // Returns before any window setup when the Activity is finishing, although the
                // message has already been stored.
                if(mContext instanceof Activity && ((Activity)mContext).isFinishing()){
                            return ;
                }
                this.touchDismiss(false);
                this.setGravity(Gravity.CENTER);
                this.setWidth(DPUtil.dip2px(150.0F));
                this.setBackGroundStyle(1);
               
                this.setWindowAnimations(android.R.style.Animation_Dialog);
                show(0, 0);
        }
        
        /**
         * Bound to the looper of the thread that constructs the dialog. Because dispatchMessage is
         * overridden, every message it dispatches, posted runnables included, starts the animation
         * directly without running the runnable's own body.
         */
        private Handler mStartAnimationHandler = new Handler(){
            @Override
            public void dispatchMessage(Message msg) {
                mAnimationDrawable.start();
            };
        };
        
        /**
         * 关闭加载框
         */
                
        @Override
        public void dismiss() {
                
                // Dismissal is skipped for a finishing Activity. Any exception from the base
                // dismiss is logged rather than thrown to the caller.
                if(mContext instanceof Activity && ((Activity)mContext).isFinishing()){
                        return ;
                }

                try{
                    super.dismiss();
                }catch (Exception e) {
                       YWLoginLog.e(e.getMessage());
                }
                
        }

        /**
         * 开始动画
         */
        public void startAnimation() {
            mStartAnimationHandler.post(new Runnable() {
                @Override
                public void run() {
                    mAnimationDrawable.start();
                }
            });
        }
        
        
}
