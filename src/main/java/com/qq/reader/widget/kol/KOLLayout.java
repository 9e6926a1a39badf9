/*
 * Shows up to three icons for entries parsed from a JSON array, and opens a popup listing the
 * matching items when tapped; the view stays hidden until data parses. setData fills the shared
 * ids array, then refreshes either the row of fixed icons or the packed overlay icons, depending
 * on the mode read from the XML attributes. A tap calls showPopupWindow. It builds the popup on
 * first use, shows only the items whose slot is set, and places the popup above or below this view
 * depending on which half of the screen the view is in. Tapping a popup item dismisses the popup
 * and opens a help page chosen by the item's index.
 */
package com.qq.reader.widget.kol;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.liveshow.utils.DensityUtil;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.statistics.hook.view.HookRelativeLayout;
import com.qq.reader.view.mask.MaskUtils;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class KOLLayout extends HookRelativeLayout {
    private Context context;
    private LinearLayout container;
    private ImageView kolIcon1;
    private ImageView kolIcon2;
    private ImageView kolIcon3;
    private RelativeLayout popupItem1;
    private RelativeLayout popupItem2;
    private RelativeLayout popupItem3;
    private ImageView arrowUp;
    private ImageView arrowDown;
    private boolean showPopup;
    private boolean overlayMode;

    private RelativeLayout overlayContainer;
    private ImageView overlayIcon1;
    private ImageView overlayIcon2;
    private ImageView overlayIcon3;
    private ImageView dividerView;

    /**
     * Slot i holds i+1 when entry i+1 is present and 0 otherwise; both icon refreshers, the popup
     * items and the divider read it.
     */
    private int[] ids = new int[3];
    private View popupView;
    /**
     * Shared buffer for getLocationOnScreen; each reader refills it before use, so no value
     * carries over between calls.
     */
    private int[] location = new int[2];
    int count = 0;
    private ImageView[] iconViews = new ImageView[3];
    private KolPopupWindow popup = null;
    private RelativeLayout[] popupItems = new RelativeLayout[3];
    /**
     * Placeholder until createPopup replaces it with the screen width minus 10dp on each side;
     * getArrowLeftMargin relies on that replaced value matching the popup's real width.
     */
    private int popupWidth = 340;

    /**
     * Both values are in dp and go through dip2px before any pixel math.
     */
    private int arrowWidth = 22; // 规定箭头图片的宽高
    private int arrowHeight = 17;

    /**
     * Last origin passed to setData, reported with the overlay click statistic.
     */
    int origin;

    private Activity activity;

    public KOLLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.KOLLayout);
        // Attributes are read by position in the KOLLayout styleable: the first selects overlay
        // mode, the second enables the popup and defaults to true.
        overlayMode = ta.getBoolean(0, false);
        showPopup = ta.getBoolean(1, true);
        ta.recycle();
        initViews();
    }

    private void initViews() {
        // Hidden until setData parses its input successfully.
        setVisibility(GONE);
        // Only one layout is inflated, so the views of the other mode stay null; setData branches
        // on the same flag so it touches only the views that exist.
        if (!overlayMode) {
            LayoutInflater.from(context).inflate(R.layout.layout_kol, this);
            container = (LinearLayout) findViewById(R.id.ll_kol);
            kolIcon1 = (ImageView) findViewById(R.id.iv_kol1);
            kolIcon2 = (ImageView) findViewById(R.id.iv_kol2);
            kolIcon3 = (ImageView) findViewById(R.id.iv_kol3);

            iconViews[0] = kolIcon1;
            iconViews[1] = kolIcon2;
            iconViews[2] = kolIcon3;
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPopupWindow();
                    StatProxy.onClick(v);
                }
            });
        } else if (overlayMode) {
            LayoutInflater.from(context).inflate(R.layout.layout_kol_overlay, this);
            overlayContainer = (RelativeLayout) findViewById(R.id.rl_kol_overlay);
            overlayIcon1 = (ImageView) findViewById(R.id.iv_kol1_overlay);
            overlayIcon2 = (ImageView) findViewById(R.id.iv_kol2_overlay);
            overlayIcon3 = (ImageView) findViewById(R.id.iv_kol3_overlay);
            overlayContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Overlay clicks also log a statistic carrying the origin before opening the
                    // popup.
                    Map<String, String> dt = new HashMap<String, String>();
                    dt.put("origin", Integer.toString(origin));
                    RDM.stat("event_Z298", dt, ReaderApplication.getApplicationImp());
                    showPopupWindow();
                    StatProxy.onClick(v);
                }
            });
        }

    }

    public void setData(String liveInfo, int origin) {
        this.origin = origin;
        // Clearing every slot first keeps entries from an earlier call from lingering when the new
        // array lists fewer ids.
        for (int i = 0; i < ids.length; i++) {
            ids[i] = 0;
        }
        try {
            JSONArray array = new JSONArray(liveInfo);
            count = array.length();

            // Each id must be 1 to 3, since it indexes ids[id - 1]; for example,
            // [{"id":1},{"id":3}] gives ids {1, 0, 3}.
            for (int i = 0; i < count; i++) {
                int id = array.getJSONObject(i).getInt("id");
                ids[id - 1] = id;
            }
            if (!overlayMode) {
                updateIconVisibility();
            } else {
                updateOverlayIcons();
            }
            setVisibility(VISIBLE);
            invalidate();
        } catch (JSONException e) {
            setVisibility(GONE);
            e.printStackTrace();
        }

    }

    private void updateIconVisibility() {
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] == 0) {
                iconViews[i].setVisibility(GONE);
            } else {
                iconViews[i].setVisibility(VISIBLE);
            }
        }
    }

    /**
     * Packs present entries to the left: the first present drawable goes into overlayIcon1, the
     * next into overlayIcon2. For example, ids {0, 2, 3} shows bookreview then booklist and hides
     * overlayIcon3. When no slot is set, all three icons are hidden.
     */
    private void updateOverlayIcons() {
        if (ids[0] != 0 && ids[1] == 0 && ids[2] == 0) {
            overlayIcon1.setVisibility(VISIBLE);
            overlayIcon2.setVisibility(GONE);
            overlayIcon3.setVisibility(GONE);
            overlayIcon1.setImageResource(R.drawable.kol1_community);
        } else if (ids[0] == 0 && ids[1] != 0 && ids[2] == 0) {
            overlayIcon1.setVisibility(VISIBLE);
            overlayIcon2.setVisibility(GONE);
            overlayIcon3.setVisibility(GONE);
            overlayIcon1.setImageResource(R.drawable.kol2_bookreview);
        } else if (ids[0] == 0 && ids[1] == 0 && ids[2] != 0) {
            overlayIcon1.setVisibility(VISIBLE);
            overlayIcon2.setVisibility(GONE);
            overlayIcon3.setVisibility(GONE);
            overlayIcon1.setImageResource(R.drawable.kol3_booklist);
        } else if (ids[0] != 0 && ids[1] != 0 && ids[2] == 0) {
            overlayIcon1.setVisibility(VISIBLE);
            overlayIcon2.setVisibility(VISIBLE);
            overlayIcon3.setVisibility(GONE);
            overlayIcon1.setImageResource(R.drawable.kol1_community);
            overlayIcon2.setImageResource(R.drawable.kol2_bookreview);
        } else if (ids[0] != 0 && ids[1] == 0 && ids[2] != 0) {
            overlayIcon1.setVisibility(VISIBLE);
            overlayIcon2.setVisibility(VISIBLE);
            overlayIcon3.setVisibility(GONE);
            overlayIcon1.setImageResource(R.drawable.kol1_community);
            overlayIcon2.setImageResource(R.drawable.kol3_booklist);
        } else if (ids[0] == 0 && ids[1] != 0 && ids[2] != 0) {
            overlayIcon1.setVisibility(VISIBLE);
            overlayIcon2.setVisibility(VISIBLE);
            overlayIcon3.setVisibility(GONE);
            overlayIcon1.setImageResource(R.drawable.kol2_bookreview);
            overlayIcon2.setImageResource(R.drawable.kol3_booklist);
        } else if (ids[0] != 0 && ids[1] != 0 && ids[2] != 0) {
            overlayIcon1.setVisibility(VISIBLE);
            overlayIcon2.setVisibility(VISIBLE);
            overlayIcon3.setVisibility(VISIBLE);
            overlayIcon1.setImageResource(R.drawable.kol1_community);
            overlayIcon2.setImageResource(R.drawable.kol2_bookreview);
            overlayIcon3.setImageResource(R.drawable.kol3_booklist);
        } else {
            overlayIcon1.setVisibility(GONE);
            overlayIcon2.setVisibility(GONE);
            overlayIcon3.setVisibility(GONE);
        }
    }

    private void showPopupWindow() {
        if (showPopup) {
            // The popup items, arrows and divider exist only after createPopup, so this call must
            // come before they are used below.
            if (popup == null) {
                createPopup();
            }
            for (int i = 0; i < ids.length; i++) {
                if (ids[i] == 0) {
                    popupItems[i].setVisibility(GONE);
                } else {
                    popupItems[i].setVisibility(VISIBLE);
                }
                final int index = i;
                // Listeners are set again on every show; index fixes the slot so each item opens
                // its own help page.
                popupItems[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // isShown tests this layout's visibility, not the popup's.
                        if (popup != null && isShown()) {
                            popup.dismiss();
                        }
                        openHelpCenter(index);
                        RDM.stat("event_Z300", null, ReaderApplication.getApplicationImp());
                        StatProxy.onClick(v);
                    }
                });
            }
            // The divider is hidden only when entry 1 is the sole entry present.
            if (ids[0] != 0 && ids[1] == 0 && ids[2] == 0) {
                dividerView.setVisibility(GONE);
            } else {
                dividerView.setVisibility(VISIBLE);
            }

            // In the upper half, the popup is placed from the top edge with the up arrow;
            // otherwise it is placed from the bottom edge with the down arrow.
            if (isInUpperHalf()) {
                arrowUp.setVisibility(View.VISIBLE);
                MaskUtils.applyNightFilter(arrowUp);
                arrowDown.setVisibility(View.GONE);
                int arrowMarginLeft = getArrowLeftMargin();
                // The margin is measured from the popup's left edge, so it centres the arrow under
                // this view's horizontal midpoint.
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) arrowUp.getLayoutParams();
                params.leftMargin = arrowMarginLeft;
                arrowUp.setLayoutParams(params);
                int yOffset = getPopupOffsetYUp();
                popup.showAtLocation(this, Gravity.TOP | Gravity.CENTER, 0, yOffset);
                RDM.stat("event_Z299", null, ReaderApplication.getApplicationImp());
            } else {
                arrowUp.setVisibility(View.GONE);
                arrowDown.setVisibility(View.VISIBLE);
                MaskUtils.applyNightFilter(arrowDown);
                int arrowMarginLeft = getArrowLeftMargin();
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) arrowDown.getLayoutParams();
                params.leftMargin = arrowMarginLeft;
                arrowDown.setLayoutParams(params);
                int yOffset = getPopupOffsetYDown();
                // With BOTTOM gravity, the y offset counts upward from the bottom of the screen.
                popup.showAtLocation(this, Gravity.BOTTOM | Gravity.CENTER, 0, yOffset);
                RDM.stat("event_Z299", null, ReaderApplication.getApplicationImp());
            }
        }

    }

    private void createPopup() {
        // Inflated without a parent; the PopupWindow hosts this view once built.
        popupView = LayoutInflater.from(context).inflate(R.layout.popupwindow_kol, null);
        popupItem1 = (RelativeLayout) popupView.findViewById(R.id.rl_kol1_popupwindow);
        popupItem2 = (RelativeLayout) popupView.findViewById(R.id.rl_kol2_popupwindow);
        popupItem3 = (RelativeLayout) popupView.findViewById(R.id.rl_kol3_popupwindow);
        arrowDown = (ImageView) popupView.findViewById(R.id.iv_arrow_down);
        arrowUp = (ImageView) popupView.findViewById(R.id.iv_arrow_up);
        dividerView = (ImageView) popupView.findViewById(R.id.divider_kol);
        LinearLayout layout = (LinearLayout) popupView.findViewById(R.id.ll_kol_popupwindow);
        MaskUtils.addMaskToView(context, layout, R.id.ll_kol_popupwindow, R.drawable.bg_kol_rectangle);
        popupItems[0] = popupItem1;
        popupItems[1] = popupItem2;
        popupItems[2] = popupItem3;

        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Example: if widthPixels is 1080 and dip2px(10) returns 30, popupWidth becomes 1080 - 60
        // = 1020.
        popupWidth = dm.widthPixels - DensityUtil.dip2px(context, 10.0F) * 2;

        // WRAP_CONTENT is nonzero, so the builder takes the explicit width branch with a wrapped
        // height.
        popup = new KolPopupWindow.Builder(context).setSize(popupWidth, ViewGroup.LayoutParams.WRAP_CONTENT).setContentView(popupView).build();

    }

    private boolean isInUpperHalf() {
        // Compares the view's top y against half the display height; with heightPixels 1920, a top
        // at 960 still counts as upper.
        getLocationOnScreen(location);
        DisplayMetrics outMetrics = getResources().getDisplayMetrics();
        return location[1] <= outMetrics.heightPixels / 2;
    }

    /**
     * Index 0 maps to qid 1333 and index 1 to 1334. Any other index leaves qid null, so the
     * isEmpty check skips navigation. Navigation also needs a non-null activity.
     */
    private void openHelpCenter(int index) {
        String qid = null;
        switch (index) {
            case 0:
                qid = "1333";
                break;
            case 1:
                qid = "1334";
                break;
            default:
                break;
        }
        String helpCenterURL = "uniteqqgreader://nativepage/client/helpcenterdetail?qid=" + qid;
        try {
            if (activity != null && !TextUtils.isEmpty(qid)) {
                URLCenter.excuteURL(activity, helpCenterURL, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private int getArrowLeftMargin() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int popupMarginLeft = (dm.widthPixels - popupWidth) / 2;

        getLocationOnScreen(location);
        // Example: popupMarginLeft 30, view left 500, width 100, dip2px(22) = 66 gives 500 - 30 +
        // 50 - 33 = 487.
        int arrowMarginLeft = location[0] - popupMarginLeft + getMeasuredWidth() / 2
                - DensityUtil.dip2px(context, arrowWidth) / 2;
        return arrowMarginLeft;
    }

    private int getPopupOffsetYUp() {
        getLocationOnScreen(location);
        // Example: view top 400, dip2px(17) = 51 and dip2px(3) = 9 give 400 + 25 + 9 = 434 from
        // the top of the screen.
        int yoffset = location[1] + DensityUtil.dip2px(context, arrowHeight) / 2 + DensityUtil.dip2px(context, 3.0F);
        return yoffset;
    }

    private int getPopupOffsetYDown() {
        // Stays 0 when no activity is set, and the method then returns -location[1].
        int deviceHeight = 0;
        if (activity != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                DisplayMetrics displayMetrics = new DisplayMetrics();
                // getRealMetrics reports the full physical display height, including system bars.
                activity.getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
                deviceHeight = displayMetrics.heightPixels;
            } else {
                Display display = activity.getWindowManager().getDefaultDisplay();
                DisplayMetrics displayMetrics = new DisplayMetrics();

                try {
                    // Below API 17 the method is looked up by reflection; if that fails, the
                    // metrics stay zero and deviceHeight ends up 0.
                    Class<?> c = Class.forName("android.view.Display");
                    Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
                    method.invoke(display, displayMetrics);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                deviceHeight = displayMetrics.heightPixels;
            }
        }

        getLocationOnScreen(location);
        // The distance from the view's top to the screen bottom; with BOTTOM gravity this puts the
        // popup's bottom edge at the view's top. Example: 1920 - 1500 = 420.
        return deviceHeight - location[1];
    }

    /**
     * Replaces the activity taken from the constructor context. openHelpCenter and
     * getPopupOffsetYDown need it when the inflating context is not an Activity.
     */
    public void setFromActivity(Activity a) {
        this.activity = a;
    }
}
