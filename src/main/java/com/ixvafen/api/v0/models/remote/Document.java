package com.ixvafen.api.v0.models.remote;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * Gson-mapped record of a document; its content is encrypted with the account's content key.
 */
public class Document implements Serializable {
	@Expose
	private Long id;

	@Expose
	private String content;

	public Long getId() {
		return id;
	}

	public String getContent() {
		return content;
	}
}
