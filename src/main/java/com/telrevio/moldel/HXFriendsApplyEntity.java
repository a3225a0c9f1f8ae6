/*
 * A plain bean of a friend request: the two user ids and the sender's image and nickname, with
 * getters, setters and a no-argument constructor.
 */
package com.telrevio.moldel;

/**
 * A friend request to the signed-in user (uid) from fuid.
 */
public class HXFriendsApplyEntity {

	private long uid;
	/**
	 * Both ids are long, matching the long uid of the request classes.
	 */
	private long fuid;
	private String fimage;
	private String fnick;

	public HXFriendsApplyEntity() {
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
}
