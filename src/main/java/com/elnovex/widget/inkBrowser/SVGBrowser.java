/*
 * Extends InkBrowser for documents whose builder is a HandDocumentBuilder, passing an image and
 * text to the builder before parsing and reading them back afterwards.
 */
package com.elnovex.widget.inkBrowser;

import com.elnovex.widget.inkBrowser.hand.HandDocumentBuilder;

public class SVGBrowser extends InkBrowser {


	/**
	 * 解析数据，图片和文本非空时先交给文档构建器。
	 */
	public void parse(byte[] data,byte[] image,String text) {
		HandDocumentBuilder builder = (HandDocumentBuilder) this.getInk().getDocumentBuilder();
		// A null or empty image or text is not passed on, so the builder keeps whatever it held
		// before.
		if(image!=null && image.length>0){
			builder.setImage(image);
		}
		if(text!=null && text.length()>0){
			builder.setText(text);
		}
		parse(data);
	}

	public byte[] getImageBuffer(){
		HandDocumentBuilder builder = (HandDocumentBuilder) this.getInk().getDocumentBuilder();
		return builder.getImageBuffer();
	}
	
	public String getTextBuffer(){
		HandDocumentBuilder builder = (HandDocumentBuilder) this.getInk().getDocumentBuilder();
		return builder.getText();
	}
}
