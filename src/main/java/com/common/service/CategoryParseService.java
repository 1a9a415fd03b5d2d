/*
 * Reads a category list from XML into two caller-supplied maps: entities by id, and for each
 * parent id the comma-joined ids of its children. After loading the root element's children, it
 * picks the root id and walks down from it, setting each entity's level and whether it has
 * children. The maps are the caller's own objects, so results appear there and repeated parse
 * calls add to them.
 */
package com.common.service;

import com.common.entity.MarketCategoryEntity;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class CategoryParseService {
	
	private Map<String, MarketCategoryEntity> marketCateList = new HashMap<String, MarketCategoryEntity>();
	private Map<String, String> marketCateRelated = new HashMap<String, String>();
	/**
	 * Parent id that matches no loaded id; null until a parse finds one, and read through
	 * findRootId.
	 */
	private String marketRootDefaultId = null;
	
	public CategoryParseService(Map<String, MarketCategoryEntity> marketCateList, Map<String, String> marketCateRelated){
		this.marketCateList = marketCateList;
		this.marketCateRelated = marketCateRelated;
	}
	
	public void parse(String xml) throws ParserConfigurationException, SAXException, IOException{
		
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();  
		DocumentBuilder builder = factory.newDocumentBuilder();  
		// The string is encoded with the platform default charset before the DOM parser reads it.
		InputStream iStream = new ByteArrayInputStream(xml.getBytes());
		Document dm = builder.parse(iStream);  
		Element element = dm.getDocumentElement(); 
		parseMarketCategory(element);     
	}
	
	public void parse(File file) throws ParserConfigurationException, SAXException, IOException{
		
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();  
		DocumentBuilder builder = factory.newDocumentBuilder();  
		Document document = builder.parse(file);  
		Element element = document.getDocumentElement(); 
		parseMarketCategory(element);     
	}
	
	public String findRootId(){
		return marketRootDefaultId;
	}
	
	private void parseMarketCategory(Element element){
		if(element != null && element.hasChildNodes() ){
	       NodeList root=element.getChildNodes(); 
	    
	       for(int ii=0;ii<root.getLength();ii++)  
	       { 
	        
	          Node node=root.item(ii); 
	
	          if (node != null)
	          {
		          if(node.getNodeType() == Node.ELEMENT_NODE )
		          {
			          MarketCategoryEntity mce= new MarketCategoryEntity();
		        	  mce.isOpen=false;
		        	  
		        	  // getAttribute returns "" for a missing attribute, so such items are keyed
		        	  // by "" rather than null.
		        	  mce.columnId = ((Element) node).getAttribute("id");
		        	  mce.parentId = ((Element) node).getAttribute("parent_id");
		        	  
		        	  if( node.hasChildNodes()){
		        		  
		        		  NodeList nl = node.getChildNodes();
		        		  for (int j = 0; j < nl.getLength(); j++) {
		        			  Node child = nl.item(j);
		        			  if(child.getNodeType() == Node.ELEMENT_NODE ){
		        				  if("content".equals(child.getNodeName()) && child.hasChildNodes()){
		        					  NodeList nl2 = child.getChildNodes();
		        					  for(int k=0; k < nl2.getLength(); k++){
		        						  Node child2 = nl2.item(k);
		        						  if(child2.getNodeType() == Node.ELEMENT_NODE && "name".equals(child2.getNodeName())){
		        							  // Only name elements under content set the name;
		        							  // with several, the last one wins.
		        							  mce.name =((Element)child2).getTextContent() ;
		        						  }
		        					  }
		        				  }		        				  
		        			 }
		        		  }     		          
		        	  }
		        	  marketCateList.put(mce.columnId,mce) ;
		        	  
		        	  // Child ids are appended in document order; for example, items A and B under
		        	  // parent 0 give "0" -> "A,B".
		        	  String s = marketCateRelated.get(mce.parentId);
		        	  if(s == null || "".equals(s)){
		        		  s=mce.columnId;
		        	  } else {
		        		  s=s+","+mce.columnId;
		        	  }
		        	  marketCateRelated.put(mce.parentId, s);
		          }
	       }
       }
       // 根节点：父节点不在列表中的那个
       for (Map.Entry<String, MarketCategoryEntity> en:marketCateList.entrySet()){
    	  // HashMap iteration order decides which qualifying parent becomes the root when more
    	  // than one parent id is missing from the list.
    	  String pid=en.getValue().parentId;
    	  if (marketCateList.get(pid) == null){
    		  marketRootDefaultId=pid;
    		  break;
    	  }
      }
    
       String pids = marketCateRelated.get(marketRootDefaultId);
       if (pids != null && !"".equals(pids)){
    	   parseMarketChildCategory(pids, 1);
       }
      
     }
	}
	
	/**
	 * Gives each listed id the level passed in, marks it as a parent when it has its own child
	 * list, and recurses with level+1. Example: root 0 with child A, and A with child B, gives A
	 * level 1 and isParent true, and B level 2 and isParent false.
	 */
	private void parseMarketChildCategory(String pids,int level){
	    int l=level+1;
	    String[] pstr=pids.split(",");
	    for (int i=0;i < pstr.length ;i++ ){
	    	MarketCategoryEntity mce=marketCateList.get(pstr[i]);
	    	mce.level=level;
	    	
	    	String pids2=marketCateRelated.get(pstr[i]);
	    	if (pids2 == null || "".equals(pids2)){
	    		mce.isParent=false;
	    	}else{
	    		mce.isParent=true;
	    		parseMarketChildCategory(pids2,l);
	    	}

	        marketCateList.put(pstr[i], mce);
	    }
      }
}
