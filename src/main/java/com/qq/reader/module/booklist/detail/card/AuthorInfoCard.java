/*
 * Shows a book list creator's avatar, nickname, VIP level, honor icon and a follow button, and
 * opens a user or author page when the avatar or name is tapped. parseData copies the
 * "creatorInfo" values into the page's BookList through its setters. attachView, the click
 * handlers and updateFocusButton then read them back through the matching getters, so each getter
 * here returns a creator value, whatever its name. A follow tap goes through FollowManager; its
 * callback redraws the button and calls doReSave, and reSaveDataBuild writes the follow state back
 * as "focusedCreator".
 */
package com.qq.reader.module.booklist.detail.card;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.booklist.common.BookList;
import com.qq.reader.module.booklist.detail.page.BookListDetailPage;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.usercenter.manager.FollowManager;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.widget.UserCircleImageView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthorInfoCard extends BaseCard {
    /**
     * Same BookList object that BookListDetailCard fills, taken from the page, so values stored
     * here are visible to that card too.
     */
    private BookListDetailPage page;
    private BookList bookList;
    private String kols;

    public AuthorInfoCard(BaseNativePage bindPage, String cardId) {
        super(bindPage, cardId);
        // The cast throws ClassCastException if this card is bound to any page other than a
        // BookListDetailPage.
        this.page = (BookListDetailPage) bindPage;
        bookList = this.page.bookList;
    }

    @Override
    public int getResLayoutId() {
        return R.layout.qr_booklist_author_info;
    }

    @Override
    protected boolean parseData(JSONObject jsonObject) {
        // Null JSON or a missing "creatorInfo" object makes parsing return false before any
        // BookList field is touched.
        if (jsonObject != null) {
            JSONObject creatorInfo = jsonObject.optJSONObject("creatorInfo");
            if (creatorInfo == null) {
                return false;
            }
            String iconUrl = creatorInfo.optString("icon");
            String nickName = creatorInfo.optString("nickName");
            int vip = creatorInfo.optInt("vipLevel");
            int haveHonor = creatorInfo.optInt("haveHonor");
            int focusedCreator = jsonObject.optInt("focusedCreator");
            int manito = creatorInfo.optInt("isManito");
            // "isOwner" and "focusedCreator" are read from the outer object, not from creatorInfo.
            int ownerPublic = jsonObject.optInt("isOwner");
            long uin = creatorInfo.optLong("uin");
            // The author id is stored only when isManito is 1; for other creators getViewTime
            // keeps whatever the BookList held before.
            if (manito == 1) {
                long viewTime = creatorInfo.optLong("authorId");
                bookList.setViewTime(viewTime);
            }
            // Mapping used by the rest of the class: uin to updateTime, icon to shareUrl, nickName
            // to pageTitle, vipLevel to readCount, focusedCreator to likeCount, isManito to
            // collectCount, isOwner to shareCount, haveHonor to editLimit.
            bookList.setUpdateTime(uin);
            bookList.setShareUrl(iconUrl);
            bookList.setPageTitle(nickName);
            bookList.setReadCount(vip);
            bookList.setLikeCount(focusedCreator);
            bookList.setCollectCount(manito);
            bookList.setShareCount(ownerPublic);

            bookList.setEditLimit(haveHonor);

            if (creatorInfo != null) {
                kols = creatorInfo.optString("kols");
            }
        } else {
            return false;
        }
        return true;
    }

    @Override
    public void attachView() {
        UserCircleImageView authorIcon = (UserCircleImageView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.uicv_author_info);
        TextView authorName = (TextView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.tv_name_authorinfo);
        TextView vipLevel = (TextView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.tv_level_authorinfo);

        setImage(authorIcon, bookList.getShareUrl(), null);
        authorName.setText(bookList.getPageTitle());
        // A VIP level above zero shows as "VIP" plus the number, e.g. vipLevel 5 gives "VIP5";
        // zero or a missing key hides the label.
        if (bookList.getReadCount() > 0) {
            vipLevel.setVisibility(View.VISIBLE);
            vipLevel.setText("VIP" + bookList.getReadCount());
        } else {
            vipLevel.setVisibility(View.GONE);
        }

        LinearLayout focusBtnLayout = (LinearLayout) ViewHolderUtils.findCachedView(getCardRootView(), R.id.dofollow_ll);

        // When isOwner is 1 the follow button is hidden and updateFocusButton is not called;
        // otherwise the button is drawn for the current follow state.
        if (bookList.getShareCount() == 1) {
            focusBtnLayout.setVisibility(View.GONE);
        } else {
            focusBtnLayout.setVisibility(View.VISIBLE);
            updateFocusButton(bookList.getLikeCount());
        }

        focusBtnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // States 1 and 2 count as already followed, and 0 and 3 do not; creators with
                // isManito 0 use source type 1, authors use type 2, and both pass the uin as the
                // id.
                boolean isFocus = bookList.getLikeCount() == 1 || bookList.getLikeCount() == 2;
                int sourceType = bookList.getCollectCount() == 0 ? 1 : 2;
                long qidOrUin = bookList.getUpdateTime();

                FollowManager.getInstance().followOrLogin(getEvnetListener().getFromActivity(),
                        sourceType,
                        qidOrUin + "",
                        "",
                        isFocus,
                        3, new FollowManager.FollowCallback() {
                            // The requestId is taken as the new follow state and stored as
                            // likeCount by updateFocusButton before doReSave, so the saved JSON
                            // carries the new state.
                            @Override
                            public void onFollowResult(int requestId) {
                                //更新状态
                                updateFocusButton(requestId);
                                try {
                                    doReSave();
                                } catch (JSONException e) {
                                    // A JSON failure while re-saving is only printed; the button
                                    // keeps the new state.
                                    e.printStackTrace();
                                }
                            }
                        });
                Map<String,String> data = new HashMap<>();
                data.put("type",String.valueOf(bookList.getLikeCount()));
                RDM.stat("event_D266",data,getEvnetListener().getFromActivity());
                statItemClick("关注", "", "", -1);
                StatProxy.onClick(v);
            }
        });

        authorIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Non-authors open the personal page keyed by uin, with their avatar and nickname;
                // authors open the native author page keyed by the authorId held in viewTime.
                if (bookList.getCollectCount() == 0) {
                    //不是作家,跳转到个人页
                    JumpUtil.jumpToUserPage(getEvnetListener().getFromActivity(),
                            false,
                            String.valueOf(bookList.getUpdateTime()),
                            bookList.getShareUrl(),
                            bookList.getPageTitle());
                    statItemClick("jump", "user_id", String.valueOf(bookList.getUpdateTime()), -1);
                } else {
                    try {

                        // Example: authorId 42, nickname "abc" and icon url u give
                        // "...mainpage?authorId=42&realname=abc&iconUrl=u".
                        String jumptoUrl = String.format(
                                "uniteqqgreader://nativepage/authors/mainpage?authorId=%s&realname=%s&iconUrl=%s",
                                bookList.getViewTime(), bookList.getPageTitle(), bookList.getShareUrl());

                        URLCenter.excuteURL(getEvnetListener().getFromActivity(), jumptoUrl);
                        statItemClick("jump", "user_id", bookList.getViewTime() + "", -1);
                    } catch (Exception e) {
                        // A failure while building or opening the URL is printed, and the stat
                        // calls below still run.
                        e.printStackTrace();
                    }
                }

                RDM.stat("event_D265", null, getEvnetListener().getFromActivity());
                StatProxy.onClick(v);
            }
        });

        // Same routing and stats as the avatar tap.
        authorName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bookList.getCollectCount() == 0) {
                    //不是作家,跳转到个人页
                    JumpUtil.jumpToUserPage(getEvnetListener().getFromActivity(),
                            false,
                            String.valueOf(bookList.getUpdateTime()),
                            bookList.getShareUrl(),
                            bookList.getPageTitle());
                    statItemClick("jump", "user_id", String.valueOf(bookList.getUpdateTime()), -1);
                } else {
                    try {

                        String jumptoUrl = String.format(
                                "uniteqqgreader://nativepage/authors/mainpage?authorId=%s&realname=%s&iconUrl=%s",
                                bookList.getViewTime(), bookList.getPageTitle(), bookList.getShareUrl());

                        URLCenter.excuteURL(getEvnetListener().getFromActivity(), jumptoUrl);
                        statItemClick("jump", "user_id", bookList.getViewTime() + "", -1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                RDM.stat("event_D265", null, getEvnetListener().getFromActivity());
                StatProxy.onClick(v);
            }
        });

        ImageView honorIv = (ImageView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.iv_honor);
        // The honor icon shows only when haveHonor is exactly 1.
        honorIv.setVisibility(bookList.getEditLimit() == 1 ? View.VISIBLE : View.GONE);
    }

    /**
     * Stores the state as likeCount first, so later taps and reSaveDataBuild see it. 0 gives a
     * blue "follow" button, 1 gives "followed", 2 gives "followed" with the mutual icon, and 3
     * hides the button; any other value changes likeCount only and leaves the views as they were.
     */
    private void updateFocusButton(int likeCount) {
        bookList.setLikeCount(likeCount);
        TextView follow_tv = (TextView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.dofollow_tv);
        ImageView img_follow = (ImageView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.img_focus);
        LinearLayout ll_follow = (LinearLayout) ViewHolderUtils.findCachedView(getCardRootView(), R.id.dofollow_ll);
        int status = bookList.getLikeCount();
        if (status == 0) {
            ll_follow.setBackgroundResource(R.drawable.selector_round_blue_button);
            follow_tv.setText(R.string.follow);
            img_follow.setVisibility(View.GONE);

            // The layout is shown again here because an earlier state 3 may have hidden it.
            ll_follow.setVisibility(View.VISIBLE);
        } else if (status == 1) {
            ll_follow.setBackgroundResource(R.drawable.round_corner_rect_2dp_c801);
            follow_tv.setText(R.string.followed);
            img_follow.setVisibility(View.GONE);

            ll_follow.setVisibility(View.VISIBLE);
        } else if (status == 2) {
            //相互关注
            ll_follow.setBackgroundResource(R.drawable.round_corner_rect_2dp_c801);
            follow_tv.setText(R.string.followed);
            img_follow.setVisibility(View.VISIBLE);
            img_follow.setImageResource(R.drawable.mutual_followed);

            ll_follow.setVisibility(View.VISIBLE);
        } else if (status == 3) {
            ll_follow.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean reSaveDataBuild(JSONObject jsonObject) throws JSONException {
        if (jsonObject != null) {
            // Writes the current state under "focusedCreator", the key parseData reads, so a
            // rebuild from this JSON keeps it. Null input writes nothing but still returns true.
            jsonObject.putOpt("focusedCreator", bookList.getLikeCount());
        }
        return true;
    }
}
