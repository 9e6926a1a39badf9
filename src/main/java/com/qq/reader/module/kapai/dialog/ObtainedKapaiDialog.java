/*
 * Shows a dimmed, content-sized dialog that lists one or more obtained cards in a grid. A single
 * card gets a large detail item that opens the card's detail page. Two or more cards use two or
 * three columns of small items, and setButton can append a footer button by padding the list with
 * null entries. The adapter, the view-type rules and the spacing decoration all read that same
 * list and the hasFooter flag. Construction builds the views at once, so setTip works right away;
 * setButton changes the list without notifying the adapter, so it must be called before the dialog
 * is shown.
 */
package com.qq.reader.module.kapai.dialog;

import android.app.Activity;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.module.kapai.bean.KapaiDetailInfo;
import com.qq.reader.module.kapai.holder.KapaiDetailHolder;
import com.qq.reader.module.kapai.holder.KapaiItemHolder;
import com.qq.reader.module.kapai.view.KapaiItemView;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.view.BaseDialog;

import java.util.ArrayList;
import java.util.List;

public class ObtainedKapaiDialog extends BaseDialog implements View.OnClickListener{

    private RecyclerView recyclerView;
    private Activity activity;
    private TextView tipText;
    private ImageView closeButton;
    /**
     * Holds the cards in the given order. setButton appends null entries to it, and when hasFooter
     * is set, the last entry is the footer.
     */
    private List<KapaiDetailInfo> kapaiList = new ArrayList<>();
    private View.OnClickListener buttonListener;
    private String buttonText;
    private boolean hasFooter = false;

    /**
     * 适用于获得一张卡片的情况
     */
    public ObtainedKapaiDialog(Activity activity, KapaiDetailInfo detailInfo){
        this.activity = activity;
        if (detailInfo == null){
            throw new IllegalArgumentException("data should not be null.");
        }
        // A single card always leads to the large layout, unless setButton is called, which does
        // nothing for one card.
        kapaiList.add(detailInfo);
        init();
    }

    /**
     * 适用于获得多张卡片的情况
     */
    public ObtainedKapaiDialog(Activity activity, List<KapaiDetailInfo> kapaiList){
        this.activity = activity;
        if (kapaiList == null || kapaiList.size() < 1){
            throw new IllegalArgumentException("List should not be null and size should be at least 1.");
        }
        // Copies into this dialog's own list, so the padding that setButton adds never touches the
        // caller's list.
        this.kapaiList.addAll(kapaiList);
        init();
    }

    private void init(){
        // Setup is skipped if the inherited dialog already exists.
        if (mDialog != null){
            return;
        }
        initDialog(activity, null, R.layout.dialog_obtained_kapai, 0,
                true);
        setupWindow();
        initViews();
        // Runs after initViews because it needs the RecyclerView that initViews looks up.
        adjustHeight();
    }



