/*
 * Serializable holder whose setters store values as given, null included; id can only be written,
 * as no getter for it is declared.
 */
package com.garberia.cmdsbase.util.entity;

import java.io.Serializable;

/**
 * One FAQ item: title and HTML content.
 */
public class Entity implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private String title;
	private String content;

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
