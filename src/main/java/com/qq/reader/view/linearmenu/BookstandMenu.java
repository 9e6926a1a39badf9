/*
 * Bookshelf linear menu whose list starts with a header describing one book: its cover, name,
 * author, file type, media tag, and a share area with a count badge. The constructor inflates the
 * header, attaches it, finds its views and then starts the badge request; callers fill in the rest
 * through the setters. When the cover image fails to load, the header falls back to a default
 * cover with a type label taken from the file path. A network task fills the badge later, and its
 * callback posts every view change to the UI thread.
 */
package com.qq.reader.view.linearmenu;

import android.app.Activity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptionsProvider;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;
import com.qq.reader.share.ShareGuideTask;
import com.qq.reader.view.QRImageView;
import com.qq.reader.view.RoundTagView;

import org.json.JSONObject;

public class BookstandMenu extends BaseLinearMenu {
    View headerView;
    RelativeLayout shareContainer;
    TextView heartbeatCount;
    ImageView shareIcon;
    QRImageView coverImage;
    TextView bookNameView;
    TextView coverNameView;
    TextView authorView;
    TextView typeNameView;
    RoundTagView markTag;// 有声书(8)或漫画(9)标签
    /**
     * Holds the last value passed to setMarkType.
     */
    private int mediaType;

    public BookstandMenu(Activity context) {
        super(context);
        // Inflated with no root, so the layout's own root layout attributes are not applied; the
        // ListView supplies the params when it adds the header.
        headerView = LayoutInflater.from(this.context).inflate(R.layout.bookstand_linear_menu_header_view, null);
        listView.setBackground(context.getResources().getDrawable(R.drawable.border_background_main));
        // The header is attached before setupListView runs, the same order the other menus use.
        listView.addHeaderView(headerView);
        setupListView();

        shareContainer = (RelativeLayout) headerView.findViewById(R.id.share_container_rl);
        heartbeatCount = (TextView) headerView.findViewById(R.id.heartbeat_count_tv);
        shareIcon = (ImageView) headerView.findViewById(R.id.share_iv);
        coverImage = (QRImageView) headerView.findViewById(R.id.book_cover);
        bookNameView = (TextView) headerView.findViewById(R.id.book_name);
        coverNameView = (TextView) headerView.findViewById(R.id.cover_name);
        authorView = (TextView) headerView.findViewById(R.id.book_author);
        typeNameView = (TextView) headerView.findViewById(R.id.book_type_name);
        markTag = (RoundTagView) headerView.findViewById(R.id.bookshelf_mark_type_tag);

        // Called from the constructor, so each new menu sends its own count request; until a reply
        // arrives, the badge shows whatever the layout sets.
        loadHeartbeatCount();

    }

