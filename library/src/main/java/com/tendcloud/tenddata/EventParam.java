/*
 * Mutable bean with a key and an xpath; both stay null until their setters run.
 */
package com.tendcloud.tenddata;

/**
 * One value a rule collects: the text of the view at xpath, sent under key.
 */
public final class EventParam {

	private String key;
	private String xpath;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getXpath() {
		return xpath;
	}

	public void setXpath(String xpath) {
		this.xpath = xpath;
	}
}
