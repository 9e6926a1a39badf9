/*
 * Binds up to four user profile slots from a list of ProfileData and hides the slots left unused.
 * Each slot is a FansProfileView looked up by a fixed id through ViewHolderUtils.
 */
package com.qq.reader.module.sns.fansclub.views;

import android.content.Context;
import android.util.AttributeSet;

import com.qq.reader.R;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.statistics.hook.view.HookLinearLayout;

import java.util.List;

/**
 * 书粉－前4个用户头像
 */

public class FansProfileArrowView extends HookLinearLayout {

    /**
     * The slot count is fixed at four, so list entries beyond the fourth are ignored.
     */
    private int[] profileIds = new int[]{R.id.profile1,R.id.profile2,R.id.profile3,R.id.profile4};

    public FansProfileArrowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public FansProfileArrowView(Context context) {
        this(context, null);
    }

    public FansProfileArrowView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initView(Context context){
        inflate(context, R.layout.fansclub_profile_arrow_layout, this);
    }

    /**
     * 绑定数据
     */
    public boolean bindProfiles(BaseCard card, List<FansProfileView.ProfileData> profileData, FansProfileView.ProfileClickListener listener){
        // A null card or a null or empty list returns false and leaves every slot as it was.
        if(card == null || profileData == null || profileData.size() == 0){
            return false;
        }
        int size = profileData.size();
        for(int i=0;i<profileIds.length;i++){
            FansProfileView profileView = ViewHolderUtils.findCachedView(this, profileIds[i]);
            // For example, with two profiles, slots 0 and 1 are bound and slots 2 and 3 go
            // INVISIBLE, so they keep their space. A slot whose bind fails is hidden the same way,
            // and the method still returns true.
            boolean show = i < size && profileView.bind(card, profileData.get(i), listener);
            profileView.setVisibility(show?VISIBLE:INVISIBLE);
        }
        return true;
    }
}
