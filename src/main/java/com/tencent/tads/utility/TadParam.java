/*
 * Holds the string keys and fixed values used to build ad request and report parameters, plus two
 * values resolved once at class load: the platform string and the numeric channel id. The channel
 * id passes through whichever getChid overload matches the type AdCoreSetting.getChid returns, and
 * a text id is parsed with -1 as the fallback.
 */
package com.tencent.tads.utility;

import com.tencent.adcore.data.AdCoreParam;
import com.tencent.adcore.utility.AdCoreSetting;
import com.tencent.adcore.utility.AdCoreSystemUtil;
import com.tencent.adcore.utility.SLog;

public class TadParam extends AdCoreParam
{
	public static final int EXP_VIEW = 0;
	public static final int EXP_PV = 1;

	public static final String LOG_TAG = "TENCENT_AD_";
	public static final String CONFIG = "configversion";
	public static final String SLOT = "slot";
	public static final String DATA = "data";
	public static final String EXT = "ext";
	public static final String CALLFROM = "callfrom";
	public static final String CALLTYPE = "calltype";
	public static final String PF = "pf";
	public static final String CHID = "chid";
	public static final String APPVERSION = "appversion";
	public static final String UIN = "uin";
	public static final String WXUIN = "wxuin";
	public static final String POSW = "posw";
	public static final String POSH = "posh";
	public static final String BLOCK_SPA = "block_spa";
	public static final String MOB = "mob";
	public static final String MOBSTR = "mobstr";

	public static final String VERSION_DATE = "190514";

	public static final String PF_VALUE = AdCoreSystemUtil.getPf();
	/**
	 * Computed once during class initialization, so later changes to the setting are not seen
	 * here.
	 */
	public static final int CHID_VALUE = getChid(AdCoreSetting.getChid());
	
	// Parses the channel id, falling back to -1 when it is not a number.
	private static int getChid(String chidStr)
	{
		// This is the default returned when parsing fails. For example, "12" gives 12, while "abc"
		// or null makes Integer.valueOf throw NumberFormatException, which is logged and leaves
		// -1.
		int chid = -1;
		try
		{
			chid = Integer.valueOf(chidStr);
		}
		catch (Exception e)
		{
			SLog.e("TadParam", "chid convert error.", e);
		}
		return chid;
	}
	/**
	 * Identity overload, chosen at compile time when the argument is already an int.
	 */
	private static int getChid(int chid){
		return chid;
	}
	
	public static final String PARAM_OID = "oid";
	public static final String PARAM_LOID = "loid";
	public static final String PARAM_SPLASH_FST = "splash_fst";
	public static final String PARAM_SOID = "soid";
	public static final String PARAM_UOID = "uoid";
	public static final String PARAM_ROT = "rot";
	public static final String PARAM_CID = "cid";
	public static final String PARAM_MID = "mid";
	public static final String PARAM_CHANNEL = "channel";
	public static final String PARAM_DATE = "date";
	public static final String PARAM_ACTID = "actid";
	public static final String PARAM_PV_TYPE = "pv_type";
	public static final String PARAM_PLAY_ROUND = "playround";
	public static final String PARAM_DTYPE = "dtype";
	/**
	 * Value strings sit beside their key constants, such as "3" here next to PARAM_DTYPE; this
	 * class does not interpret the codes themselves.
	 */
	public static final String PARAM_DTYPE_VALUE = "3";
	public static final String PARAM_ACTID_READ = "16001";
	public static final String PARAM_CLICKTIME = "clicktime";
	public static final String DTYPE_PING_VALUE = "31";
	public static final String PARAM_PING_DATA = "ping_data";
	public static final String PARAM_SERVER_DATA = "server_data";
	public static final String PARAM_CLICKX = "clickx";
	public static final String PARAM_CLICKY = "clicky";
	public static final String PARAM_ESSENCE = "essence";
	public static final String PARAM_ARTICLE_ID = "article_id";
	public static final String PARAM_INDEX = "index";
	public static final String PARAM_CLICK_DATA = "click_data";
	public static final String PARAM_LOC = "loc";
	public static final String PARAM_EXP = "exp";
	public static final String PARAM_MEDIA_ID = "media_id";
	public static final String PARAM_SEQ = "seq";
	public static final String PARAM_LIMIT = "pvLimit";
	public static final String PARAM_FCS = "pvFcs";
	public static final String PARAM_REQUEST_ID = "requestid";
	public static final String BROADCAST_ON_SWITCH_BACKGROUND = "app_on_switch_background";
	public static final String BROADCAST_ON_SWITCH_FOREGROUND = "app_on_switch_foreground";
	/**
	 * Unlike the other keys, this one carries its own leading ampersand and equals sign, so it
	 * works as a ready-made query fragment: appending it and a value to "a=1" yields
	 * "a=1&rt=value".
	 */
	public static final String PARAM_RT = "&rt=";
}
