/*
 * Wraps the account and the records into the udPedoData body, and toJson nests each UploadData
 * under data through Gson. The list is kept as given, so changes made to it before toJson show in
 * the JSON.
 */
package com.telrevio.moldel;

import com.google.gson.Gson;

import java.util.List;

/**
 * The udPedoData request: the account and the records not yet uploaded.
 */
public class UploadEntity {

	private long uid;
	private String password;
	private List<UploadData> data;

	public UploadEntity(long uid, String password, List<UploadData> data) {
		this.uid = uid;
		this.password = password;
		this.data = data;
	}

	public String toJson() {
		return new Gson().toJson(this);
	}
}
