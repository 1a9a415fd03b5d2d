/*
 * Adapts the DataParser interface to JasonParserToNode, which fills the shared NodeService node
 * tables. A URL is first fetched through HttpService and the body is then parsed like a string.
 * Every parse builds a new JasonParserToNode from the same MapConfig. A JSONException is printed
 * and swallowed, so callers get no error signal.
 */
package com.pelteria;

import com.android.common.service.HttpService;
import com.common.parser.DataParser;

import org.json.JSONException;

public class DefaultDataParser implements DataParser {
	private MapConfig mapConfig;

	public DefaultDataParser(MapConfig mapConfig) {
		this.mapConfig = mapConfig;
	}

	@Override
	public void parseFromUrl(String url) {
		loadDataById(url);
	}

	@Override
	public void parseFromString(String json) {
		parserJson(json);
	}

	/**
	 * 根据url加载数据转换成对象
	 * 
	 * @param url
	 */
	private void loadDataById(String url) {
		// The empty default means a failed fetch still reaches parserJson, and parserJson2Obj
		// returns at once on an empty string, so no nodes are changed.
		String json = "";
		try {
			json = HttpService.instance().loadNetWorkData(url); // 加载网络数据
		} catch (Exception e) {
			e.printStackTrace();
		}
		parserJson(json);
	}

	/**
	 * 解析json数据
	 * 
	 * @param json
	 */
	private void parserJson(String json) {
		try {
			JasonParserToNode p = new JasonParserToNode(mapConfig);
			p.parserJson2Obj(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void parseFromFile(String filePath) {
	}

}
