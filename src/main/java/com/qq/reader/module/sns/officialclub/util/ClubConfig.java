/*
 * Maps an official club's id to its display name, icon, banner and color resources and its
 * statistics origin. Only ids 3, 6 and 10 get their own values; any other id falls back to the
 * defaults.
 */
package com.qq.reader.module.sns.officialclub.util;

import com.qq.reader.R;

public class ClubConfig {

    public static boolean isSupportedClub(long bid) {
        // Ids 1, 2, 3, 6 and 10 are supported, though only 3, 6 and 10 have names and resources
        // below.
        return bid == 1 ? true : bid == 2 ? true : bid == 3 ? true : bid == 6 ? true : bid == 10 ? true : false;
    }

    public static String getClubName(long bid) {
        // Any id other than 3, 6 or 10 yields an empty name.
        String clubName = "";
        if(bid == 3) {
            clubName = "书友沙龙";
        }
        else if(bid == 6) {
            clubName = "男生书圈";
        }
        else if(bid == 10) {
            clubName = "女生书圈";
        }

        return clubName;
    }

    public static int getIconRes(long bid) {
        int iconRes = R.drawable.officialclub_friend_icon;
        if(bid == 3) {
            // keeps the default friend icon
        }
        else if(bid == 6) {
            iconRes = R.drawable.officialclub_boy_icon;
        }
        else if(bid == 10) {
            iconRes = R.drawable.officialclub_girl_icon;
        }

        return iconRes;
    }

    public static int getBannerRes(long bid) {
        // Ids other than 3, 6 and 10 get the friend icon as their banner.
        int bannerRes = R.drawable.officialclub_friend_icon;
        if(bid == 3) {
            bannerRes = R.drawable.native_bookstoreofficialclub_offical;
        }
        else if(bid == 6) {
            bannerRes = R.drawable.native_bookstoreofficialclub_boy;
        }
        else if(bid == 10) {
            bannerRes = R.drawable.native_bookstoreofficialclub_girl;
        }

        return bannerRes;
    }

    public static int getColorRes(long bid) {
        int colorRes = R.color.nativebookstore_official;
        if(bid == 3) {
            // keeps the default official color
        }
        else if(bid == 6) {
            colorRes = R.color.nativebookstore_boy;
        }
        else if(bid == 10) {
            colorRes = R.color.nativebookstore_girl;
        }

        return colorRes;
    }

    public static String getStatOrigin(long bid) {
        // For example, id 6 gives "1", 10 gives "2" and 3 gives "3"; other ids give an empty
        // string, which the cards still send.
        String origin = "";
        if(bid == 3) {
            origin = "3";
        }
        else if(bid == 6) {
            origin = "1";
        }
        else if(bid == 10) {
            origin = "2";
        }

        return origin;
    }
}
