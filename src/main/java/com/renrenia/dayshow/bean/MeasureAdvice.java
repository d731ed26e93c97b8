/*
 * Serializable advice for one part, comparing the latest, average and compared grease and moisture
 * values; every value stays a string.
 */
package com.renrenia.dayshow.bean;

import java.io.Serializable;

public class MeasureAdvice implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public String part;
	public String result;
	public String measureGreaseLast;
	public String measureGreaseAve;
	public String measureGreaseCompare;
	public String measureMoistureLast;
	public String measureMoistureAve;
	public String measureMoistureCompare;

	
}
