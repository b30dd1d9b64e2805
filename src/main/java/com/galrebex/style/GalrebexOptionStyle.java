/*
 * Carries an option's layout resource, container view id and display kind; container starts at -1
 * and kind at LIST until setters change them.
 */
package com.galrebex.style;

public final class GalrebexOptionStyle {
	
	public static final int LIST = 0; // 列表类型界面
	
	public static final int BUTTON = 1; // 按钮类型界面
	
	public static final int WEB = 2; // 网页类型界面
	
	private int template;
	
	private int container = -1;
	
	private int type = LIST;

	public int getTemplate() {
		return template;
	}

	public void setTemplate(int template) {
		this.template = template;
	}

	public int getContainer() {
		return container;
	}

	public void setContainer(int container) {
		this.container = container;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

}
