/*
 * Card that shows one adaptation advertisement in the comic store. parseData requires adList,
 * version and position, and builds an AdvItem from the first ad. The ad's action URL gets user
 * parameters appended. The background image comes from extInfo, comic fields from comicInfo, and a
 * read-count label from bookInfo, and all of these are packed into a
 * ComicStoreAdaptationView.AdaptationData. attachView passes that model to the root view, which
 * must be a ComicStoreAdaptationView. It routes taps either through URLCenter or through the ad's
 * own click action, then runs exposure reporting. parseData returns false for an empty ad list or
 * any parse failure.
 */
package com.qq.reader.module.comic.card;

import android.content.Context;
import android.view.View;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.common.config.CommonConfig;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.cservice.adv.AdvItem;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.comic.entity.ComicColumnInfo;
import com.qq.reader.module.comic.views.ComicStoreAdaptationView;
import com.qq.reader.statistics.StatProxy;

import org.json.JSONArray;
import org.json.JSONObject;

public class ComicStoreAdaptationCard extends FeedComicTabBaseCard {

    private static final double COVER_RATIO = 0.5160349854227405;
    /**
     * JSON key names for the ad payload and for its nested comicInfo and bookInfo objects.
     */
    public static final String NET_AD_ATTR_ADVS = "adList";
    public static final String NET_AD_ATTR_VERSION = "version";
    public static final String NET_AD_ATTR_POSITION = "position";
    public static final String NET_AD_ATTR_TYPE = "type";
    public static final String NET_AD_ATTR_EXTINFO = "extInfo";
    public static final String NET_AD_ATTR_VALUE_TYPE = "valueType";
    public static final String NET_AD_ATTR_CATE = "category";
    public static final String NET_AD_ATTR_TITLE = "title";
    public static final String NET_AD_ATTR_COUNT = "count";
    public static final String NET_AD_ATTR_DES = "descr";
    public static final String NET_AD_ATTR_IMAGE_URL = "imageUrl";
    public static final String NET_AD_ATTR_EXT_IMAGEURL = "extImage";
    public static final String NET_AD_ATTR_ACTION_URL = "actionUrl";
    public static final String NET_AD_ATTR_OUT_OF_DATE = "expireDate";
    public static final String NET_AD_ATTR_START_OF_DATE = "startDate";
    public static final String NET_AD_ATTR_ID = "id";
    public static final String NET_AD_ATTR_JASON = "readOnline";
    public static final String NET_AD_ATTR_BOOKINFO = "bookInfo";

    public static final String NET_AD_ATTR_COMICINFO = "comicInfo";
    public static final String NET_AD_ATTR_COMIC_INTRO = "comicIntro";
    public static final String NET_AD_ATTR_COMIC_TITLE = "comicTitle";
    public static final String NET_AD_ATTR_COMIC_TAG = "cornerMark";
    public static final String NET_AD_ATTR_COMICID = "comicId";
    public static final String NET_AD_BOOK_READ_TIMES = "bookReadTimesDesc";
    public static final String NET_AD_BOOK_INTRO = "bookIntro";

    public static final String NET_AD_BOOK_TITLE = "bookTitle";



    /**
     * Created only when parseData finds at least one ad, and handed to the view in attachView.
     */
    private ComicStoreAdaptationView.AdaptationData viewModel;
    private String ivBackGroundUrl;

    private String comicId;
    private String bookName;
    private String bookReadNumDes;
    private String bookIntro;
    /**
     * Set to -1 when comicInfo has no cornerMark. It keeps its field default of 0 when comicInfo
     * is absent.
     */
    private int coverTag;
    private JSONObject bookInfo;
    private JSONObject comicInfo;
    private AdvItem advertisement;

    public ComicStoreAdaptationCard(BaseNativePage baseNativePage, String str) {
        super(baseNativePage, str);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.comic_store_adaptation_card_wrapper;
    }

