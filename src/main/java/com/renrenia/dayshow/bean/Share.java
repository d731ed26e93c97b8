/*
 * Serializable share entry holding an id, a name and content text.
 */
package com.renrenia.dayshow.bean;

import java.io.Serializable;

public class Share implements Serializable {

	private static final long serialVersionUID = 1L;
	public String id;
	public String name;
	public String content;

}