    /**
     * Sizes the window to its content with no decor padding and a 0.7 dim behind it. If a
     * ClassCastException is thrown, it is logged and the remaining settings are not applied.
     */
    private void setupWindow(){
        try {
            mDialog.getWindow().getDecorView().setPadding(0, 0, 0, 0);
            android.view.WindowManager.LayoutParams wl = mDialog.getWindow().getAttributes();
            wl.width = android.view.WindowManager.LayoutParams.WRAP_CONTENT;
            wl.height = android.view.WindowManager.LayoutParams.WRAP_CONTENT;
            wl.horizontalMargin = 0;
            wl.verticalMargin = 0;
            wl.dimAmount=0.7f;
            mDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            mDialog.getWindow().setAttributes(wl);
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    private void adjustHeight() {
        // More than six cards, which is more than two full rows of three, fixes the grid height at
        // 239dp so the rest scroll. This count is taken before setButton adds any padding.
        if (kapaiList.size() > 6){
            ViewGroup.LayoutParams layoutParams = recyclerView.getLayoutParams();
            layoutParams.height = DisplayUtils.dip2px(239.0F);
            recyclerView.setLayoutParams(layoutParams);
        }
    }

    private void initViews(){
        tipText = (TextView) mDialog.findViewById(R.id.tv_tip);
        closeButton = (ImageView) mDialog.findViewById(R.id.close_btn);
        recyclerView = (RecyclerView)mDialog.findViewById(R.id.rl_obtained_kapai);
        // The span count is fixed here from the unpadded card count.
        recyclerView.setLayoutManager(new GridLayoutManager(activity, getSpanCount()));
        recyclerView.addItemDecoration(new GridSpaceDecoration());
        recyclerView.setAdapter(new ObtainedKapaiAdapter());

        closeButton.setOnClickListener(this);

        // One card hides the tip; a later setTip call with text shows it again.
        if (kapaiList.size() == 1){
            tipText.setVisibility(View.GONE);
        }
    }

    /**
     * One card gives one column, two give two, and three or more give three.
     */
    private int getSpanCount(){
        return kapaiList.size() > 2 ? 3 : kapaiList.size();
    }

    public void setTip(String tip){
        if (!TextUtils.isEmpty(tip)){
            tipText.setText(tip);
            tipText.setVisibility(View.VISIBLE);
        }else {
            tipText.setVisibility(View.GONE);
        }
    }

    /**
     * With one card, nothing is added and there is no footer. With two cards, a single null
     * becomes the footer. With more cards, the loop re-reads size%3 on every pass, so it pads up
     * to the next multiple of three before the footer is added. For example, 4 cards grow to 5,
     * then 6, then 7 with the footer; 5 cards grow to 6, then 7.
     */
    public void setButton(final String text, final View.OnClickListener listener){
        buttonText = text;
        buttonListener = listener;
        if (kapaiList.size() == 2){
            kapaiList.add(null);
            hasFooter = true;
        }else if (kapaiList.size() > 2){
            for (int i = 0;i < kapaiList.size()%3;i++) {
                kapaiList.add(null);
            }
            kapaiList.add(null);
            hasFooter = true;
        }
    }

    /**
     * bind receives null for padding and footer entries.
     */
    public abstract static class ObtainedViewHolder extends  RecyclerView.ViewHolder{

        public ObtainedViewHolder(View itemView) {
            super(itemView);
        }

        public abstract void bind(KapaiDetailInfo detailInfo);
    }

    private class ObtainedKapaiAdapter extends RecyclerView.Adapter{

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((ObtainedViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public int getItemCount() {
            return kapaiList.size();
        }

        @Override
        public int getItemViewType(int position) {
            if (kapaiList.size() == 1){
                return 1;
            }else {
                if (hasFooter && position == getItemCount()-1){
                    return 3;
                }else {
                    return  2;
                }
            }
        }

        public ObtainedViewHolder createHolder(ViewGroup parent, int viewType){
            ObtainedViewHolder viewHolder = null;
            switch (viewType){
                case 1:
                    viewHolder = new KapaiDetailHolder(LayoutInflater.from(activity).inflate(R.layout.rv_item_obtained_kapai_large, parent, false));
                    ((KapaiDetailHolder)viewHolder).setClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Type 1 is used only when the list holds exactly one entry, so index
                            // 0 is that card. The user id is read from the current login state at
                            // click time.
                            KapaiDetailInfo detailInfo = kapaiList.get(0);
                            JumpUtil.openKapaiDetail(getActivity(), LoginManager.getLoginState().getUserId(), detailInfo.getCardId(), 0, detailInfo.getSeriesCids(), null, null);
                            dismiss();
                            StatProxy.onClick(view);
                        }
                    });
                    break;
                case 2:
                    viewHolder = new KapaiItemHolder(new KapaiItemView(activity));
                    break;
                case 3:
                    viewHolder = new ButtonViewHolder(LayoutInflater.from(activity).inflate(R.layout.qr_dialog_layout_obtain_kapai_button, parent, false));
                    break;
                default:
                    break;
            }
            return viewHolder;
        }

        public void bindHolder(ObtainedViewHolder holder, int position){
            holder.bind(kapaiList.get(position));
        }

    }

    class ButtonViewHolder extends ObtainedViewHolder{
        TextView buttonView;

        public ButtonViewHolder(View itemView) {
            super(itemView);
            buttonView = (TextView) itemView.findViewById(R.id.tv_button);
        }

        @Override
        public void bind(KapaiDetailInfo detailInfo) {
            // The button text and listener are read at bind time, so the values from setButton
            // apply when the footer is bound.
            buttonView.setText(buttonText);
            buttonView.setOnClickListener(buttonListener);
        }
    }

    private class GridSpaceDecoration extends RecyclerView.ItemDecoration {

        private GridLayoutManager layoutManager;

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            if (parent.getLayoutManager() instanceof GridLayoutManager) {
                layoutManager = (GridLayoutManager) parent.getLayoutManager();
                int spanCount = layoutManager.getSpanCount();
                int columnIndex = parent.getChildAdapterPosition(view) + 1;
                int left = 0, right = 0, top = 0, bottom = 0;

                // One column centres the item by splitting the spare width evenly. For example, a
                // 300px parent and a 200px item give (300-200)/2 = 50px on each side. It uses the
                // item's layout-params width as it is set.
                if (spanCount == 1){
                    int width = view.getLayoutParams().width;
                    left = (parent.getMeasuredWidth() - width * spanCount) / (spanCount * 2);
                    right = left;
                    top = DisplayUtils.dip2px(4.0F);
                    bottom = DisplayUtils.dip2px(16.0F);
                }else if (spanCount == 2){
                    top = DisplayUtils.dip2px(12.0F);
                    // Only position 1 gets a 47dp left inset; every later position gets a 47dp
                    // right inset.
                    if (columnIndex == 1) {
                        //第一列
                        left = DisplayUtils.dip2px(47.0F);
                    } else {
                        right = DisplayUtils.dip2px(47.0F);
                    }
                    // The footer spans without side insets.
                    if (hasFooter && columnIndex == parent.getAdapter().getItemCount()){
                        left = 0;
                        right = 0;
                    }
                }else if (spanCount == 3){
                    top = DisplayUtils.dip2px(12.0F);
                    // A remainder of 1 gives 12dp on the left, 2 gives 5dp on the left, and 0
                    // gives 12dp on the right. For example, position 4 has remainder 1 and sits in
                    // the first column.
                    if (columnIndex%spanCount == 1){
                        left = DisplayUtils.dip2px(12.0F);
                    }else if (columnIndex%spanCount == 2){
                        //第二列
                        left = DisplayUtils.dip2px(5);
                    }else {
                        right = DisplayUtils.dip2px(12.0F);
                    }
                    if (hasFooter && columnIndex == parent.getAdapter().getItemCount()){
                        left = 0;
                        right = 0;
                    }
                }
                // The bottom inset is nonzero only in the one-column case.
                outRect.set(left,top,right,bottom);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.close_btn:
                RDM.stat("event_B427", null, ReaderApplication.getApplicationImp());
                dismiss();
                break;
        }
        StatProxy.onClick(v);
    }

    @Override
    public void show() {
        // The show event is recorded after the dialog is shown.
        super.show();
        RDM.stat("event_B426", null, ReaderApplication.getApplicationImp());
    }
}
