/*
 * Serializable question and answer pair of strings for a help screen.
 */
package com.renrenia.dayshow.bean;

import java.io.Serializable;

public class Help implements Serializable{

	private static final long serialVersionUID = 1L;
	
	/**
	 * "question": "...", "answer": "..."
	 */
	public String question;
	public String answer;

}
