/*
 * Holds part, two result strings and the moisture average, all as text.
 */
package com.renrenia.dayshow.bean;

import java.io.Serializable;

/**
 * 单次检测 的记录
 */
public class Record implements Serializable {

	private static final long serialVersionUID = 1L;
	public String part;
	public String result;
	public String result2;
	public String measureMoistureAve;
	

}
