/*
 * Document root node: it is a container with no owner document of its own, since it passes null to
 * super, and it keeps the docType given at construction. Elements made by createElement get this
 * document as their owner, which is what the owner-document checks in NodeContainer compare
 * against. insertChild allows at most one Attributes child before handing over to NodeContainer's
 * insertion, and getDocumentElement scans the children for that one.
 */
package com.elnovex.widget.inkBrowser.domImpl;

import com.elnovex.widget.inkBrowser.dom.Attributes;
import com.elnovex.widget.inkBrowser.dom.ElementNode;
import com.elnovex.widget.inkBrowser.dom.Node;

import org.w3c.dom.DOMException;

public class DocumentImpl extends NodeContainer implements ElementNode {
    private int docType;
    
    public DocumentImpl(int docType) {
        super(null);
        this.docType = docType;
    }


    @Override
    public Attributes createElement(int name) throws DOMException {
        return new ElementImpl(this, name);
    }

    @Override
    public int getDocType() {
        return docType;
    }

    @Override
    public Attributes getDocumentElement() {
        // Scans the children in order and returns the first Attributes child, or null when there
        // is none.
        for(int n = 0; n < children.size(); n++) {
            if(children.get(n) instanceof Attributes) {
                return (Attributes) children.get(n);
            }
        }
        return null;
    }
    
    @Override
    public int getLocalName() {
        return 0x8000;
    }

    @Override
    public short getNodeKind() {
        return org.w3c.dom.Node.DOCUMENT_NODE;
    }

    @Override
    public Node insertChild(Node newChild, int index) throws DOMException {
        // The current root element is itself counted here, so inserting it again at another
        // position throws as well.
        if(newChild instanceof Attributes && getDocumentElement() != null) {
            throw new DOMException(DOMException.HIERARCHY_REQUEST_ERR, "Only one root element allowed");
        }
        return super.insertChild(newChild, index);
    }
}
