package com.galrebex.xml;

import java.util.HashMap;

/**
 * One item of an element: the node tag's attributes and its properties by name.
 */
public final class GalrebexXmlNode {

	private final HashMap<String, String> attributes;

	private final HashMap<String, GalrebexXmlProperty> data = new HashMap<String, GalrebexXmlProperty>();

	GalrebexXmlNode(HashMap<String, String> attributes) {
		this.attributes = attributes;
	}

	public HashMap<String, String> getAttributes() {
		return attributes;
	}

	/**
	 * Property name to property; a later property of the same name replaces an earlier one.
	 */
	public HashMap<String, GalrebexXmlProperty> getData() {
		return data;
	}

	void addProperty(GalrebexXmlProperty property) {
		data.put(property.getName(), property);
	}
}
