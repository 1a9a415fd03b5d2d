/*
 * Runtime exception carrying the element attributes, an error code and parameters from a failed
 * bridge step; the line and the graphics node are set afterwards through setters. getMessage
 * reports the code, the line and the element's local name as a number, or a placeholder when there
 * is no element.
 */
package com.elnovex.widget.inkBrowser.codec;

import com.elnovex.widget.inkBrowser.dom.Attributes;
import com.elnovex.widget.inkBrowser.node.AbstractGraphicsNode;

public class BridgeException extends RuntimeException {
	
	protected int line;
	protected AbstractGraphicsNode node;
	protected Attributes element;
	protected String code;
	protected Object[] params;

	public BridgeException(Attributes element, String code, Object[] params) {
		this.element = element;
		this.code = code;
		this.params = params;
	}

	public Attributes getElement() {
		return this.element;
	}

	public void setLine(int line) {
		this.line = line;
	}

	public void setNode(AbstractGraphicsNode node) {
		this.node = node;
	}

	public AbstractGraphicsNode getNode() {
		return this.node;
	}
	
	@Override
	public String getMessage() {
		String lname = "<Unknown Element>";
		if (this.element != null) {
			lname = Integer.toString(this.element.getLocalName());
		}

		return "Exception: " + this.code + "\nline " + this.line + "element "
				+ lname;
	}

	public String getCode() {
		return code;
	}
}
