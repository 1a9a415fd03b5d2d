/*
 * Builds the document tree for hand ink data, creating every element as a HandElement carrying the
 * given integer tag name.
 */
package com.elnovex.widget.inkBrowser.hand;

import com.elnovex.widget.inkBrowser.dom.Attributes;
import com.elnovex.widget.inkBrowser.domImpl.DocumentImpl;

import org.w3c.dom.DOMException;

public class HandDocument extends DocumentImpl {

	public HandDocument() {
		super(1);
	}

	@Override
	public Attributes createElement(int tagName) throws DOMException {
		return new HandElement(this, tagName);
	}
}
