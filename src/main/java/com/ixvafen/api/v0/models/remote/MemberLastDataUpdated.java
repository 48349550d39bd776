/*
 * Wraps the single last_data_update JSON value, which Gson turns into a Date using whatever date
 * handling its configuration sets; there is no setter.
 */
package com.ixvafen.api.v0.models.remote;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

/**
 * Gson-mapped time of the member's last data update.
 */
public class MemberLastDataUpdated implements Serializable {
	@Expose
	@SerializedName("last_data_update")
	private Date lastDataUpdate;

	public Date getLastDataUpdate() {
		return lastDataUpdate;
	}
}
