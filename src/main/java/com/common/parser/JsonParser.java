package com.common.parser;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fills objects from the server's JSON answers. Each key of a JSON object goes to the member of
 * the same name: through its setter set&lt;Key&gt; if the class has one, else straight into the
 * field (private ones too, in the class or its superclasses). Values are converted to the
 * member's type (String, int, long, boolean, double, float); a key with no member is skipped.
 */
public class JsonParser {

	/**
	 * The parser keeps no state, so this one instance is shared by every caller.
	 */
	private static final JsonParser JSON_PARSER = new JsonParser();

	private JsonParser() {
	}

	public static JsonParser newInstance() {
		return JSON_PARSER;
	}

	/**
	 * Fills obj from the top-level object of json.
	 */
	public void parserJson2Obj(String json, Object obj) throws JSONException {
		// A null json throws JSONException, and so does text that is not a JSON object, such as a
		// top-level array.
		fill(toJSONObject(json), obj);
	}

	/**
	 * Fills obj from the top-level object, and adds to list one object of objectForList's class
	 * for each element of the array tagName.
	 */
	public void parserJson2Obj(String json, Object obj, String tagName, Object objectForList, List list)
			throws JSONException, InstantiationException, IllegalAccessException {
		JSONObject jo = toJSONObject(json);
		fill(jo, obj);
		fillList(jo, tagName, objectForList, list);
	}

	/**
	 * Two levels: each element of the array tagName1 becomes an object of objectForList1's class in
	 * list1, and each element of the array tagName2 inside it one of objectForList2's class in list2.
	 */
	public void parserJson2Obj(String json, Object obj, String tagName1, Object objectForList1, List list1,
			String tagName2, Object objectForList2, List list2, Object objectBean)
			throws JSONException, InstantiationException, IllegalAccessException {
		JSONObject jo = toJSONObject(json);
		fill(jo, obj);
		// If there is no array tagName1, both lists are left as they were.
		JSONArray array = jo.optJSONArray(tagName1);
		if (array == null) {
			return;
		}
		for (int i = 0; i < array.length(); i++) {
			// Elements that are not objects are skipped.
			JSONObject element = array.optJSONObject(i);
			if (element == null) {
				continue;
			}
			// objectForList1 only supplies the class. Its class needs a public no-argument
			// constructor.
			Object item = objectForList1.getClass().newInstance();
			fill(element, item);
			list1.add(item);
			// list2 collects the children of every element in one list. For example, elements with
			// 2 and 3 children give 5 entries, in element order.
			fillList(element, tagName2, objectForList2, list2);
		}
	}

	/**
	 * Fills obj from the top-level object, list1 from the array tagName1, and objectForList2 from
	 * the object tagName2.
	 */
	public void parserJson2Obj(String json, Object obj, String tagName1, Object objectForList1, List list1,
			String tagName2, Object objectForList2)
			throws JSONException, InstantiationException, IllegalAccessException {
		JSONObject jo = toJSONObject(json);
		fill(jo, obj);
		fillList(jo, tagName1, objectForList1, list1);
		fillObject(jo, tagName2, objectForList2);
	}

	/**
	 * Fills obj from the top-level object, list1 from the array tagName1, and data1 from the
	 * object tagName2; objectBean, when given, is filled from the same object tagName2.
	 */
	public void parserJson2Obj(String json, Object obj, String tagName1, Object objectForList1, List list1,
			String tagName2, Object data1, Object objectBean)
			throws JSONException, InstantiationException, IllegalAccessException {
		JSONObject jo = toJSONObject(json);
		fill(jo, obj);
		fillList(jo, tagName1, objectForList1, list1);
		fillObject(jo, tagName2, data1);
		// fillObject ignores a null objectBean.
		fillObject(jo, tagName2, objectBean);
	}

