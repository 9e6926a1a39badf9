/*
 * Binds search suggestion, direct-hit and history entries to rows of a drop-down list under a
 * search box. setWords or appendWords fill the shared word list, and setKeyword sets the text
 * highlighted in each row. getItemViewType and createItemView map each entry's type code to one of
 * four row kinds. getView inflates a row only when no recycled view is passed in, then fills it
 * for its kind. Row clicks are forwarded to the ListView given through setListView. getItemText
 * tells the edit text what text each position stands for.
 */
package com.qq.reader.module.bookstore.search;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.emotion.EmotionParser;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptionsProvider;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.stat.commstat.StatisticsManager;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.framework.mark.Mark;
import com.qq.reader.module.bookstore.search.SearchParam.ISearchParamCollection;
import com.qq.reader.statistics.StatProxy;

import java.util.ArrayList;
import java.util.HashMap;

public class SearchAdapter extends BaseAdapter implements DropDownEditText.ItemTextProvider, DropDownEditText.ListViewBinder {

    private Context context;

    private ArrayList<AbsSearchWords> words = null;

    private String keyword = null;

    boolean enabled;

    private ISearchParamCollection searchParams;

    private ListView listView;

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Row kinds 0 to 3 from getItemViewType; recycling relies on this count covering every value
     * that method can return.
     */
    private final int initialState = 0;

    public SearchAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getViewTypeCount() {
        return 4;
    }

    /**
     * Must use the same type codes as createItemView, because a recycled view is only reused for a
     * row of the same kind. Kinds 0 and 1 inflate the same layout but get different button labels,
     * so they are kept apart.
     */
    @Override
    public int getItemViewType(int position) {
        AbsSearchWords searchWord = words.get(position);
        if ((13 == searchWord.mType) || (17 == searchWord.mType)) {
            return 0;
        }
        if (15 == searchWord.mType) {
            return 1;
        }
        if ((14 == searchWord.mType) || (16 == searchWord.mType)) {
            return 2;
        }
        return 3;
    }

    // Keeps the first entry and replaces everything after it.
    public void appendWords(ArrayList<? extends AbsSearchWords> wordItems) {
        if (words != null) {
            if (words.size() > 1) {
                words.subList(1, words.size()).clear();
            }
            // Does nothing while words is still null, so setWords must be called first for
            // appended items to show.
            words.addAll(wordItems);
        }
    }

    public void setWords(ArrayList<? extends AbsSearchWords> wordItems) {
        if (words == null) {
            words = new ArrayList<AbsSearchWords>();
        } else {
            clearWords();
        }
        words.addAll(wordItems);
    }

