/*
 * Name and value pair; the only constructor requires both, so there is no no-argument form.
 */
package com.renrenia.dayshow.bean;

import java.io.Serializable;

/**
 * 下拉选的参数
 */
public class Spinner implements Serializable {

	private static final long serialVersionUID = 1L;
	public String name;
	public String value;
	
	public Spinner(String name, String value) {
		super();
		this.name = name;
		this.value = value;
	}
	
}