    @Override
    protected boolean parseData(JSONObject jSONObject) throws Exception {
        try {
            boolean parsed = false;
            // getJSONArray and getString throw when a key is missing, so adList, version and
            // position are all required. A missing one sends control to the catch, which returns
            // false.
            JSONArray advsJsonArray = jSONObject.getJSONArray(NET_AD_ATTR_ADVS);
            String version = jSONObject.getString(NET_AD_ATTR_VERSION);
            String position = jSONObject.getString(NET_AD_ATTR_POSITION);
            // An empty list skips everything below, and the method returns false.
            if (advsJsonArray != null && advsJsonArray.length() != 0) {
                parsed = true;
                // Only the first ad is used.
                JSONObject advJson = (JSONObject) advsJsonArray.get(0);
                // The id arrives as a string. A non-numeric value throws here and makes the whole
                // parse fail.
                long advId = Long.valueOf(advJson.getString(NET_AD_ATTR_ID)).longValue();
                String type = advJson.getString("type");
                // valueType is optional and defaults to 5 when absent.
                int valueType = advJson.optInt(NET_AD_ATTR_VALUE_TYPE, 5);
                String category = advJson.getString(NET_AD_ATTR_CATE);
                String title = advJson.getString(NET_AD_ATTR_TITLE);
                String description = advJson.getString(NET_AD_ATTR_DES);
                String count = advJson.getString(NET_AD_ATTR_COUNT);
                String actionUrl = advJson.getString(NET_AD_ATTR_ACTION_URL);
                String readOnline = advJson.getString(NET_AD_ATTR_JASON);
                String imageUrl = advJson.getString(NET_AD_ATTR_IMAGE_URL);
                // Unlike startDate below, expireDate is required and must be numeric.
                long expireDate = Long.valueOf(advJson.getString(NET_AD_ATTR_OUT_OF_DATE)).longValue();
                long startDate = 0;
                // A missing or malformed startDate is swallowed and leaves 0, so the ad still
                // parses.
                try {
                    startDate = Long.valueOf(advJson.getString(NET_AD_ATTR_START_OF_DATE)).longValue();
                } catch (Exception unused) {
                }
                this.advertisement = new AdvItem(advId, type);
                this.advertisement.setValueType(valueType);
                this.advertisement.setCategory(category);
                this.advertisement.setTitle(title);
                this.advertisement.setDescription(description);
                this.advertisement.setCount(count);
                // The stored action URL is the server's URL with timi and sex query parameters
                // appended. This URL is what the click handler later matches and executes.
                this.advertisement.setActionUrl(getAdvLinkUrlAddParam(ReaderApplication.getApplicationImp(), actionUrl));
                this.advertisement.setReadOnline(readOnline);
                this.advertisement.setImageUrl(imageUrl);
                this.advertisement.setExpireDate(expireDate);
                this.advertisement.setStartDate(startDate);
                this.advertisement.setVersion(version);
                // extInfo is required: when it is absent, optJSONObject returns null, toString
                // throws, and the outer catch returns false.
                String extInfo = advJson.optJSONObject(NET_AD_ATTR_EXTINFO).toString();
                // extInfo is re-parsed from its string form to read extImage, which becomes the
                // card's cover URL.
                this.ivBackGroundUrl = new JSONObject(extInfo).optString("extImage");
                this.advertisement.setExtInfo(extInfo);
                this.comicInfo = advJson.optJSONObject(NET_AD_ATTR_COMICINFO);
                if (this.comicInfo != null) {
                    this.comicId = this.comicInfo.optString(NET_AD_ATTR_COMICID);
                    this.bookName = this.comicInfo.optString(NET_AD_ATTR_COMIC_TITLE);
                    this.bookIntro = this.comicInfo.optString(NET_AD_ATTR_COMIC_INTRO);
                    this.coverTag = this.comicInfo.optInt(NET_AD_ATTR_COMIC_TAG,-1);
                } else {
                    // Without comicInfo, the id falls back to "0", while the name and intro keep
                    // their earlier values, which are null on a fresh card.
                    this.comicId = "0";
                }
                // bookInfo is optional. It supplies the read-count label and is passed to the view
                // as the stat JSON.
                this.bookInfo = advJson.optJSONObject("bookInfo");
                if (this.bookInfo != null) {
                    this.bookReadNumDes = this.bookInfo.optString(NET_AD_BOOK_READ_TIMES);
                }
                this.viewModel = new ComicStoreAdaptationView.AdaptationData();
                this.viewModel.setAdInfo(this.advertisement);
                this.viewModel.setBookId(this.comicId);
                this.viewModel.setTagType(coverTag);
                this.viewModel.setCoverUrl(this.ivBackGroundUrl);
                this.viewModel.setStatJson(this.bookInfo);
                this.viewModel.setBookJson(this.comicInfo);
                this.viewModel.setName(this.bookName);
                this.viewModel.setReadNum(this.bookReadNumDes);
                this.viewModel.setIntro(this.bookIntro);
                // The ad's position value serves as this card's column id.
                setColumnId(position);
            }
            return parsed;
        } catch (Exception e) {
            e.printStackTrace();

            return false;
        }
    }

