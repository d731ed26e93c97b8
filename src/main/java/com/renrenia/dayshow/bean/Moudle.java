/*
 * Serializable content item with an id, timestamps, link, level, nested image data and an isCheck
 * flag that defaults to false.
 */
package com.renrenia.dayshow.bean;

import java.io.Serializable;

public class Moudle implements Serializable {

	private static final long serialVersionUID = 1L;

	public String id;
	public String createDate;
	public String updateDate;
	public String number;
	public String name;
	public Image image;
	public String linkUrl;
	public String content;
	public String level;
	public boolean isCheck;

	/**
	 * Non-static inner class, so each Image holds a reference to its enclosing Moudle, and Java
	 * serialization of an Image also writes that Moudle.
	 */
	public class Image implements Serializable {

		private static final long serialVersionUID = 1L;

		public String path;

		public String createDate;
		public String thumbs;
		public String attribute;

	}

}
