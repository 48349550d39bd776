/*
 * Read-only holder for an invitation's id and the other member's id, which Gson fills from the
 * JSON keys id and member_id.
 */
package com.ixvafen.api.v0.models.remote;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Gson-mapped record of an invitation from another member.
 */
public class Invitation implements Serializable {
	@Expose
	private Long id;

	@Expose
	@SerializedName("member_id")
	private Long memberId;

	public Long getId() {
		return id;
	}

	public Long getMemberId() {
		return memberId;
	}
}