    @Override
    ComicColumnInfo getComicColumnInfo(JSONObject jSONObject) {
        // No column info is built from JSON here; the column id comes from setColumnId in
        // parseData instead.
        return null;
    }

    @Override
    public void attachView() {
        // The cast requires the wrapper layout's root to be a ComicStoreAdaptationView.
        ComicStoreAdaptationView comicStoreAdaptationView = (ComicStoreAdaptationView) getCardRootView();
        comicStoreAdaptationView.setViewData(this.viewModel);
        comicStoreAdaptationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Action URLs that URLCenter recognises are executed directly and logged as F221.
                // Any other URL falls back to the AdvItem's own click action.
                if(URLCenter.isMatchQURL(advertisement.getActionUrl())){
                    String adUrl = advertisement.getActionUrl();
                    try {
                        URLCenter.excuteURL(ComicStoreAdaptationCard.this.getEvnetListener().getFromActivity(), adUrl);
                        RDM.stat("event_F221", null, ReaderApplication.getApplicationImp());
                    }catch (Exception e){
                        // Errors from URL execution are only printed, and StatProxy still records
                        // the click.
                        e.printStackTrace();
                    }
                }else {
                   advertisement.getClickAction().doAction(getEvnetListener().getFromActivity());
                }
                StatProxy.onClick(view);
            }
        });
        // Exposure reporting runs after the view data and click listener are in place.
        cardExposure();
    }

    @Override
    protected void onShowStat() {
        // This hook records event F220 when the card's show statistic fires.
        RDM.stat("event_F220", null, ReaderApplication.getApplicationImp());
    }

    /**
     * Appends user parameters to an ad link. For example, "a" becomes "a?timi=U&sex=S" and "a?b=1"
     * becomes "a?b=1&timi=U&sex=S", where U is the uin and S the stored sex value. A null or empty
     * input returns an empty string.
     */
    private String getAdvLinkUrlAddParam(Context context, String str) {
        if (str != null && str.length() > 0) {
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append(str);
            // An existing query string means the new parameters are joined with "&" rather than
            // starting with "?".
            if (str.indexOf("?") != -1) {
                stringBuffer.append("&");
            } else {
                stringBuffer.append("?");
            }
            stringBuffer.append("timi=");
            stringBuffer.append(AppConfig.AppConfigGuidProvider.getUin(context));
            stringBuffer.append("&");
            stringBuffer.append("sex=");
            stringBuffer.append(AppConfig.AppConfigPrefs.getSex(context));
            return stringBuffer.toString();
        }
        return "";
    }

    private int getCoverLength() {
        // The cover width is the screen width minus 32 dp, converted to pixels by
        // DisplayUtils.dpToPx.
        return CommonConfig.screenWidth - DisplayUtils.dpToPx((float) 32);
    }
}
