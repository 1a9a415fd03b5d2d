/*
 * Parses mind-map JSON into Node objects held in NodeService's static tables. parserJson2Obj wraps
 * the text in brackets if needed and finds the first element with a mindmap key, whose root object
 * fills the shared NodeService.rootNode. parserChildNode then recurses through the children
 * arrays, creating nodes level by level. It stores each node in allNodesMap by id and appends its
 * id under its parent id in nodeToSubNode. Nothing is cleared first, so a second parse adds to the
 * same maps.
 */
package com.pelteria;

import android.graphics.Color;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Json 到 Node解析器
 * 
 */
public class JasonParserToNode {

	private final String tag = this.getClass().getName();
	private TitleService titleService = null;
	private MapConfig mapConfig;

	public JasonParserToNode(MapConfig mapConfig) {
		titleService = new TitleService(mapConfig);
		this.mapConfig = mapConfig;
	}

	/**
	 * 搜索到mindmap生成节点对象的root节点
	 * 
	 * @param jsonText
	 * @return
	 * @throws JSONException
	 */
	private JSONObject searchRootJsonObject(String jsonText) throws JSONException {
		JSONArray jsonRootArray = new JSONArray(jsonText);
		JSONObject jsonRootObject = null;
		int j = jsonRootArray.length();
		for (int i = 0; i < j; i++) {
			JSONObject object = jsonRootArray.getJSONObject(i);
			for (Iterator<String> iter = object.keys(); iter.hasNext();) {
				String key = iter.next();
				// Returns at the first element that has a mindmap key; getJSONObject throws
				// JSONException if that object has no root.
				if (key.equals("mindmap")) {
					JSONObject mindmap = object.getJSONObject(key);
					jsonRootObject = mindmap.getJSONObject("root");
					return jsonRootObject;
				}
			}
		}
		// Still null here when no element has a mindmap key, which the caller logs and stops on.
		return jsonRootObject;
	}

	/**
	 * 将jsonText中的数组数据解析到Node中
	 * 
	 * @param jsonText
	 * @throws JSONException
	 */
	public void parserJson2Obj(String jsonText) throws JSONException {
		if (jsonText == null || "".equals(jsonText)) {
			Log.i(tag, "\u6ca1\u6709\u9700\u8981\u89e3\u6790\u7684\u6570\u636e!!");
			return;
		}

		// Example: {"mindmap":{...}} becomes [{"mindmap":{...}}], while text already starting with
		// [ and ending with ] is left unchanged.
		jsonText = toCompleteJson(jsonText);
		JSONObject rootObject = searchRootJsonObject(jsonText);
		if (rootObject == null) {
			Log.i(tag, "\u627e\u4e0d\u5230\u6839!!");
		} else {
			this.parserRootNode(rootObject); // 加载根节点
		}
	}

	/**
	 * 转换成完整的json格式(加“[”和“]”)
	 * 
	 * @return
	 */
	private String toCompleteJson(String jsonText) {
		String partal = "";
		if (!jsonText.startsWith("[")) {
			partal = "[";
		}

		String s = partal + jsonText;

		if (!s.endsWith("]")) {
			s += "]";
		}
		return s;
	}

	/**
	 * 解析根节点数据
	 * 
	 * @param root
	 * @throws JSONException
	 */
	private void parserRootNode(JSONObject root) throws JSONException {
		// 封装根节点对象
		Node rootNode = NodeService.rootNode;
		rootNode.setLevel(0); // 表示根节点
		rootNode.setOpen(true); // 全部打开
		// Keys are handled in iteration order, so children may be parsed before or after the root
		// title.
		for (Iterator<String> iterator = root.keys(); iterator.hasNext();) {
			// 当前根节点属性
			String currentRootNode_Key = iterator.next();
			if (currentRootNode_Key.equals("id")) {
				rootNode.setId(root.getString(currentRootNode_Key));
			} else if (currentRootNode_Key.equals("parentId")) {
				// The root's parent id is always null, whatever the JSON holds.
				rootNode.setParentId(null);
			} else if (currentRootNode_Key.equals("text")) {
				rootNode.style = new Style(Color.WHITE, 3, mapConfig.root_text_color, mapConfig.FONT_SIZE + 7); 
				
				JSONObject titleObject = root.getJSONObject(currentRootNode_Key);
				String title = titleObject.getString("caption");

				title = filter(title); // 过滤字符串

				Title t = new Title(title);
				rootNode.title = t;
				titleService.initRootTitle(rootNode, t, rootNode.style);
				rootNode.setTitle(t);

			} else if (currentRootNode_Key.equals("children")) {
				// Passing 0 makes the root's direct children level 1.
				JSONArray rootarray = root.getJSONArray("children");
				// 解析第2-n层
				parserChildNode(rootarray, rootNode, 0);
			}
		}
	}

