/*
 * Holds shared constants: paging size, preference key names, storage paths, chat item identifiers,
 * message attribute names and the API base address.
 */
package com.norvenix.literary.web;

public final class Constant {

	public static final long EXPIR_TIME=86400000;
	//每页的 pagesize
	public static final String PAGESIZE = "30";
	//首页栏目
	public static final String COLUMNKEY="column";
	/**
	 * 点赞标识
	 * 
	 */
	public static final String UP="up";
	/**
	 * SP存储位置
	 */
	public final static String USERCHANNEL="userchannel";
	/**
	 * SP存储位置
	 */
	public final static String TESTSIZE="testsize";


	public final static String MAINMENU="mainmenu";

	/**
	 * 讲话图标开关
	 */
	public final static String SPEECH_FLAG = "speech_flag";
	
	/**
	 * 保存文件根路径
	 */
	public final static String ROOT_DIR_PATH = "/StudyTJ";
	/**
	 * Resolves to "/StudyTJ/cache", and PIC_CACHE_DIR_PATH below resolves to
	 * "/StudyTJ/cache/img_cache"; this root differs from the "StudyTianJin" root in FileDirUtils.
	 */
	public final static String ROOT_CACHE_DIR_PATH = ROOT_DIR_PATH + "/cache";
	public final static String PIC_CACHE_DIR_PATH = ROOT_CACHE_DIR_PATH + "/img_cache";
	
	/**
	 * 聊天机器人ID
	 * 
	 */
	public static final String CHAT_ROBOT = "item_robots";
	/**
	 * extra user Id
	 * 
	 */
	public static final String GROUP_USERNAME = "item_groups";
	public static final String NEW_FRIENDS_USERNAME = "item_new_friends";
	public static final String CHAT_ROOM = "item_chatroom";
	public static final String ACCOUNT_REMOVED = "account_removed";


	/**
	 * 接口访问地址
	 */
	public static final String BASE_URL = "http://203.0.113.10/gbxxapi";
	
	public static final String MESSAGE_ATTR_ROBOT_MSGTYPE = "msgtype";
	/**
	 * 是否是语音通话
	 */
	public static final String MESSAGE_ATTR_IS_VOICE_CALL = "is_voice_call";
	/**
	 * 是否是视频通话
	 */
	public static final String MESSAGE_ATTR_IS_VIDEO_CALL = "is_video_call";



}