	/**
	 * Fills obj from the top-level object, data1 from the object tagName1, and list1 from the
	 * array tagName2 inside tagName1.
	 */
	public void parserJson2Obj(String json, Object obj, String tagName1, String tagName2, Object data1,
			Object objectForList1, List list1)
			throws JSONException, InstantiationException, IllegalAccessException {
		JSONObject jo = toJSONObject(json);
		fill(jo, obj);
		// If tagName1 is missing or is not an object, data1 and list1 are left untouched.
		JSONObject inner = jo.optJSONObject(tagName1);
		if (inner != null) {
			fill(inner, data1);
			fillList(inner, tagName2, objectForList1, list1);
		}
	}

	/**
	 * Puts into map, for each object of the answer's lists (the top-level array, or the arrays of
	 * the top-level object), its value keyName mapped to its value valueName; an array value
	 * becomes a List.
	 */
	public void parserJson2MapForValueList(String json, Map map, Object keyName, Object valueName)
			throws JSONException {
		if (json == null) {
			throw new JSONException("no data");
		}
		// Only the first value of the text is read. A bare string or number ends in the exception
		// below.
		Object value = new org.json.JSONTokener(json).nextValue();
		List<JSONArray> arrays = new ArrayList<JSONArray>();
		if (value instanceof JSONArray) {
			arrays.add((JSONArray) value);
		} else if (value instanceof JSONObject) {
			JSONObject jo = (JSONObject) value;
			for (Iterator<String> it = jo.keys(); it.hasNext();) {
				JSONArray a = jo.optJSONArray(it.next());
				if (a != null) {
					arrays.add(a);
				}
			}
		} else {
			throw new JSONException("not a JSON object or array: " + json);
		}
		// A null keyName or valueName is looked up as the key "null".
		String key = String.valueOf(keyName);
		String valueKey = String.valueOf(valueName);
		for (JSONArray array : arrays) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject element = array.optJSONObject(i);
				// Elements without keyName are skipped. A missing valueName puts null.
				if (element == null || !element.has(key)) {
					continue;
				}
				Object v = element.opt(valueKey);
				if (v instanceof JSONArray) {
					JSONArray a = (JSONArray) v;
					List<Object> values = new ArrayList<Object>();
					for (int j = 0; j < a.length(); j++) {
						values.add(a.get(j));
					}
					v = values;
				} else if (v == JSONObject.NULL) {
					v = null;
				}
				// Map keys are the key value as text, so 1 and "1" land on the same entry. A later
				// element overwrites an earlier one.
				map.put(element.get(key).toString(), v);
			}
		}
	}

	/**
	 * @return the raw value of key in the top-level object (String, Integer, Long, Double,
	 *         Boolean, JSONObject or JSONArray)
	 */
	public Object getValueFromJsonByKey(String json, String key) throws JSONException {
		// Throws JSONException when key is absent.
		return toJSONObject(json).get(key);
	}

	private JSONObject toJSONObject(String json) throws JSONException {
		if (json == null) {
			throw new JSONException("no data");
		}
		return new JSONObject(json);
	}

	private void fillList(JSONObject jo, String tagName, Object objectForList, List list)
			throws JSONException, InstantiationException, IllegalAccessException {
		// A single object counts as a one-element array. Any other value, or no value, leaves list
		// unchanged.
		Object value = jo.opt(tagName);
		if (value instanceof JSONObject) {
			Object item = objectForList.getClass().newInstance();
			fill((JSONObject) value, item);
			list.add(item);
		} else if (value instanceof JSONArray) {
			JSONArray array = (JSONArray) value;
			for (int i = 0; i < array.length(); i++) {
				JSONObject element = array.optJSONObject(i);
				if (element != null) {
					Object item = objectForList.getClass().newInstance();
					fill(element, item);
					list.add(item);
				}
			}
		}
	}

	private void fillObject(JSONObject jo, String tagName, Object target) throws JSONException {
		JSONObject inner = jo.optJSONObject(tagName);
		if (inner != null && target != null) {
			fill(inner, target);
		}
	}

	private void fill(JSONObject jo, Object obj) throws JSONException {
		if (obj == null) {
			return;
		}
		for (Iterator<String> it = jo.keys(); it.hasNext();) {
			String key = it.next();
			Object value = jo.get(key);
			// A JSON null leaves the member at its current value.
			if (value == JSONObject.NULL) {
				continue;
			}
			setValue(obj, key, value);
		}
	}

	private void setValue(Object obj, String key, Object value) throws JSONException {
		// An empty key has no setter name and no field, so it is skipped.
		if (key.length() == 0) {
			return;
		}
		// For example, "userName" gives "setUserName" and "user_name" gives "setUser_name".
		String setterName = "set" + Character.toUpperCase(key.charAt(0)) + key.substring(1);
		try {
			// Only public setters are seen here, inherited ones included. If one overload's type
			// cannot be converted, the next one with that name is tried, and then the field.
			for (Method m : obj.getClass().getMethods()) {
				if (m.getName().equals(setterName) && m.getParameterTypes().length == 1
						&& !Modifier.isStatic(m.getModifiers())) {
					Object converted = convert(value, m.getParameterTypes()[0], key);
					if (converted != null) {
						m.invoke(obj, converted);
						return;
					}
				}
			}
			// The first class that declares the field wins, so a subclass field hides a superclass
			// field of the same name.
			for (Class<?> c = obj.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
				Field f;
				try {
					f = c.getDeclaredField(key);
				} catch (NoSuchFieldException e) {
					continue;
				}
				// A static or final field ends the search: the key is ignored and superclasses are
				// not searched.
				if (Modifier.isStatic(f.getModifiers()) || Modifier.isFinal(f.getModifiers())) {
					return;
				}
				Object converted = convert(value, f.getType(), key);
				// If the field's type cannot be converted, the field is left untouched.
				if (converted != null) {
					f.setAccessible(true);
					f.set(obj, converted);
				}
				return;
			}
		} catch (IllegalAccessException e) {
			throw new JSONException("cannot set " + key + ": " + e);
		} catch (InvocationTargetException e) {
			// An exception thrown by the setter surfaces as its cause's text.
			throw new JSONException("cannot set " + key + ": " + e.getCause());
		}
	}

	/**
	 * @return the value in the given type, or null if the type is not one a JSON value maps to
	 */
	private Object convert(Object value, Class<?> type, String key) throws JSONException {
		if (type == String.class) {
			// Any value becomes its text. For example, the number 12 becomes "12" and a nested
			// object becomes its JSON text.
			return value.toString();
		}
		// Object members receive the raw JSON value, such as a JSONObject or JSONArray.
		if (type == Object.class || type.isInstance(value)) {
			return value;
		}
		String s = value.toString().trim();
		try {
			if (type == int.class || type == Integer.class) {
				// A Number narrows as a Java cast does (3.9 gives 3). Text goes through double
				// first, so "3.9" also gives 3. Empty text gives null and the member stays unset.
				return value instanceof Number ? Integer.valueOf(((Number) value).intValue())
						: s.length() == 0 ? null : Integer.valueOf((int) Double.parseDouble(s));
			}
			if (type == long.class || type == Long.class) {
				return value instanceof Number ? Long.valueOf(((Number) value).longValue())
						: s.length() == 0 ? null : Long.valueOf(Long.parseLong(s));
			}
			if (type == double.class || type == Double.class) {
				return value instanceof Number ? Double.valueOf(((Number) value).doubleValue())
						: s.length() == 0 ? null : Double.valueOf(s);
			}
			if (type == float.class || type == Float.class) {
				return value instanceof Number ? Float.valueOf(((Number) value).floatValue())
						: s.length() == 0 ? null : Float.valueOf(s);
			}
		} catch (NumberFormatException e) {
			// Text that is not a number fails the whole fill, naming the key.
			throw new JSONException("value of " + key + " is not a number: " + s);
		}
		if (type == boolean.class || type == Boolean.class) {
			// Only "true" (in any case) or "1" gives true. "yes" or "2" gives false. Boolean
			// values already returned above.
			return Boolean.valueOf("true".equalsIgnoreCase(s) || "1".equals(s));
		}
		// Any other type, such as a list or a nested bean, is not set from JSON.
		return null;
	}
}
