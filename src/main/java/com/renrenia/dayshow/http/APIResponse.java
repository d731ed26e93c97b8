/*
 * Response envelope: a message, a status string and a generic MapData payload.
 */
package com.renrenia.dayshow.http;

import com.renrenia.dayshow.bean.MapData;

import java.io.Serializable;

public class APIResponse<T> implements Serializable {

	private static final long serialVersionUID = 1L;

	public String msg;
	public String status;
	public MapData<T> data;

}