	/**
	 * 根据json对象的子节点，解析成节点对象
	 * 
	 * @param rootarray
	 * @throws JSONException 
	 */
	private void parserChildNode(JSONArray rootarray,Node parent,int childlevel) throws JSONException{
		int len = rootarray.length();
		// The level only rises when the array has entries, so an empty children array marks no
		// child and creates nothing.
		if(len > 0){
			parent.setHaveChild(true);  // 设置有儿子
			childlevel++;
		}
		for (int i = 0; i < len; i++) {
			Node currentNode = new Node();
			currentNode.setLevel(childlevel);
			
			if(currentNode.getLevel() == 1){ //如果是第二层时，线就使用初始规定好的颜色
				// Level-1 nodes cycle through the palette by index: with the 10 shown colours, the
				// 11th child reuses the first.
				int colorIndex = i % mapConfig.defaultLineValue.length;
				String hexStringColor = mapConfig.defaultLineValue[colorIndex];
				int lineColor = Color.parseColor(hexStringColor);
				currentNode.style = new Style(lineColor, mapConfig.lineWidth, mapConfig.DEFAULT_TEXT_COLOR, mapConfig.FONT_SIZE);
			}else{
				// Deeper nodes share their parent's Style instance, so the whole branch keeps the
				// colour of its level-1 ancestor.
				currentNode.style = parent.style;  // 从父节点样式
			}
			
			JSONObject object = rootarray.getJSONObject(i);
			for (Iterator<String> iter = object.keys(); iter.hasNext();) {
				String key = iter.next();
				if (key.equals("id")) {
					
					currentNode.setId(object.getString(key));

				} else if (key.equals("parentId")) {
					String value = object.get(key) == null ? "0" : object.getString(key);
					currentNode.setParentId(value);

				} else if(key.equals("foldChildren")){
					// Only the presence of the key closes the node; its value is not read.
					currentNode.setOpen(false);  // 默认是关闭状态
				} else if(key.equals("text")){
					JSONObject titleObject = object.getJSONObject(key);
					String title = titleObject.getString("caption");
					
					title = filter(title);  // 过滤字符串
					
					Title t = new Title(title);
					currentNode.title = t;
					titleService.init(currentNode, t, currentNode.style); // 标题样式
					currentNode.setTitle(t);
					
				} else if(key.equals("children")){
					currentNode.isOpen = false;
					// Recursion finishes the whole subtree before this node is registered below,
					// so descendants enter the maps first.
					parserChildNode(object.getJSONArray(key),currentNode,currentNode.getLevel());
				}
				
			}
			// Registration runs after every key is read, so the id set from the JSON is used.
			NodeService.allNodesMap.put(currentNode.getId(),currentNode);
			
			// Children are grouped by the parentId read from the JSON, not by the Node they were
			// parsed under.
			String keyId = currentNode.getParentId();
			Map<String,List<String>> sets = NodeService.nodeToSubNode;
			List<String> list;
			if(sets.containsKey(keyId)){
				list = sets.get(keyId);
			}else{
				list = new ArrayList<String>();
				sets.put(keyId,list);
			}
			
			// Ids are appended in array order, so each list keeps the JSON sibling order.
			list.add(currentNode.getId());
		}
	}

	/**
	 * 过滤字符串
	 * @param word
	 * @return
	 */
	private String filter(String word) {
		// Example: "a\r\nb\nc" becomes "abc". The pair is removed first, and a lone \r is kept.
		if (word.contains("\r\n")) { // 过滤回车符与换行符
			word = word.replace("\r\n", "");
		}

		if (word.contains("\n")) { // 过滤回车符与换行符
			word = word.replace("\n", "");
		}

		return word;
	}
}
