/*
 * Document whose createElement builds a plain ElementImpl for any tag number; the parent
 * constructor always receives the fixed argument 3.
 */
package com.elnovex.widget.inkBrowser.isf;

import com.elnovex.widget.inkBrowser.dom.Attributes;
import com.elnovex.widget.inkBrowser.domImpl.DocumentImpl;
import com.elnovex.widget.inkBrowser.domImpl.ElementImpl;

import org.w3c.dom.DOMException;

public class ISFDocument extends DocumentImpl {

    public ISFDocument() {
        super(3);
    }

    @Override
    public Attributes createElement(int tag) throws DOMException {
        return new ElementImpl(this, tag);
    }
}
