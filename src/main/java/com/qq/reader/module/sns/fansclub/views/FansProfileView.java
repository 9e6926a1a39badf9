/*
 * Renders one user item: a circular avatar with border, an optional mask and corner tag, the
 * nickname and an optional value line. bind reads a ProfileData and falls back to defaults when a
 * field is zero. It returns false when the card, its event listener, the data or the user is
 * missing, which FansProfileArrowView uses to hide the slot. Clicks on the avatar or the name open
 * the author page or the user home page, then notify the given ProfileClickListener.
 */
package com.qq.reader.module.sns.fansclub.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptionsProvider;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.item.UserNode;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.statistics.hook.view.HookLinearLayout;
import com.qq.reader.widget.UserCircleImageView;

import java.util.HashMap;

/**
 * 书粉－用户头像item
 */

public class FansProfileView extends HookLinearLayout {

    private UserCircleImageView avatar;
    private ImageView avatarMask;//遮罩
    private ImageView avatarTag;//头像右下角标签
    private TextView nameText;
    private TextView valueText;

    public FansProfileView(Context context) {
        this(context, null);
    }

    public FansProfileView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FansProfileView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context){
        inflate(context, R.layout.fansclub_profile_item_view, this);
    }

    @Override
    protected void onFinishInflate() {
        // Looks up every child used by bind; bind must not run before this.
        super.onFinishInflate();
        avatar = (UserCircleImageView) findViewById(R.id.avatar_img);
        avatarMask = (ImageView) findViewById(R.id.avatar_mask);
        avatarTag = (ImageView) findViewById(R.id.avatar_tag);
        nameText = (TextView) findViewById(R.id.name);
        valueText = (TextView) findViewById(R.id.value);
    }

    /**
     * 绑定数据
     */
    public boolean bind(final BaseCard card, final ProfileData data, final ProfileClickListener listener){
        // Nothing is changed when this returns false, so a reused view keeps its previous content.
        if(card == null || card.getEvnetListener() == null || data == null || data.user == null){
            return false;
        }
        Context context = card.getEvnetListener().getFromActivity();
        if(context == null){
            context = getContext();
        }

        // Zero means the default, so a width of 0 falls back to 0.5 dp and a colour of 0 falls
        // back to the resource colour. An explicit zero width or a transparent border therefore
        // can't be requested.
        if(data.borderWidth != 0){
            this.avatar.setBorderWidth(data.borderWidth);
        }else {
            this.avatar.setBorderWidth(DisplayUtils.dip2px(0.5f));
        }
        if(data.borderColor != 0){
            this.avatar.setBorderColor(data.borderColor);
        }else {
            this.avatar.setBorderColor(ReaderApplication.getApplicationImp().getResources().getColor(R.color.avatar_circle_mask_color));
        }

        // An empty nickname leaves whatever text the name view already had.
        if(!TextUtils.isEmpty(data.user.nickName)){
            nameText.setText(data.user.nickName);
        }
        if(!TextUtils.isEmpty(data.value)){
            valueText.setVisibility(VISIBLE);
            valueText.setText(data.value);
        }else {
            valueText.setVisibility(GONE);
        }

        // A resource id of 0 hides the mask, and the corner tag below follows the same rule.
        if(data.maskRes != 0){
            avatarMask.setVisibility(VISIBLE);
            avatarMask.setImageResource(data.maskRes);
        }else {
            avatarMask.setVisibility(GONE);
        }

        if(data.tagRes != 0){
            avatarTag.setVisibility(VISIBLE);
            avatarTag.setImageResource(data.tagRes);
        }else {
            avatarTag.setVisibility(GONE);
        }

        ImageLoader.getInstance(context).displayImage(data.user.iconUrl, this.avatar,
                ImageOptionsProvider.getInstance().getDefaultAvatarOptions());

        // One listener is shared by the avatar and the name. Navigation runs before the callback,
        // and the root view gets no click handler here.
        OnClickListener clickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                openProfile(card, data.user);
                if(listener != null){
                    listener.onActionClick();
                }
                StatProxy.onClick(v);
            }
        };
        this.avatar.setOnClickListener(clickListener);
        nameText.setOnClickListener(clickListener);
        return true;
    }

    /**
     * A user with a positive authorType and a non-empty authorId opens the author page and logs
     * origin 6. Any other user opens the home page by uid and logs origin 3. Both take the
     * activity from the card's event listener.
     */
    private void openProfile(BaseCard card, UserNode bean) {
        if(card != null && bean != null){
            if(bean.authorType > 0 && !TextUtils.isEmpty(bean.authorId)){
                HashMap<String,String> map = new HashMap<>();
                map.put("origin", "6");
                RDM.stat("event_D139", map, ReaderApplication.getApplicationImp());
                JumpUtil.openAuthorPage(card.getEvnetListener().getFromActivity(), bean.authorId,
                        bean.nickName, bean.iconUrl, null);
            }else {
                HashMap<String,String> map = new HashMap<>();
                map.put("origin", "3");
                RDM.stat("event_C286", map, ReaderApplication.getApplicationImp());
                JumpUtil.goUserHomePage(card.getEvnetListener().getFromActivity(), bean.uid,
                        bean.nickName, bean.iconUrl, null);
            }
        }
    }

    /**
     * Invoked after the profile page has been opened from a click on the avatar or the name.
     */
    public interface ProfileClickListener{
        void onActionClick();
    }

    /**
     * A zero in borderColor or borderWidth means the default, and a zero maskRes or tagRes hides
     * that image; user must be set for bind to succeed.
     */
    public static class ProfileData{
        public UserNode user;
        public String value;
        public int borderColor;//头像边框颜色
        public int borderWidth;//头像边框宽度
        public int maskRes;//遮罩资源
        public int tagRes;//头像tag资源
    }
}
