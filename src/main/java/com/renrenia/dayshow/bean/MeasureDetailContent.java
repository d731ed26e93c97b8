/*
 * Serializable single reading of moisture and grease, with its creation date, all stored as
 * strings.
 */
package com.renrenia.dayshow.bean;

import java.io.Serializable;

public class MeasureDetailContent implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public String measureMoisture;
	public String measureGrease;
	public String createDate;


}
