/*
 * Defines the intent action names and extra keys that the audiobook service and its receivers
 * exchange. Each value is a fixed prefix joined to actionSuffix, so every action, extra key and
 * command name shares one ending. Both sides must use these constants rather than rebuilding the
 * strings.
 */
package com.qq.reader.plugin.audiobook.core;

public final class PlayerActions {
    /**
     * Public and not final, but each constant below copies it when the class initializes. Changing
     * it afterwards alters none of them; only code that reads this field directly sees the new
     * suffix.
     */
    public static String actionSuffix= ".qqmusic4zmini4reader";

    public static final String SERVICE_EXIT_ACTION =
            "com.qq.reader.music.ACTION_SERVICE_EXIT" +
            actionSuffix;
	
	public static final String SERVICE_TOGGLE_PAUSE_ACTION =
            "com.qq.reader.music.ACTION_SERVICE_TOGGLEPAUSE" +
            actionSuffix;
	
	public static final String SERVICE_PREVIOUS_ACTION =
            "com.qq.reader.music.ACTION_SERVICE_PREVIOUS" +
            actionSuffix;
	
	public static final String SERVICE_NEXT_ACTION =
            "com.qq.reader.music.ACTION_SERVICE_NEXT" +
            actionSuffix;
	
	public static final String SERVICE_PAUSE_ACTION =
            "com.qq.reader.music.ACTION_SERVICE_PAUSE" +
            actionSuffix;
	
	/**
	 * Built like the actions above. SERVICE_CMD_NAME and the SERVICE_CMD_* values further down
	 * follow the same prefix-plus-suffix pattern, so a command value never equals any action
	 * string.
	 */
	public static final String SERVICE_CMD_ACTION =
	        "com.qq.reader.music.ACTION_SERVICE_CMD" +
	        actionSuffix;

    /**
     * The actions from here down to NET_ERROR_ACTION differ from the service actions only in their
     * middle segment, so an intent filter must list each action it wants by its full value.
     */
    public static final String META_CHANGED_ACTION =
            "com.qq.reader.music.ACTION_META_CHANGED" +
            actionSuffix;
	
	public static final String PLAYLIST_CHANGED_ACTION =
            "com.qq.reader.music.ACTION_PLAYLIST_CHANGED" +
            actionSuffix;
	
	public static final String PLAYSTATE_CHANGED_ACTION =
            "com.qq.reader.music.ACTION_PLAYSTATE_CHANGED" +
            actionSuffix;
	
    public static final String PLAYSTATE_AUDIO_BECOMING_NOISY_ACTION =
            "com.qq.reader.music.ACTION_PLAYSTATE_AUDIO_BECOMING_NOISY" +
            actionSuffix;
    
	public static final String PLAYBACK_COMPLETE_ACTION =
            "com.qq.reader.music.ACTION_PLAYBACK_COMPLETE" +
            actionSuffix;
	
	public static final String TTS_AUTHORIZE_FAILED_ACTION =
	        "com.qq.reader.music.ACTION_TTS_AUTHORIZE_FAILED" +
	        actionSuffix;
	
	
	public static final String AUTHORIZE_FAILED_ACTION =
            "com.qq.reader.music.ACTION_AUTHORIZE_FAILED" +
            actionSuffix;
	
	public static final String TTS_AUTHORIZE_NEED_LOGIN_ACTION =
	        "com.qq.reader.music.ACTION_TTS_AUTHORIZE_NEED_LOGIN" +
	        actionSuffix;
	
	public static final String AUTHORIZE_STATUS_OFF_MARKET_ACTION = 
	        "com.qq.reader.music.ACTION_AUTHORIZE_STATUS_OFF_MARKET" +
	        actionSuffix;
	
	public static final String AUTHORIZE_CHECKLEVEL_LIMIT_ACTION =
            "com.qq.reader.music.ACTION_AUTHORIZE_CHECKLEVEL_LIMIT" +
            actionSuffix;
	
	public static final String AUTHORIZE_NEED_LOGIN_ACTION =
            "com.qq.reader.music.ACTION_AUTHORIZE_NEED_LOGIN" +
            actionSuffix;
	
    public static final String AUTO_BUY_SUCCESS_ACTION =
            "com.qq.reader.music.ACTION_AUTO_BUY_SUCCESS" +
            actionSuffix;
    
	public static final String NET_ERROR_ACTION =
            "com.qq.reader.music.ACTION_NET_ERROR"
                    + actionSuffix; 
	// service playback control command interface
    public static final String SERVICE_PLAY_ADD_ACTION =
            "com.qq.reader.music.ACTION_SERVICE_PLAY_ADD" +
            actionSuffix;

    /**
     * The SERVICE_KEY_* values are extra keys, not actions, yet they carry the suffix too, so
     * extras must be read with these constants.
     */
    public static final String SERVICE_KEY_SONGINFO =
            "com.qq.reader.music.ACTION_SERVICE_KEY_SONGINFO" +
            actionSuffix;

	public static final String SERVICE_KEY_PLAY_STATE =
        	"com.qq.reader.music.ACTION_SERVICE_KEY_PLAY_STATE" +
            actionSuffix;
	
	public static final String SERVICE_KEY_EXTRA =
        	"com.qq.reader.music.ACTION_SERVICE_KEY_EXTRA" +
            actionSuffix;
	
    public static final String SERVICE_CMD_NAME =
            "com.qq.reader.music.ACTION_SERVICE_CMD_NAME" +
            actionSuffix;
    
    /**
     * Because actionSuffix is not final, none of these values is a compile-time constant. Strings
     * read back from an intent must therefore be compared with equals, not ==.
     */
    public static final String SERVICE_CMD_TOGGLE_PAUSE =
            "com.qq.reader.music.ACTION_SERVICE_CMD_TOGGLE_PAUSE" +
            actionSuffix;
    
    public static final String SERVICE_CMD_STOP =
            "com.qq.reader.music.ACTION_SERVICE_CMD_STOP" +
            actionSuffix;
    
    public static final String SERVICE_CMD_PAUSE =
            "com.qq.reader.music.ACTION_SERVICE_CMD_PAUSE" +
            actionSuffix;
    
    public static final String SERVICE_CMD_PREVIOUS =
            "com.qq.reader.music.ACTION_SERVICE_CMD_PREVIOUS" +
            actionSuffix;
    
    public static final String SERVICE_CMD_NEXT =
            "com.qq.reader.music.ACTION_SERVICE_CMD_NEXT" +
            actionSuffix;
    
    public static final String SET_READERPAGE_AUTOPAY_ACTION = 
            "com.qq.reader.music.ACTION_SET_READERPAGE_AUTOPAY" + 
            actionSuffix;
}
