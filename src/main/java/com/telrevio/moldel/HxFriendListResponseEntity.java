/*
 * Holds the answer's profiles as Gson fills them; list stays null when the answer has no list.
 */
package com.telrevio.moldel;

import java.util.List;

/**
 * The userFriend#friendList answer: the friends' profiles.
 */
public class HxFriendListResponseEntity {

	private List<HxFriendListResponse> list;

	public List<HxFriendListResponse> getList() {
		return list;
	}
}
