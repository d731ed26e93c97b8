/*
 * Serializable city-list entry, either a city name or a letter header marked by isLetter.
 */
package com.renrenia.dayshow.bean;

import java.io.Serializable;

public class City implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public String cityName;
	public String cityLetter;
	public boolean isAdd;
	public boolean isLetter;
	
	public City() {
		super();
	}

	/**
	 * Builds a header entry; cityName stays null and isAdd false.
	 */
	public City(String cityLetter, boolean isLetter) {
		super();
		this.cityLetter = cityLetter;
		this.isLetter = isLetter;
	}

}
