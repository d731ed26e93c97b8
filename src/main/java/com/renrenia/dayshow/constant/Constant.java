/*
 * Shared constants: period type names and their numeric codes, preference file and key names,
 * gender codes, a phone-number pattern and skin-type label arrays.
 */
package com.renrenia.dayshow.constant;

public class Constant {
	/**
	 * These names are a separate set from the code values below, so TODAY_TYPE is not the same as
	 * TODAY.
	 */
	public static final String MONTH_TYPE ="MONTH_TYPE";
	public static final String TODAY_TYPE ="TODAY_TYPE";
	public static final String WEEK_TYPE ="WEEK_TYPE";
	
	/**
	 * Period codes in ascending order of length: TODAY is 1, WEEK is 2, MONTH is 3.
	 */
	public static final String WEEK ="2";
	public static final String MONTH ="3";
	public static final String TODAY ="1";
	
	/**
	 * Not final, unlike its neighbours, so any code can reassign it at runtime.
	 */
	public static String SP_NAME  = "CARE";
	/** 缓存中key值*/
	public static final String IS_LOGIN = "is_login";
	public static final String IS_THIRD_LOGIN = "is_third_login";
	
	/**
	 * Key names under which user profile fields are cached, one per User field that is saved.
	 */
	public static final String USER_ID   = "user_id";
	public static final String USER_PHONE = "user_phone";
	public static final String USER_GENDER   = "user_gender";
	public static final String USER_YEAR  = "user_year";
	public static final String USER_WEIGHT  = "user_weight";
	public static final String USER_HEIGHT  = "user_height";
	public static final String USER_SKIN  = "user_skin";
	public static final String USER_NICK_NAME  = "user_nick_name";
	public static final String USER_AVATER  = "user_avater";
	
	public static final String THIRD_PART_ID  = "open_id";

	/**
	 * Same codes as the User.gender default.
	 */
	public static final String   MALE = "1"; 
	public static final String   FEMALE = "2";
	
	/**
	 * Matches exactly 11 digits: a 1, then one of 3, 4, 5, 7 or 8, then nine more digits; for
	 * example 13812345678 matches and 12812345678 does not.
	 */
	public static final String TELREGEX = "^(1([34578][0-9]))\\d{8}$";
	
	public static final String HEAD_PIC = "head_pic";
	
	/**
	 * Ten labels, one for each skin grade; code that indexes this array must stay within 0 to 9.
	 */
	public static final String[] SKIN = { "敏感性", "偏敏感", "偏中性", "中  性", "偏油性",
			"油  性", "偏干性", "干  性", "偏混合性", "混合性" };

	/**
	 * Five coarse labels; this is a separate array from SKIN, and its positions do not line up
	 * with SKIN's.
	 */
	public static final String[] SKIN_TYPE = { "敏感性", "中  性", "油  性", "干 性",
			"混合性" };
	
	
}
