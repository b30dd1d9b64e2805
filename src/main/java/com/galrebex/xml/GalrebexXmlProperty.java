package com.galrebex.xml;

/**
 * A named value of a node, its text trimmed.
 */
public final class GalrebexXmlProperty {

	private final String name;

	private final String text;

	GalrebexXmlProperty(String name, String text) {
		this.name = name;
		this.text = text;
	}

	public String getName() {
		return name;
	}

	public String getText() {
		return text;
	}
}
