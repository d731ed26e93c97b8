/*
 * Serializable holder for two strings, WEIXIN and WEIBO.
 */
package com.renrenia.dayshow.bean;

import java.io.Serializable;

public class Platform implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public String WEIXIN;
	public String WEIBO;

}
