/*
 * Reader settings panel for font size, line spacing and font choice. The two size buttons step the
 * stored size by zoomStepSize between the theme's minimum and maximum. zoomInState and
 * zoomOutState compute the next size, save it to ThemeConfig when allowed, and return a state
 * code; the click handlers use that code to enable or disable the buttons and to notify the
 * ZoomListener. The size label is refreshed through a handler message. The line-spacing radios
 * save a spacing, notify the listener and report a statistic, and the font row closes the panel
 * and hands off to the listener.
 */
package com.qq.reader.view;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.appconfig.AppConfig.ThemeConfig;
import com.qq.reader.common.stat.commstat.CommStat;
import com.qq.reader.statistics.StatProxy;

/**
 * 字体功能进入的窗口。这个类可以废弃了
 *
 */
@Deprecated
public class ZoomDialog extends BaseDialog{

	/**
	 * State codes returned by zoomInState and zoomOutState: 0 means the step stayed inside the
	 * range, 1 means it landed exactly on the limit, and 2 means it would leave the range, so
	 * nothing was saved.
	 */
	private final int indexZero = 0;
	private final int indexOne = 1;
	private final int indexTwo = 2;
	/**
	 * Starting values, replaced by dimension values when the dialog is built.
	 */
	public int lineSpaceSmall = 0;
	public int lineSpaceNormal = 3;
	public int lineSpaceBig = 6;
	private ZoomListener zoomListener;
	private TextView zoomInfoText; 
	private Button zoomInButton;
	private Button zoomOutButton;
	/**
	 * Message id for refreshing the size label.
	 */
	private final static int ZOOM_INFO_TEXT = 60002;
	Object lock = new Object();
	/**
	 * Replaced in the constructor by a dimension in pixels, so the step size depends on the
	 * device.
	 */
	private int zoomStepSize = 2;
	/**
	 * Created on the constructing thread's Looper. It reads the size when the message is handled,
	 * after the click code has saved it, and shows it with the 号 suffix.
	 */
	private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ZOOM_INFO_TEXT:
                    int size = (int)ThemeConfig.getFontSize(getContext());
                    zoomInfoText.setText(size + "号");
                    break;                    
            }
        }
    };
    private TextView fontText;
    private RelativeLayout fontLayout;
    private RadioButton smallSpaceRadio;
    private RadioButton normalSpaceRadio;
    private RadioButton bigSpaceRadio;

	public ZoomDialog(Activity activity) {
		super();

		// Set before the dialog check, so the step is loaded even when the dialog already exists.
		zoomStepSize = activity.getResources().getDimensionPixelSize(R.dimen.zoom_font_step_size);
		// View lookups and listeners are only set up when this instance builds the dialog;
		// otherwise the view fields stay null.
		if (dialog == null) {
			initDialog(activity,null, R.layout.zoomdialog,true,false,true);
			lineSpaceSmall = getContext().getResources().getDimensionPixelSize(R.dimen.line_space_small);
			lineSpaceNormal = getContext().getResources().getDimensionPixelSize(R.dimen.line_space_normal);
	    	lineSpaceBig = getContext().getResources().getDimensionPixelSize(R.dimen.line_space_big);
			
	    	fontLayout = (RelativeLayout)dialog.findViewById(R.id.choose_font_rl_view);
	    	fontText = (TextView)dialog.findViewById(R.id.choose_font_tv);
	    	StringBuffer sb = new StringBuffer();
	    	sb.append("当前字体：").append(ThemeConfig.getFontName(activity.getApplicationContext()));
	    	fontText.setText(sb.toString());
	    	fontLayout.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View  v) {
                    // Closes the panel before handing off to the font picker.
                    cancel();
                	getZoomListener().onFontClick();
                    StatProxy.onClick(v);
                }
            });
	    	
	    	smallSpaceRadio = (RadioButton)dialog.findViewById(R.id.choose_linespace_tv_1);
	    	normalSpaceRadio = (RadioButton)dialog.findViewById(R.id.choose_linespace_tv_2);
	    	bigSpaceRadio = (RadioButton)dialog.findViewById(R.id.choose_linespace_tv_3);
	    	
	    	
	    	// The saved spacing checks a radio before any listener is attached, so restoring it
	    	// triggers no callback, no save and no report.
	    	int lineSpacing = ThemeConfig.getLineSpacing(activity.getApplicationContext());
	    	if(lineSpaceSmall == lineSpacing){
	    	    bigSpaceRadio.setChecked(true);
	    	}else if(lineSpaceNormal == lineSpacing){
	    	    normalSpaceRadio.setChecked(true);
	    	}else{
	    	    smallSpaceRadio.setChecked(true);
	    	}
	    	
	    	smallSpaceRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                
                @Override
                public void onCheckedChanged(CompoundButton  buttonView, boolean  isChecked) {
                    // Unchecking the previously selected radio also fires this listener; only the
                    // newly checked radio acts.
                    if(isChecked){
                        getZoomListener().onLineSpaceChange(lineSpaceBig);
                        ThemeConfig.setLineSpacing(activity.getApplicationContext(), lineSpaceBig);
                        CommStat.report(69, 1);
                    }
                }
            });
	    	
	    	normalSpaceRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                
                @Override
                public void onCheckedChanged(CompoundButton  buttonView, boolean  isChecked) {
                    if(isChecked){
                        getZoomListener().onLineSpaceChange(lineSpaceNormal);
                        ThemeConfig.setLineSpacing(activity.getApplicationContext(), lineSpaceNormal);
                        CommStat.report(70, 1);
                    }
                }
            });
            
            bigSpaceRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                
                @Override
                public void onCheckedChanged(CompoundButton  buttonView, boolean  isChecked) {
                    if(isChecked){
                        getZoomListener().onLineSpaceChange(lineSpaceSmall);
                        ThemeConfig.setLineSpacing(activity.getApplicationContext(), lineSpaceSmall);
                        CommStat.report(71, 1);
                    }
                }
            });
	    	
			zoomInButton = (Button) dialog.findViewById(R.id.zoominButton);
			zoomOutButton = (Button) dialog.findViewById(R.id.zoomoutButton);
			zoomInButton.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					if(zoomListener != null){
						// zoomInState has already saved the next size, and because currentZoom
						// still holds the old value, shrinkSize gives the listener that same size.
						// E.g. size 20, step 2, minimum 16: 18 is saved and both buttons stay
						// usable. From 18, the next size 16 equals the minimum, so it is saved and
						// this button is disabled. A further 14 would be below the minimum, so
						// nothing is saved.
						float currentZoom = ThemeConfig.getFontSize(getContext());
						switch(zoomInState(currentZoom)){
						case indexZero:
			                zoomListener.onZoom(shrinkSize(currentZoom));
			                refreshFontText();
							zoomOutButton.setEnabled(true);
							break;
						case indexOne:
							zoomListener.onZoom(shrinkSize(currentZoom));
							refreshFontText();
							zoomInButton.setEnabled(false);
							break;
						case indexTwo:
							zoomInButton.setEnabled(false);
							zoomOutButton.setEnabled(true);
							break;
						}
					}
					StatProxy.onClick(v);
				}
			});
			
			zoomOutButton.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					if(zoomListener != null){
						// Mirrors the other button, stepping up by zoomStepSize toward the
						// maximum; state 1 disables this button once the maximum is reached.
						float currentZoom = ThemeConfig.getFontSize(getContext());
						switch(zoomOutState(currentZoom)){
						case indexZero:
			                zoomListener.onZoom(enlargeSize(currentZoom));
			                refreshFontText();
							zoomInButton.setEnabled(true);
							break;
						case indexOne:
							zoomListener.onZoom(enlargeSize(currentZoom));
							refreshFontText();
							zoomOutButton.setEnabled(false);
							break;
						case indexTwo:
							zoomInButton.setEnabled(true);
							zoomOutButton.setEnabled(false);
							break;
						}
					}
					StatProxy.onClick(v);
				}
			});
			zoomInfoText = (TextView) dialog.findViewById(R.id.zoominfotext);
			
			RelativeLayout relativeLayout = (RelativeLayout)dialog.findViewById(R.id.zoominfotextpart);
			// Tapping the info area closes the panel.
			relativeLayout.setClickable(true);
			relativeLayout.setOnClickListener(new View.OnClickListener() {
				
			    @Override
				public void onClick(View v) {
					cancel();
					StatProxy.onClick(v);
				}
			});
		}
	}
	
	/**
	 * 更新字体。
	 * 点击选择字体后，需要更新字体显示。
	 */
	public void updateFontText(Activity activity)
	{
	    
	    // Rebuilds the label from the saved font name once a font has been chosen.
	    StringBuffer sb = new StringBuffer();
        sb.append("当前字体：").append(ThemeConfig.getFontName(activity.getApplicationContext()));
        
	    fontText.setText(sb.toString());
	}

	/**
	 * Side effect: saves the new size unless it would fall below the minimum. State 1 depends on
	 * float equality, so a size that is not a whole number of steps above the minimum never gives
	 * 1. E.g. 19 with step 2 and minimum 16 goes to 17, and the next call returns 2.
	 */
	public int zoomInState(float currentZoom) {
		int status = indexOne;
			if(shrinkSize(currentZoom)> ThemeConfig.getMinFontSize(getContext())){
				status = indexZero;
				ThemeConfig.setFontSize(getContext(), shrinkSize(currentZoom));
			}else if(shrinkSize(currentZoom)==ThemeConfig.getMinFontSize(getContext())){
				status = indexOne;
				ThemeConfig.setFontSize(getContext(), shrinkSize(currentZoom));
			}else{
				status = indexTwo;
			}
		return status;
	}

	/**
	 * Works like zoomInState but upward against the maximum; it returns 2 without saving if the
	 * step would pass the maximum.
	 */
	public int zoomOutState(float currentZoom) {
		int status = indexZero;
			if(enlargeSize(currentZoom)< ThemeConfig.getMaxFontSize(getContext())){
				status = indexZero;
				ThemeConfig.setFontSize(getContext(), enlargeSize(currentZoom));
			}else if(enlargeSize(currentZoom)==ThemeConfig.getMaxFontSize(getContext())){
				status = indexOne;
				ThemeConfig.setFontSize(getContext(), enlargeSize(currentZoom));
			}else{
				status = indexTwo;
			}
		return status;
	}


	/**
	 * Plain arithmetic: subtracts one step with no bound check.
	 */
	public float shrinkSize(float currentZoom){
		float nowFloat = currentZoom;
		nowFloat -= zoomStepSize;
		return nowFloat;
	}
	
	public float enlargeSize(float currentZoom){
		float nowFloat = currentZoom;
		nowFloat += zoomStepSize;
		return nowFloat;
	}
	
	public void setZoomListener(ZoomListener listener) {
		zoomListener = listener;
	}
	
	public ZoomListener getZoomListener() {
		return zoomListener;
	}

	
	public interface ZoomListener {
		public void onZoom(float zoom);
		public void onFontClick();
		public void onLineSpaceChange(int linespace);
	}

	
	/**
	 * Disables a button only when the stored size, cut to an int, already sits at or past a limit.
	 * The label refresh is queued and the night mask applied before the base show.
	 */
	public void show() {
		int currentZoom = (int)ThemeConfig.getFontSize(getContext());
		refreshFontText();
		if (currentZoom <= ThemeConfig.getMinFontSize(getContext())) {
			zoomInButton.setEnabled(false);
		} else if (currentZoom >= ThemeConfig.getMaxFontSize(getContext())) {
			zoomOutButton.setEnabled(false);
		}
		reserved();
		getNightModeUtil().applyNightMask(R.id.zoom_panel);
		super.show();
	}
	
	private void reserved(){};
	
	/**
	 * 发消息推动更新字号显示
	 */
	private final void refreshFontText()
	{
		// Posts the refresh instead of setting the text directly, so the label reads the size when
		// the message is handled.
		handler.sendEmptyMessage(ZOOM_INFO_TEXT);
	}
}
