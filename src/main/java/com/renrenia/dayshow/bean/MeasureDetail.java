/*
 * Serializable detail for one measured part: averages, two result strings and a list of individual
 * MeasureDetailContent readings.
 */
package com.renrenia.dayshow.bean;

import java.io.Serializable;
import java.util.List;

public class MeasureDetail implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public String currentTime;
	public String part;
	public String result1;
	public String result2;
	public String measureMoistureAve;
	public String measureGreaseAve;
	public List<MeasureDetailContent> list;

}
