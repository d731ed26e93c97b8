/*
 * Serializable user profile with every field, including year, weight and height, held as strings.
 */
package com.renrenia.dayshow.bean;

import java.io.Serializable;

public class User implements Serializable {

	private static final long serialVersionUID = 1L;

	public String id;
	public String mobile;
	public String year;
	public String weight;
	public String height;
	/**
	 * The default "1" equals Constant.MALE, so a new User counts as male until set.
	 */
	public String gender = "1"; // 1男2女
	public String skin;
	public String avater;
	public String nickname;
	public String bind;


}
