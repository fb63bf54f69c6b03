/*
 * Holds the key strings for stored settings: whether the user has commented, prompts left,
 * page-switch ads, the default audio folder and the last inventory query. The fields are static
 * but not final.
 */
package com.lordavia.djmixer;

public class PrefKeys {
	public static String preDefaultKey = "PRE_DEFAULT";
    public static String commentedKey = "KEY_IS_COMMENTED";                              // 用户是否评论过
    public static String remainNoCommentCountKey = "KEY_REMAIN_NO_COMMENT_COUNT";        // 若用户没有对应用评论，剩余显示不评价窗口次数
	public static String showPageSwitchAdKey = "KEY_SHOW_PAGE_SWITCH_AD";                // 是否显示跳转广告
    public static String defaultAudioFileDirectoryKey = "KEY_DEFAULT_AUDIOFILE_DIRECTORY";   // 默认音频文件路径
    public static String lastQueryInventoryKey = "KEY_LAST_QUERY_INVENTORY";             // 上次查询库存
}
