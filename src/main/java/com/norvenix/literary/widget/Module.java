package com.norvenix.literary.widget;

/**
 * One tile of the home page (item of ModuleData.colums): the column id (numeric, 1-based), its
 * name, its icon URL and the count of new items (hint, "0" for none).
 */
public class Module {

	private String id;
	private String name;
	private String icon;
	private String hint;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getHint() {
		return hint;
	}

	public void setHint(String hint) {
		this.hint = hint;
	}
}
