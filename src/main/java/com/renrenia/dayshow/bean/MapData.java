/*
 * Generic response payload; each field is filled only when a response carries it, and list and
 * share share the same element type T.
 */
package com.renrenia.dayshow.bean;

import java.io.Serializable;
import java.util.List;

public class MapData<T> implements Serializable {

	/**
	 * Version 2 here, unlike the 1 in the other beans.
	 */
	private static final long serialVersionUID = 2L;
	
	public Platform platform;
	public User user;
	
	public List<T> list;
	
	public Helper helper;
	
	public List<T> share;
	
	public MeasureDetail measureDetail;
	
	public MeasureAdvice measureAdvice;

}
