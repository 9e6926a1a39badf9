/*
 * Lays out one row of privilege icons for a level from a medal group. The constructor stores the
 * group and at once inflates a four-slot or five-slot layout into this view. It binds each slot to
 * the matching medal and dims the icons when the group total is above the level. Icon taps go to a
 * listener that is set later through setOnItemClick.
 */
package com.qq.reader.module.usercenter.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import com.qq.reader.R;
import com.qq.reader.module.usercenter.model.MedalGroup;
import com.qq.reader.module.usercenter.model.MedalInfo;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.statistics.hook.view.HookLinearLayout;

import java.util.ArrayList;
import java.util.List;

public class PrivilegeBodyView extends HookLinearLayout
{
    /**
     * The group's medals in slot order; index i feeds slot i.
     */
    private List<MedalInfo> privilegeList;
    /**
     * Taken from group.total and compared with level to decide the dimming.
     */
    private int userGrade;
    private Activity activity;
    private int level;
    private ItemClickListener itemClickListener;

    private void setData(Activity activity, int level, MedalGroup group)
    {
        this.activity = activity;
        this.level = level;
        // group must not be null, because its fields are read directly.
        this.userGrade = group.total;
        this.privilegeList = group.medals;
        buildPrivilegeViews();
    }

    public PrivilegeBodyView(Activity activity, int level, MedalGroup group)
    {
        super(activity);
        setData(activity, level, group);
    }

    private void buildPrivilegeViews()
    {
        if (privilegeList != null)
        {
            PrivilegeItemView iv = null;
            List<PrivilegeItemView> viewList = new ArrayList<PrivilegeItemView>();
            viewList.clear();
            LayoutInflater inflater = null;
            // Exactly four medals use the four-slot layout. Five or more use the five-slot layout
            // and bind only the first five. Zero to three medals inflate nothing, so the row stays
            // empty.
            if (privilegeList.size() == 4)
            {
                inflater = LayoutInflater.from(activity);
                inflater.inflate(R.layout.user_grade_vp_adapter_four, this);
                PrivilegeItemView iv1 = ((PrivilegeItemView) findViewById(R.id.firstItem));
                PrivilegeItemView iv2 = ((PrivilegeItemView) findViewById(R.id.secondItem));
                PrivilegeItemView iv3 = ((PrivilegeItemView) findViewById(R.id.thirdItem));
                PrivilegeItemView iv4 = ((PrivilegeItemView) findViewById(R.id.fourthItem));
                // Icons are dimmed when the total is above the level: total 6 with level 3 gives
                // alpha 0.5, while total 3 with level 3 keeps full opacity.
                if (userGrade > level)
                {
                    iv1.getImageView().setAlpha(0.5f);
                    iv2.getImageView().setAlpha(0.5f);
                    iv3.getImageView().setAlpha(0.5f);
                    iv4.getImageView().setAlpha(0.5f);
                }
                viewList.add(iv1);
                viewList.add(iv2);
                viewList.add(iv3);
                viewList.add(iv4);
            } else if (privilegeList.size() >= 5)
            {
                inflater = LayoutInflater.from(activity);
                inflater.inflate(R.layout.user_grade_vp_adapter_five, this);
                PrivilegeItemView iv1 = ((PrivilegeItemView) findViewById(R.id.firstItem));
                PrivilegeItemView iv2 = ((PrivilegeItemView) findViewById(R.id.secondItem));
                PrivilegeItemView iv3 = ((PrivilegeItemView) findViewById(R.id.thirdItem));
                PrivilegeItemView iv4 = ((PrivilegeItemView) findViewById(R.id.fourthItem));
                PrivilegeItemView iv5 = ((PrivilegeItemView) findViewById(R.id.fiveItem));
                if (userGrade > level)
                {
                    iv1.getImageView().setAlpha(0.5f);
                    iv2.getImageView().setAlpha(0.5f);
                    iv3.getImageView().setAlpha(0.5f);
                    iv4.getImageView().setAlpha(0.5f);
                    iv5.getImageView().setAlpha(0.5f);
                }
                viewList.add(iv1);
                viewList.add(iv2);
                viewList.add(iv3);
                viewList.add(iv4);
                viewList.add(iv5);
            }

            // size is the slot count and is never above the medal count, so privilegeList.get(i)
            // stays in range.
            final int size = viewList.size();
            if (size > 0)
            {
                for (int i = 0; i < size; i++)
                {
                    final MedalInfo info = privilegeList.get(i);
                    iv = viewList.get(i);
                    if (iv != null)
                    {
                        iv.setUiData(info);
                        final View imageView = iv.getImageView();
                        if (imageView != null)
                        {
                            // index is a final copy of i because the anonymous listener can
                            // capture only final locals, so each listener reports its own slot.
                            final int index = i;
                            imageView.setOnClickListener(new View.OnClickListener()
                            {

                                @Override
                                public void onClick(View v)
                                {
                                    // The listener field is read when the tap happens. It can be
                                    // set after construction, but it must be set before any icon
                                    // is tapped.
                                    itemClickListener.onItemClick(PrivilegeBodyView.this, index, info);
                                    StatProxy.onClick(v);
                                }

                            });
                        }
                    }
                }
            }

        }
    }

    /**
     * Replaces the single listener that every icon in the row shares.
     */
    public void setOnItemClick(ItemClickListener itemClickListener)
    {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Callback that receives this row, the tapped slot index and that slot's medal.
     */
    public interface ItemClickListener
    {

        public void onItemClick(View view, int position, MedalInfo info);

    }

}
