package com.galrebex.style;

/**
 * Item template of a node: from holds property names and to the view ids they fill, index by
 * index. A style whose from and to are never set binds nothing.
 */
public final class GalrebexNodeStyle {

	private int template;

	private String[] from = new String[0];

	private int[] to = new int[0];

	/**
	 * 0 only binds, 1 opens the node's url as a new result, 2 opens it in the browser.
	 */
	private int type = 0;

	public int getTemplate() {
		return template;
	}

	public void setTemplate(int template) {
		this.template = template;
	}

	public String[] getFrom() {
		return from;
	}

	public void setFrom(String[] from) {
		this.from = from;
	}

	public int[] getTo() {
		return to;
	}

	public void setTo(int[] to) {
		this.to = to;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
