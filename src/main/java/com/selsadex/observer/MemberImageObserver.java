/*
 * Callback that receives a member's profile image as raw bytes; implementers must be Serializable.
 */
package com.selsadex.observer;

import java.io.Serializable;

public interface MemberImageObserver extends Serializable {

	public void updateMemberProfileImage(byte[] imageBytes);
}