    /**
     * Loads the cover into coverImage; path is used only on failure, to label the default cover
     * with the file type.
     */
    public void loadCoverImage(String imageUrl, final String path) {
        ImageLoader.getInstance(getContext())
                .displayImage(imageUrl, coverImage, ImageOptionsProvider.getInstance().getImageLoadingOptions(),
                        new RequestListener<String, com.bumptech.glide.load.resource.drawable.GlideDrawable>() {
                            @Override
                            public boolean onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource, String model,
                                                           Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target,
                                                           boolean isFromMemoryCache,
                                                           boolean isFirstResource) {
                                // Returning false lets the image loader put the loaded drawable
                                // into the view as usual.
                                return false;
                            }

                            @Override
                            public boolean onException(Exception e, String model,
                                                       Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target,
                                                       boolean isFirstResource) {
                                // On a load error the header switches to the default cover plus a
                                // type label; returning false still lets the loader run its own
                                // failure handling afterwards.
                                showBookType(path);
                                return false;
                            }
                        });
    }

    public void setCoverName(boolean visible, String coverName) {
        if (visible) {
            coverNameView.setVisibility(View.VISIBLE);
            coverNameView.setText(coverName);
        } else {
            coverNameView.setVisibility(View.GONE);
        }
    }

    /**
     * Only 8 and 9 show a tag, and any other value, including 0, hides it, so a later call clears
     * a tag set earlier; the value is also kept in mediaType.
     */
    public void setMarkType(int type) {
        mediaType = type;
        if (type == 9) {
            markTag.setImageResId(R.drawable.ic_common_comic_tag);
            markTag.setVisibility(View.VISIBLE);
        } else if (type == 8) {
            markTag.setImageResId(R.drawable.ic_commn_ting_tag);
            markTag.setVisibility(View.VISIBLE);
        } else {
            markTag.setVisibility(View.GONE);
        }
    }

    /**
     * Takes the text after the last dot of path: "/sd/book.epub" gives "EPUB" at 11dip. A null
     * path, a path with no dot, or one ending in a dot leaves suffix null or empty, so the app
     * name is shown instead at the smaller 6dip size.
     */
    private void showBookType(String path) {
        String suffix = null;
        if (path != null) {
            int index = path.lastIndexOf(".");
            if (index != -1) {
                suffix = path.substring(index + 1,
                        path.length());
            }
        }
        if (suffix != null && suffix.length() > 0) {
            typeNameView.setText(suffix.toUpperCase());
            typeNameView.setVisibility(View.VISIBLE);
            typeNameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        } else {
            typeNameView.setVisibility(View.VISIBLE);
            typeNameView.setText(ReaderApplication.getApplicationImp()
                    .getString(R.string.app_name));
            typeNameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                    6);
        }
        // Set here, so every failed load ends with the default cover under the new label.
        coverImage.setImageResource(R.drawable.book_default_cover);
    }

    public void setBookName(String bookName) {
        bookNameView.setText(bookName);
    }

    public void setAuthor(String authorName) {
        // authorName must not be null; an empty name is shown as "匿名", which gives the text
        // "作者：匿名".
        if (authorName.length() == 0) {
            authorName = "匿名";
        }
        authorView.setText("作者：" + authorName);
    }

    public void setHeaderClickListener(View.OnClickListener listener) {
        headerView.setOnClickListener(listener);
    }

    public void setShareClickListener(View.OnClickListener listener) {
        shareIcon.setOnClickListener(listener);
    }

    /**
     * Only logged-in users trigger the request; otherwise the badge is hidden at once and no task
     * is submitted.
     */
    private void loadHeartbeatCount() {
        if (LoginManager.isLoggedIn()) {
            ShareGuideTask shareGuideTask = new ShareGuideTask(new ReaderTaskCallback() {
                @Override
                public void onConnectionRecieveData(ReaderProtocolTask task,
                                                    String jsonString, long uniqueID) {
                    try {
                        JSONObject obj = new JSONObject(jsonString);
                        // optInt returns 0 when a key is missing, so a reply without code counts
                        // as success, and a reply without count hides the badge.
                        int code = obj.optInt("code");
                        if (code == 0) {
                            int count = obj.optInt("count");
                            // A count of 3 shows "+3"; a zero or negative count hides the badge.
                            if(count > 0){
                                // Each view change is posted so it runs on the UI thread, whatever
                                // thread delivers the callback.
                                heartbeatCount.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        heartbeatCount.setVisibility(View.VISIBLE);
                                        heartbeatCount.setText("+" + count);
                                    }
                                });
                            }else{
                                heartbeatCount.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        heartbeatCount.setVisibility(View.GONE);
                                    }
                                });
                            }
                        } else {
                            heartbeatCount.post(new Runnable() {
                                @Override
                                public void run() {
                                    heartbeatCount.setVisibility(View.GONE);
                                }
                            });
                        }
                    } catch (Exception e) {
                        // Unparsable JSON is only printed, and the badge stays in its current
                        // state.
                        e.printStackTrace();
                    }

                }

                @Override
                public void onConnectionError(ReaderProtocolTask task,
                                              Exception e) {
                    // A network failure hides the badge, the same outcome as a non-zero code.
                    heartbeatCount.post(new Runnable() {
                        @Override
                        public void run() {
                            heartbeatCount.setVisibility(View.GONE);
                        }
                    });
                }
            });
            TaskScheduler.getInstance().submit(shareGuideTask);
        } else {
            heartbeatCount.setVisibility(View.GONE);
        }
    }

}
