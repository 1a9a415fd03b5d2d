/*
 * Turns XML text into Java objects or string maps by walking pull-parser events. Each public
 * method builds its own KXmlParser over a StringReader and calls nextTag() once. It then loops on
 * next() until END_DOCUMENT, remembering the element whose text is being read. Object results go
 * through setValue, which maps an element name to a one-String setter found by reflection. Map
 * results store element text under the element's name, or under an attribute value. The instance
 * holds no fields of its own, so the single object from newInstance can serve every caller.
 */
package com.common.parser;

import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XMLParser {
	private static XMLParser parser = null;

	private XMLParser() {
	}

	/**
	 * Creates the shared instance on the first call and returns that same one afterwards; the
	 * private constructor leaves this as the only way to get one.
	 */
	public static XMLParser newInstance() {
		if (parser == null) {
			parser = new XMLParser();
		}
		return parser;
	}

	/**
	 * 把xml解析成一个Object对象
	 * @param XML 要解析的字符串
	 * @param obj 解析结果存放的对象
	 * @param TagName 唯一的节点名称
	 * @throws XmlPullParserException
	 * @throws IOException
	 * @throws Exception
	 */
	public void parserXML2Obj(String XML, Object obj, String TagName)
			throws XmlPullParserException, IOException, Exception {
		KXmlParser parser = new KXmlParser();
		parser.setInput(new StringReader(XML));
		// nextTag() moves past leading whitespace to the root start tag, and the loop below begins
		// there.
		parser.nextTag();
		if (obj == null) {
			throw new NullPointerException("Object is null,please init Object");
		}
		int event = parser.getEventType();
		String tmpTagName = null;
		// A non-empty START_TAG records its name, the following TEXT goes to setValue under that
		// name, and every END_TAG clears it. Parsing stops at the first end tag named TagName, or
		// at the end of the document. Example: <user><name>Tom</name><age>3</age></user> with
		// TagName "user" calls setName("Tom") and setAge("3") and returns at </user>. Whitespace
		// right after <user> is offered as setUser and is skipped when no such setter exists.
		while (event != XmlPullParser.END_DOCUMENT) {
			switch (event) {
			case XmlPullParser.START_DOCUMENT:
				event = parser.next();
				break;
			case XmlPullParser.START_TAG:
				if (parser.isEmptyElementTag()) {
					event = parser.next();
					continue;
				} else {
					tmpTagName = parser.getName();
					event = parser.next();
				}

				break;
			case XmlPullParser.TEXT:
				if (tmpTagName != null)
					setValue(tmpTagName, parser.getText(), obj);
				event = parser.next();
				break;
			case XmlPullParser.END_TAG:
				// Clearing the name keeps indentation between sibling elements from being sent to
				// the element just closed.
				tmpTagName = null;
				if (TagName.equals(parser.getName())) {
					return;
				} else {
					event = parser.next();
				}
				break;
			}

		}
	}

	/**
	 * 把xml解析成一个Object集合
	 * @param XML 要解析的字符串
	 * @param obj 解析结果存放的对象 集合中对象的类型模板
	 * @param TagName 唯一的节点名称
	 * @throws XmlPullParserException
	 * @throws IOException
	 * @throws IllegalAccessException
	 * @throws InstantiationException
	 * @throws Exception
	 */
	public List<Object> parserXML2ObjList(String XML, Object obj,
			String TagName) throws XmlPullParserException, IOException,
			IllegalAccessException, InstantiationException, Exception {
		KXmlParser parser = new KXmlParser();
		parser.setInput(new StringReader(XML));
		parser.nextTag();
		List<Object> vector = new ArrayList<Object>();
		int event = parser.getEventType();
		boolean start = false;
		String tmpTagName = null;
		while (event != XmlPullParser.END_DOCUMENT) {
			switch (event) {
			case XmlPullParser.START_DOCUMENT:
				event = parser.next();
				break;
			case XmlPullParser.START_TAG:
				// Each TagName start tag replaces obj with a fresh instance of its class. obj is
				// therefore only a type template: it must be non-null, its class needs an
				// accessible no-argument constructor, and the object passed in is never filled or
				// returned.
				if (TagName.equals(parser.getName()) && !start) {
					start = true;
					obj = obj.getClass().newInstance();
					event = parser.next();
				}
				else if (TagName.equals(parser.getName()) && start) {
					obj = obj.getClass().newInstance();
					event = parser.next();
				}
				else if (!TagName.equals(parser.getName()) && !start) {
					event = parser.next();
				}
				else if (!TagName.equals(parser.getName()) && start) {
					tmpTagName = parser.getName();
					event = parser.next();
				}
				break;
			case XmlPullParser.TEXT:
				if (start && tmpTagName != null) {
					setValue(tmpTagName, parser.getText(), obj);
					event = parser.next();
				} else {
					event = parser.next();
				}

				break;
			case XmlPullParser.END_TAG:
				tmpTagName = null;
				// Closing TagName ends the record and appends it. Example:
				// <list><item><id>1</id></item><item><id>2</id></item></list> with "item" yields
				// two objects, filled by setId("1") and setId("2").
				if (TagName.equals(parser.getName())) {
					start = false;
					vector.add(obj);
					event = parser.next();
				}
				else {
					event = parser.next();
				}
				break;
			}
		}
		return vector;
	}

	/**
	 * 把xml解析成一个Map对象 
	 * @param XML 要解析的字符串
	 * @param tagNames 节点名称 用做Key值
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	public Hashtable<String,String> parserXML2Map(String XML, String[] tagNames)
			throws XmlPullParserException, IOException {
		// Every requested name is pre-filled with "", so absent elements still appear as keys.
		// Entries are only ever added, so the size check at the end returns null only when
		// tagNames is empty.
		Hashtable<String,String> table = new Hashtable<String,String> ();
//		 初始化hashtable
		initHashtable(table, tagNames);
		KXmlParser parser = new KXmlParser();
		parser.setInput(new StringReader(XML));
		parser.nextTag();
		 //判断当前解析的对象是否保存在数据中
		boolean isNeedAdd = false;
		int event = parser.getEventType();
		String tmpTagName = null;
		while (event != XmlPullParser.END_DOCUMENT) {
			switch (event) {
			case XmlPullParser.START_DOCUMENT:
				event = parser.next();
				continue;
			case XmlPullParser.START_TAG:
                // 判断是否保存开始标签
				if (isBelongsToTagNames(parser.getName(), tagNames)) {
					if (parser.isEmptyElementTag()) {
						table.put(parser.getName(), "");
						event = parser.next();
						continue;
					}
					isNeedAdd = true;
					tmpTagName = parser.getName();
					event = parser.next();
					continue;
				}
				// An unlisted start tag leaves isNeedAdd as it was, so the text of an unlisted
				// child nested inside a listed element overwrites the listed element's value.
				break;
			case XmlPullParser.END_TAG:
				if (isBelongsToTagNames(parser.getName(), tagNames)) {
					isNeedAdd = false;
				}
				event = parser.next();
				continue;
			case XmlPullParser.TEXT:
				break;
			default:
				continue;
			}
			 // Only TEXT gets here with the flag set, and a repeated listed element overwrites the
			 // earlier value. Example: <resp><code>0</code><msg>ok</msg></resp> with
			 // {"code","msg"} gives {code=0, msg=ok}.
			 if(table != null && isNeedAdd && event == XmlPullParser.TEXT){
		            table.put(tmpTagName, parser.getText());
		        }
			event = parser.next();
		}
		if(table.size() == 0)
			table = null;
		return table;
	}
	
	/**
	 * Works like the two-argument form, but names count only inside an element named tag:
	 * isNeedNoad goes on at its start tag and off at its end tag. Example: with tag "user" and
	 * {"id"}, <r><id>9</id><user><id>5</id></user></r> gives {id=5}.
	 */
	public Hashtable<String,String> parserXML2Map(String XML, String tag, String[] tagNames)
			throws XmlPullParserException, IOException {
		Hashtable<String,String> table = new Hashtable<String,String> ();
//		 初始化hashtable
		initHashtable(table, tagNames);
		KXmlParser parser = new KXmlParser();
		parser.setInput(new StringReader(XML));
		parser.nextTag();
		boolean isNeedNoad = false;
		 //判断当前解析的对象是否保存在数据中
		boolean isNeedAdd = false;
		int event = parser.getEventType();
		String tmpTagName = null;
		while (event != XmlPullParser.END_DOCUMENT) {
			switch (event) {
			case XmlPullParser.START_DOCUMENT:
				event = parser.next();
				continue;
			case XmlPullParser.START_TAG:
				if(tag.equals(parser.getName()))
					isNeedNoad = true;
                // 判断是否保存开始标签
				if (isNeedNoad && isBelongsToTagNames(parser.getName(), tagNames)) {
					if (parser.isEmptyElementTag()) {
						table.put(parser.getName(), "");
						event = parser.next();
						continue;
					}
					isNeedAdd = true;
					tmpTagName = parser.getName();
					event = parser.next();
					continue;
				}
				break;
			case XmlPullParser.END_TAG:
				if (isNeedNoad && isBelongsToTagNames(parser.getName(), tagNames)) {
					isNeedAdd = false;
				}
				 if(tag.equals(parser.getName()))
					 isNeedNoad = false;
				event = parser.next();
				continue;
			case XmlPullParser.TEXT:
				break;
			default:
				continue;
			}
			 if(table != null && isNeedAdd && event == XmlPullParser.TEXT){
		            table.put(tmpTagName, parser.getText());
		        }
			event = parser.next();
		}
		if(table.size() == 0)
			table = null;
		return table;
	}

	private void initHashtable(Hashtable<String,String> table, String[] tagNames) {
		for (int i = 0; i < tagNames.length; i++) {
			table.put(tagNames[i], "");
		}
	}

	private boolean isBelongsToTagNames(String tagName, String[] tagNames) {
		for (int i = 0; i < tagNames.length; i++) {
			if (tagName.equals(tagNames[i]))
				return true;
		}
		return false;
	}
	
	/**
	 * Builds one Hashtable per TagName element, keyed by child element name. A child's start tag
	 * first stores "", so empty children still appear, and its text then replaces that value.
	 * Example: <rows><row><a>1</a><b/></row></rows> with "row" gives [{a=1, b=}].
	 */
	public Vector<Hashtable<String, String>> parserXML2MapList(String XML,String TagName)
		throws XmlPullParserException, IOException,
		IllegalAccessException, InstantiationException, Exception{
	Hashtable<String,String> table = null;
	KXmlParser parser = new KXmlParser();
	parser.setInput(new StringReader(XML));
	parser.nextTag();
		int event = parser.getEventType();
		Vector<Hashtable<String, String>> vector = new Vector<Hashtable<String, String>>();
		boolean start = false;
		String tmpTagName = null;
		while (event != XmlPullParser.END_DOCUMENT) {
			switch (event) {
			case XmlPullParser.START_DOCUMENT:
				event = parser.next();
				break;
			case XmlPullParser.START_TAG:
				if (TagName.equals(parser.getName()) && !start) {
					start = true;
					table = new Hashtable<String,String>();
					event = parser.next();
				}
				else if (TagName.equals(parser.getName()) && start) {
					table = new Hashtable<String,String>();
					event = parser.next();
				}
				else if (!TagName.equals(parser.getName()) && !start) {
					event = parser.next();
				}
				else if (!TagName.equals(parser.getName()) && start) {
					tmpTagName = parser.getName();
					table.put(tmpTagName,"");
					event = parser.next();
				}
				break;
			case XmlPullParser.TEXT:
				if (start && tmpTagName != null) {
					table.put(tmpTagName, parser.getText());
					event = parser.next();
				} else {
					event = parser.next();
				}

				break;
			case XmlPullParser.END_TAG:
				tmpTagName = null;
				if (TagName.equals(parser.getName())) {
					start = false;
					vector.addElement(table);
					event = parser.next();
				}
				else {
					event = parser.next();
				}
				break;
			}
		}
		return vector;
	}

	/**
	 * Builds one Hashtable per TagName element, using the value of its attName attribute as the
	 * key and the record's text as the value. Every text event inside the record puts under that
	 * same key, so the last text wins. Example: <item name="title">Hello</item> with attName
	 * "name" gives {title=Hello}.
	 */
	public Vector<Hashtable<String, String>> parserXML2MapList(String XML,String attName, String TagName)
		throws XmlPullParserException, IOException,
		IllegalAccessException, InstantiationException, Exception{
	Hashtable<String,String> table = null;
	KXmlParser parser = new KXmlParser();
	parser.setInput(new StringReader(XML));
	parser.nextTag();
		int event = parser.getEventType();
		Vector<Hashtable<String, String>> vector = new Vector<Hashtable<String, String>>();
		boolean start = false;
		String tmpTagName = null;
		while (event != XmlPullParser.END_DOCUMENT) {
			switch (event) {
			case XmlPullParser.START_DOCUMENT:
				event = parser.next();
				break;
			case XmlPullParser.START_TAG:
				if (TagName.equals(parser.getName()) && !start) {
					start = true;
					table = new Hashtable<String,String>();
					for(int i=0;i<parser.getAttributeCount();i++){
						if( attName.equals(parser.getAttributeName(i))){
							tmpTagName = parser.getAttributeValue(i);
							table.put(tmpTagName,"");
						}
					}
					event = parser.next();
				}
				else if (TagName.equals(parser.getName()) && start) {
					table = new Hashtable<String,String>();
					event = parser.next();
				}
				else if (!TagName.equals(parser.getName()) && !start) {
					event = parser.next();
				}
				else if (!TagName.equals(parser.getName()) && start) {
					event = parser.next();
				}
				break;
			case XmlPullParser.TEXT:
				if (start) {
					table.put(tmpTagName, parser.getText());
					event = parser.next();
				} else {
					event = parser.next();
				}

				break;
			case XmlPullParser.END_TAG:
				if (TagName.equals(parser.getName())) {
					start = false;
					vector.addElement(table);
					event = parser.next();
				}
				else {
					event = parser.next();
				}
				break;
			}
		}
		return vector;
	}
	
	/*********************** reflection operation ************************/
	private static void setValue(String fieldName, String fieldValue, Object obj)
			throws Exception {
		// Null or empty text never reaches a setter; whitespace-only text does.
		if (fieldValue == null || fieldValue.length() == 0)
			return;
		Class<? extends Object> cls = obj.getClass();
		String methodName = getMethodName(fieldName);
		try {
			// The setter must take one String and be declared by the object's class or, failing
			// that, by its direct superclass. One missing from both is silently skipped. Other
			// reflection errors are rethrown as a plain Exception that carries only the message.
			Method method = cls.getDeclaredMethod(methodName, String.class);
			method.invoke(obj, fieldValue);
		} catch (SecurityException e) {
			throw new Exception(e.getMessage());
		} catch (IllegalArgumentException e) {
			throw new Exception(e.getMessage());
		} catch (IllegalAccessException e) {
			throw new Exception(e.getMessage());
		} catch (InvocationTargetException e) {
			throw new Exception(e.getMessage());
		} catch (NoSuchMethodException e) {
			Class<?> superclass = cls.getSuperclass();
			try {
				Method method = superclass.getDeclaredMethod(methodName, String.class);
				method.invoke(obj, fieldValue);
			} catch (SecurityException ex) {
				throw new Exception(ex.getMessage());
			} catch (NoSuchMethodException e1) {

			} catch (IllegalArgumentException ex) {
				throw new Exception(ex.getMessage());
			} catch (IllegalAccessException ex) {
				throw new Exception(ex.getMessage());
			} catch (InvocationTargetException ex) {
				throw new Exception(ex.getMessage());
			}
		}
	}

	/**
	 * Uppercases an ASCII lowercase first letter by subtracting 32, then prefixes "set". "name"
	 * gives "setName", while "Name" and "_id" keep their first character, giving "setName" and
	 * "set_id".
	 */
	private static String getMethodName(String fieldName) {
		char[] charArray = fieldName.toCharArray();
		if (charArray[0] >= 'a' && charArray[0] <= 'z')
			charArray[0] -= 32;
		return "set" + new String(charArray);
	}
}
