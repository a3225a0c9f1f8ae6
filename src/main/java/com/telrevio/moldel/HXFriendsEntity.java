/*
 * A plain bean of one friend, with getters and setters. It holds the two user ids and the friend's
 * image, nickname, birthday, gender, city, height, weight and signature.
 */
package com.telrevio.moldel;

/**
 * A friend of the signed-in user (uid) from the friend list answer.
 */
public class HXFriendsEntity {

	private long uid;
	private long fuid;
	private String fimage;
	private String fnick;
	private String fbirthday;
	private String fgender;
	private String fcity;
	/**
	 * Height and weight are kept as text, unlike the int height and weight of EdtProfile, so they
	 * must be parsed before any arithmetic.
	 */
	private String fheight;
	private String fweight;
	private String fsignature;

	/**
	 * All strings start null and both ids 0 until the setters fill them.
	 */
	public HXFriendsEntity() {
	}

	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	public long getFuid() {
		return fuid;
	}

	public void setFuid(long fuid) {
		this.fuid = fuid;
	}

	public String getFimage() {
		return fimage;
	}

	public void setFimage(String fimage) {
		this.fimage = fimage;
	}

	public String getFnick() {
		return fnick;
	}

	public void setFnick(String fnick) {
		this.fnick = fnick;
	}

	public String getFbirthday() {
		return fbirthday;
	}

	public void setFbirthday(String fbirthday) {
		this.fbirthday = fbirthday;
	}

	public String getFgender() {
		return fgender;
	}

	public void setFgender(String fgender) {
		this.fgender = fgender;
	}

	public String getFcity() {
		return fcity;
	}

	public void setFcity(String fcity) {
		this.fcity = fcity;
	}

	public String getFheight() {
		return fheight;
	}

	public void setFheight(String fheight) {
		this.fheight = fheight;
	}

	public String getFweight() {
		return fweight;
	}

	public void setFweight(String fweight) {
		this.fweight = fweight;
	}

	public String getFsignature() {
		return fsignature;
	}

	public void setFsignature(String fsignature) {
		this.fsignature = fsignature;
	}
}
