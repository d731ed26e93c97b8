/*
 * Serializable pair of strings, content and type, both kept as text.
 */
package com.renrenia.dayshow.bean;

import java.io.Serializable;

public class Helper implements Serializable {

	private static final long serialVersionUID = 1L;
	
	/**
	 * "content": "2222222", "type": "1"
	 */

	public String content;
	public String type;
}
