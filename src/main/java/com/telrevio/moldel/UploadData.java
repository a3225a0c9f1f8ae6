/*
 * Carries one sport record into UploadEntity's JSON. The fields are set only by the constructors
 * and read only by Gson's reflection, so a new field here reaches the request without further
 * code.
 */
package com.telrevio.moldel;

/**
 * One sport record sent with udPedoData: date is yyyyMMddHHmm, the figures are text.
 */
public class UploadData {

	private String date;
	private String flag;
	private String steps;
	private String distance;
	private String calorie;
	private int uploaded;
	private int sporttime;

	public UploadData(String date, String flag, String steps, String distance, String calorie, int uploaded) {
		this.date = date;
		this.flag = flag;
		this.steps = steps;
		this.distance = distance;
		this.calorie = calorie;
		this.uploaded = uploaded;
	}

	/**
	 * The shorter constructor leaves sporttime at 0, which Gson still writes, because a primitive
	 * field is never null.
	 */
	public UploadData(String date, String flag, String steps, String distance, String calorie, int uploaded,
			int sporttime) {
		this(date, flag, steps, distance, calorie, uploaded);
		this.sporttime = sporttime;
	}
}
