/*
 * Connects elements with name code 60 to ImageNode objects. The picture is stored as encoded bytes
 * in attribute 6 of a child element, not on the element itself. createNode decodes those bytes
 * into the node's bitmap. applyElementAttributes compresses the bitmap into a new child element
 * with name code 51 and appends it.
 */
package com.elnovex.widget.inkBrowser.codec;

import android.graphics.Bitmap;
import com.elnovex.widget.inkBrowser.dom.Attributes;
import com.elnovex.widget.inkBrowser.dom.TypedValue;
import com.elnovex.widget.inkBrowser.node.AbstractGraphicsNode;
import com.elnovex.widget.inkBrowser.node.ImageNode;

public class ImageBridge extends NodeBridge {

    @Override
    public int getLocalName() {
        return 60;
    }

    @Override
    public int getNodeType() {
        return 3;
    }

    @Override
    protected AbstractGraphicsNode createShapeNode() {
        return new ImageNode();
    }

    @Override
    public AbstractGraphicsNode createNode(BuildContext ctx, Attributes element) {
        ImageNode imageNode = (ImageNode) super.createNode(ctx, element);
        if (imageNode != null) {
        	TypedValue content = null;
        	// Only the first child is read, and it is cast to Attributes. An element without
        	// children yields a node with no bitmap.
        	Attributes e = (Attributes)element.getFirstChild();
        	if( e != null ){
        		content = e.getAttribute(6);
        	}
            if (content != null) {
                imageNode.setBitmap(ValueConverter.readBitmap(content));
                // Bytes that cannot be decoded only print a stack trace, and the node is still
                // returned with a null bitmap.
                if (imageNode.getBitmap() == null) {
	                 Exception ex=new Exception("convert  byte[] to Bitmap error:ImageNode.getBitmap()=null");
	                 try {
	                    throw ex;
	                } catch (Exception e1) {
	                    e1.printStackTrace();
	                }
                }
            }
        }
        return imageNode;
    }
    /**
     * Writes the attributes of the specified graphics node to the element.
     *
     * @param ctx the bridge context
     * @param node the graphics node to read
     * @param element the element to update
     */
    @Override
    public void applyElementAttributes(BuildContext ctx, AbstractGraphicsNode node, Attributes element) {
    	super.applyElementAttributes( ctx, node, element);
    	ImageNode img = (ImageNode)node;
    	Bitmap bitmap = img.getBitmap();
        // No child element is added for a node without a bitmap.
        if (bitmap != null) {
        	Attributes e = context.getDocument().createElement(51);
        	e.setAttribute(6, 
        			ValueConverter.fromBitmap(bitmap));
        	element.appendChild(e);
        }
    }
}
