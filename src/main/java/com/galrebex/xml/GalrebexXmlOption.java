package com.galrebex.xml;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * One section of a result page: the option tag's attributes and its elements in document order.
 */
public final class GalrebexXmlOption {

	private final HashMap<String, String> attributes;

	private final List<GalrebexXmlElement> elements = new ArrayList<GalrebexXmlElement>();

	GalrebexXmlOption(HashMap<String, String> attributes) {
		this.attributes = attributes;
	}

	public HashMap<String, String> getAttributes() {
		return attributes;
	}

	public List<GalrebexXmlElement> getElements() {
		return elements;
	}

	void addElement(GalrebexXmlElement element) {
		elements.add(element);
	}
}