    public void setSearchParams(ISearchParamCollection params) {
        this.searchParams = params;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void clearWords() {
        if (words != null) {
            words.clear();
        }
    }

    @Override
    public int getCount() {
        return (null != words) ? words.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null instead of throwing for a position past the end, which getItemText depends
        // on.
        return (null != words && words.size() >= (position + 1)) ? words.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final AbsSearchWords abSearchWords = words.get(position);
        int[] ico = abSearchWords.getIconResIds();
        if (convertView == null) {
            convertView = createItemView(context, abSearchWords, parent);
        }

        final View view = convertView;

        // Set again on every bind because a recycled view may now stand for another position.
        // Without setListView, clicks only reach the click statistics.
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (null != listView && null != listView.getOnItemClickListener()) {
                    listView.getOnItemClickListener().onItemClick(listView, view, position, getItemId(position));
                }
                StatProxy.onClick(v);
            }

        });

        ImageView icon = (ImageView)ViewHolderUtils.findCachedView(convertView, R.id.icon);
        if (null != icon) {
            // ico[0] is the main icon resource; the second slot is the badge used for keyword
            // rows.
            icon.setBackgroundResource(ico[0]);
        }
        TextView text2 = (TextView)ViewHolderUtils.findCachedView(convertView, R.id.text2);
        if (text2 != null) {
            // Hidden up front so a recycled row never shows a subline left from an earlier item;
            // keyword rows may show it again below.
            text2.setVisibility(View.GONE);
        }
        switch (getItemViewType(position)) {
            case 0:
            case 1:
                final ImageView coverView = (ImageView)ViewHolderUtils.findCachedView(convertView, R.id.book_image);
                TextView name = (TextView)ViewHolderUtils.findCachedView(convertView, R.id.book_name_txt);
                name.setText(highlightKeyword(abSearchWords.getKeyWord(), keyword));
                String url = "";
                if (abSearchWords instanceof SearchData) {
                    Mark tmpMark = (Mark)(abSearchWords.mTag);
                    url = tmpMark.getImageURI();
                }
                ImageLoader.getInstance(this.context).displayImage(url, coverView, ImageOptionsProvider.getInstance().getImageLoadingOptions(),
                        new RequestListener<String, GlideDrawable>() {

                            @Override
                            public boolean onException(Exception e, String s, Target<GlideDrawable> target, boolean b) {
                                showDefaultCover(coverView);
                                return true;
                            }

                            @Override
                            public boolean onResourceReady(GlideDrawable glideDrawable, String s, Target<GlideDrawable> target, boolean b, boolean b2) {
                                // Returning false lets Glide put the loaded drawable into the
                                // target as usual.
                                return false;
                            }
                        });
                break;
            case 2:
                // For this kind the whole row layout is itself the TextView.
                TextView btn = (TextView)convertView;
                btn.setText(abSearchWords.getKeyWord());
                break;
            case 3:
            default:
                final boolean isHistory = abSearchWords instanceof SearchHistory;
                TextView txt = (TextView)ViewHolderUtils.findCachedView(convertView, R.id.book_name_txt);
                // The first non-history entry is shown as a "search by this keyword" prompt. The
                // statistics event is sent each time that row is bound.
                if (!isHistory && position == 0) {
                    txt.setText(highlightKeyword(String.format(ReaderApplication.getApplicationImp().getString(R.string.search_by_this_keyword), abSearchWords.getKeyWord()), keyword));
                    HashMap<String, String> params = new HashMap<String, String>();
                    if (null != searchParams) {
                        searchParams.submitStaticsParam(params);
                    }
                    RDM.stat("event_B212", params, ReaderApplication.getApplicationImp());
                    StatisticsManager.getInstance().commit("event_B212", params);
                } else {
                    txt.setText(EmotionParser.parse(context, highlightKeyword(abSearchWords.getKeyWord(), keyword), txt.getTextSize()));
                }
                ImageView badge = (ImageView)ViewHolderUtils.findCachedView(convertView, R.id.label_tag);
                final int badgeId = ico[1];
                // History rows never show a badge. A resource id of 0 also means no badge.
                if (0 == badgeId || isHistory) {
                    badge.setVisibility(View.GONE);
                } else {
                    badge.setVisibility(View.VISIBLE);
                    badge.setBackgroundResource(badgeId);
                }
                if (abSearchWords instanceof SearchData) {
                    SearchData tmpSearchData = (SearchData)abSearchWords;
                    TextView textView2 = (TextView)ViewHolderUtils.findCachedView(convertView, R.id.text2);
                    // Later setText calls override earlier ones: description, then role, then
                    // counts. Only the last non-empty one is shown. For example, bookCount 3 and
                    // collectCount 10 give "3本 10收藏", which replaces any description or role.
                    if (tmpSearchData.mExtInfo != null) {
                        boolean textView2Visibale = false;
                        String tmpDesc = tmpSearchData.mExtInfo.desc;
                        if (!TextUtils.isEmpty(tmpDesc)) {
                            textView2.setText(tmpDesc);
                            textView2Visibale = true;
                        }
                        String tmpJoinSex = tmpSearchData.mExtInfo.role;
                        if (!TextUtils.isEmpty(tmpJoinSex)) {
                            textView2.setText(highlightKeyword("角色：" + tmpJoinSex, keyword));
                            textView2Visibale = true;
                        }

                        String text2Content = null;
                        int bookCount = tmpSearchData.mExtInfo.bookCount;
                        if (bookCount > 0) {
                            text2Content = bookCount + "本";
                        }

                        int collectCount = tmpSearchData.mExtInfo.collectCount;
                        if (collectCount > 0) {
                            if (null != text2Content) {
                                text2Content = text2Content + " " + collectCount + "收藏";
                            } else {
                                text2Content = collectCount + "收藏";
                            }
                        }
                        if (!TextUtils.isEmpty(text2Content)) {
                            textView2.setText(text2Content);
                            textView2Visibale = true;
                        }

                        textView2.setVisibility(textView2Visibale ? View.VISIBLE : View.GONE);
                    } else {
                        textView2.setVisibility(View.GONE);
                    }
                }
                break;
        }
        // The row carries the item it currently shows, replaced on every bind.
        convertView.setTag(abSearchWords);
        return convertView;
    }

    private void showDefaultCover(ImageView coverView) {
        coverView.setImageResource(R.drawable.book_default_cover);
    }

    private SpannableStringBuilder highlightKeyword(String name, String keyword) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(name);
        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(keyword) && name.contains(keyword)) {
            // Only the first match is coloured: name "abcab" with keyword "ab" colours characters
            // 0 to 2. An empty or null name or keyword leaves the text plain.
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.text_color_c206));
            ssb.setSpan(colorSpan, name.indexOf(keyword), name.indexOf(keyword) + keyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return ssb;
    }

    private View createItemView(Context context, AbsSearchWords searchWord, ViewGroup parent) {
        View convertView;
        // Type codes 13 and 17 get a read button and 15 a play button on the same layout. 14 and
        // 16 use the online-item layout. All others use the plain keyword row.
        if ((13 == searchWord.mType) || (17 == searchWord.mType)) {
            convertView = LayoutInflater.from(context).inflate(R.layout.search_direct_book_item, parent, false);
            TextView reader = (TextView)convertView.findViewById(R.id.read_btn);
            reader.setText("阅读");
        } else if (15 == searchWord.mType) {
            convertView = LayoutInflater.from(context).inflate(R.layout.search_direct_book_item, parent, false);
            TextView player = (TextView)convertView.findViewById(R.id.read_btn);
            player.setText("播放");
        } else if ((14 == searchWord.mType) || (16 == searchWord.mType)) {
            convertView = LayoutInflater.from(context).inflate(R.layout.search_direct_online_item, parent, false);
        } else {
            convertView = LayoutInflater.from(context).inflate(R.layout.search_keyword_item, parent, false);
        }
        return convertView;
    }

    @Override
    public CharSequence getItemText(int position) {
        // Only type 0 gives its keyword, and type 14 gives null. An unknown position or any other
        // type gives an empty string.
        AbsSearchWords search = (AbsSearchWords) getItem(position);
        if (null != search && 0 == search.mType) {
            return search.getKeyWord();
        } else if (null != search && 14 == search.mType) {
            return null;
        } else {
            return "";
        }
    }

    public ArrayList<AbsSearchWords> getWords() {
        return words;
    }

    public String getKeyword() {
        return keyword;
    }

    @Override
    public void setListView(ListView listView) {
        this.listView = listView;
    }
}
