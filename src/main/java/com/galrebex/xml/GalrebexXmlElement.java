package com.galrebex.xml;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A group of nodes inside an option, for example one tab of the cinema list.
 */
public final class GalrebexXmlElement {

	private final HashMap<String, String> attributes;

	private final List<GalrebexXmlNode> nodes = new ArrayList<GalrebexXmlNode>();

	GalrebexXmlElement(HashMap<String, String> attributes) {
		this.attributes = attributes;
	}

	public HashMap<String, String> getAttributes() {
		return attributes;
	}

	public List<GalrebexXmlNode> getNodes() {
		return nodes;
	}

	void addNode(GalrebexXmlNode node) {
		nodes.add(node);
	}
}
