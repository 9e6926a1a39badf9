/*
 * Shows a titled strip of notices that scroll vertically in a loop, and opens the visible notice's
 * qurl on tap. parseData maps the whole JSON to a NoticeEntity. attachView binds the title and
 * icon, then passes the notices to a NoticeAdapter, reusing the one already on the pager when
 * there is one. While looping, the adapter reports a very large page count and maps each position
 * onto a small pool of prebuilt views by modulo. The tap handler applies the same modulo, which
 * ties the visible page back to its notice.
 */
package com.qq.reader.module.sns.bookcomment.card;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.RequestListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.emotion.EmotionParser;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptionsProvider;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.sns.bookcomment.entity.NoticeEntity;
import com.qq.reader.module.sns.bookcomment.entity.NoticeItem;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.view.AdvLoopVerticalViewPager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CommentSquareVerticalAdvCard extends BaseCard {
    private static final int CIRCLE_DELAYED_TIME = 2000;
    private NoticeEntity noticeEntity;

    public CommentSquareVerticalAdvCard(BaseNativePage bindPage, String why) {
        super(bindPage, why);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.localstore_card_comment_verticle_adv;
    }

    @Override
    protected boolean parseData(JSONObject object) throws Exception {
        Gson gson = new Gson();
        noticeEntity = gson.fromJson(object.toString(),
                new TypeToken<NoticeEntity>() {
                }.getType());
        // Returns true whatever the parse yields; attachView does nothing when noticeEntity is
        // null.
        return true;
    }

    @Override
    public void attachView() {
        if (noticeEntity != null) {
            TextView tvTitle = (TextView) com.qq.reader.common.utils.ViewHolderUtils.findCachedView(getCardRootView(), R.id.tv_vertical_adv_title);
            ImageView ivIcon = (ImageView) com.qq.reader.common.utils.ViewHolderUtils.findCachedView(getCardRootView(), R.id.iv_vertical_adv_icon);

            tvTitle.setText(noticeEntity.getTitle());
            ImageLoader.getInstance(getEvnetListener().getFromActivity()).displayImage(noticeEntity.getIconUrl(), ivIcon, ImageOptionsProvider.getInstance().getImageLoadingOptions());

            final AdvLoopVerticalViewPager viewPager = (AdvLoopVerticalViewPager) com.qq.reader.common.utils.ViewHolderUtils.findCachedView(getCardRootView(), R.id.vp_text_advs);
            viewPager.setIntervalTime(CIRCLE_DELAYED_TIME);
            // onPageSelected calls startLoop again after every page selection.
            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {

                    if (viewPager != null) {
                        viewPager.startLoop();
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            // An adapter left on the pager by an earlier attach is reused, together with its view
            // pool and invalidation count.
            NoticeAdapter noticeAdapter = (NoticeAdapter) viewPager.getAdapter();
            if (noticeAdapter == null) {
                noticeAdapter = new NoticeAdapter();
            }
            noticeAdapter.loopEnabled = true;
            // setNotices runs before setAdapter so the pool matches the notices before the pager
            // builds pages. notifyDataSetChanged then has getItemPosition mark each existing page
            // invalid, which lets destroyItem detach it.
            noticeAdapter.setNotices(noticeEntity.getNotices());
            viewPager.setAdapter(noticeAdapter);
            noticeAdapter.notifyDataSetChanged();
            // 50000 is the middle of the 100000 looping count, leaving room to move in both
            // directions. The first view shown is 50000 modulo the pool size: with 3 notices that
            // is view 2, so the strip opens on the third notice; with 2 notices the pool of 4
            // gives view 0.
            viewPager.setCurrentItem(50000);
            viewPager.startLoop();

            getCardRootView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    RDM.stat("event_Z181", null, ReaderApplication.getApplicationImp());
                    int noticeCount = noticeEntity.getNotices().size();
                    // 没有消息时不跳转
                    if (noticeCount > 0) {
                        // The page number maps back to a notice by modulo; for example, page 50003
                        // with 3 notices opens notice 2. This agrees with the adapter because the
                        // pool size is always a multiple of the notice count.
                        int realpagerIdx = viewPager.getCurrentItem() % noticeCount;
                        try {
                            URLCenter.excuteURL(getEvnetListener().getFromActivity(), noticeEntity.getNotices().get(realpagerIdx).getQurl());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // The click statistics run whether or not a notice was opened.
                    StatProxy.onClick(view);
                }
            });

            RDM.stat("event_Z180", null, ReaderApplication.getApplicationImp());
        }
    }

    /**
     * Keeps one prebuilt view per notice, or two per notice when there are exactly two. Pages
     * reuse these views, picked by position modulo the pool size.
     */
    private class NoticeAdapter extends PagerAdapter {

        /**
         * Counts pages that getItemPosition marked POSITION_NONE; destroyItem only detaches a view
         * while this count is positive, using up one per removal.
         */
        int invalidatedCount = 0;
        private ArrayList<View> views = new ArrayList<>();
        private List<NoticeItem> notices = new ArrayList<>();

        //loopEnabled表示轮播功能开关；例如：当listCount> 1时，打开轮播，只有一条消息时，不开启循环。
        public boolean loopEnabled = false;

        private ViewGroup getViewPager() {
            return (ViewGroup) com.qq.reader.common.utils.ViewHolderUtils.findCachedView(getCardRootView(), R.id.vp_text_advs);
        }

        protected int getItemLayoutId() {
            return R.layout.comment_vertical_single_notice_layout;
        }

        /**
         * Each view is inflated with the application context and sized to fill the pager.
         */
        private void inflateViews(int count) {
            for (int i = 0; i < count; i++) {
                View view = View.inflate(ReaderApplication.getApplicationImp().getApplicationContext(),
                        getItemLayoutId(), null);
                view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                views.add(view);
            }
        }

        /**
         * Drops views from the front of the pool; setNotices rebinds every remaining view
         * afterwards, so it doesn't matter which ones go.
         */
        private void removeViews(int count) {
            for (int i = 0; i < count; i++) {
                views.remove(0);
            }
        }

        /**
         * Sets the user avatar, falling back to a default head image when loading fails, and
         * renders the trimmed prefix and suffix text through EmotionParser. Nothing is bound when
         * either text view or the item is null.
         */
        private void bindItem(View view, NoticeItem itemData, int viewPosition) {
            if (view != null) {
                final ImageView headImg = (ImageView) view.findViewById(R.id.iv_user_header);
                TextView prefixContent = (TextView) view.findViewById(R.id.tv_prefix_content);
                TextView sufixContent = (TextView) view.findViewById(R.id.tv_suffix_content);

                if (prefixContent != null && sufixContent != null && itemData != null) {
                    final String prefixString = itemData.getPrefixContent();
                    final String sfString = itemData.getSuffixContent();

                    ImageLoader.getInstance(getEvnetListener().getFromActivity()).displayImage(itemData.getUserIconUrl(), headImg, ImageOptionsProvider.getInstance().getImageLoadingOptions()
                            , new RequestListener<String, GlideDrawable>() {
                                @Override// glide 异步回调
                                public boolean onException(Exception e, String model
                                                /*图片的地址*/, Target<GlideDrawable>
                                                        target/*图片封装类*/,
                                                boolean isFirstResource/*是否第一次请求*/) {
                                    headImg.setImageResource(R.drawable.detail_default_author_head);
                                    // Returning true tells Glide the failure is handled, so
                                    // Glide's own error handling doesn't replace the default head
                                    // image just set.
                                    return true;
                                }

                                @Override
                                public boolean onResourceReady(GlideDrawable resource
                                                /*图片封装类*/, String model/*图片的链接，可为空*/,
                                                Target<GlideDrawable> target/*图片封装类*/, boolean isFromMemoryCache, boolean isFirstResource) {
                                    // Returning false lets Glide place the loaded image into the
                                    // view as usual.
                                    return false;
                                }
                            });
                    prefixContent.setText(EmotionParser.parse(getEvnetListener().getFromActivity(), prefixString.trim(), prefixContent.getTextSize()));
                    sufixContent.setText(EmotionParser.parse(getEvnetListener().getFromActivity(), sfString.trim(), sufixContent.getTextSize()));

                }
            }
        }

        public void setNotices(List<NoticeItem> noticeDate) {
            this.notices.clear();
            this.notices.addAll(noticeDate);

            // Detaches every pooled view from the pager before the pool is resized and rebound;
            // instantiateItem adds them back.
            getViewPager().removeAllViews();
            //本质上是同步了views中内容，使其与Adapter中设置的数量相同
            syncViewCount();

            //给可用的view设置值
            for (int i = 0; notices != null && views != null && i < views.size(); i++) {
                // View i gets notice i mod n: with 2 notices, the four views hold notices 0, 1, 0,
                // 1.
                bindItem(views.get(i), notices.get(i % notices.size()), i);
            }
        }

        private void syncViewCount() {
            // Two notices need four views so the previous and next pages never share a view.
            int currentCount = notices.size() == 2 ? 4 : notices.size();
            // For example, going from 2 notices (4 views) to 3 notices removes one view, and going
            // on to 5 notices inflates two.
            int viewCount = views.size();

            if (currentCount > viewCount) {
                inflateViews(currentCount - viewCount);
            } else if (currentCount < viewCount) {
                removeViews(viewCount - currentCount);
            }
        }

        @Override
        public int getCount() {
            // Looping with more than one notice reports 100000 pages; otherwise it reports the
            // real count, so a single notice gives one fixed page.
            return loopEnabled && notices != null && notices.size() > 1 ? 100000 : notices.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            invalidatedCount++;
            // POSITION_NONE makes the pager destroy and rebuild every page on
            // notifyDataSetChanged, so it picks up the rebound views.
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

            // Outside an invalidation pass the view stays attached; instantiateItem moves a pooled
            // view to its new place when that view is needed again.
            if (invalidatedCount > 0) {
                invalidatedCount--;
                container.removeView((View) object);
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // After setNotices, views.size() is a multiple of the notice count n, so page p shows
            // a view bound to notice p % n.
            int realPosition = loopEnabled ? position % views.size() : position;
            // Without looping, the position is used directly. It stays inside the pool because the
            // count then equals the number of notices, and the pool holds that many views, or 4
            // for two notices.
            View v = views.get(realPosition);
            ViewGroup parent = (ViewGroup) v.getParent();

            // A pooled view may still sit in another parent, so it is detached first; adding a
            // view that already has a parent throws.
            if (parent == null) {
                container.addView(v);
            } else {
                parent.removeView(v);
                container.addView(v);
            }

            return v;
        }
    }

}
