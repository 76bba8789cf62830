package mirevel.pay.module.utils.datatext;

import java.util.HashMap;
import java.util.Map;

// 把Map data变成字符串
public class DataLineText {
	/**
	 * Each non-blank entry is written as key:value::, so {a="x:y"} gives a:x:;y::. HashMap key
	 * order is not fixed.
	 */
	public static String getText(Map<String, String> data) {
		StringBuilder text = new StringBuilder();
		for (String key : data.keySet()) { // 遍历 data 中的每个 key
			// 若 data.get(key). 为空 或 完全为空格，则跳过
			if (data.get(key) == null || data.get(key).trim().length() == 0) { continue; }
			
			text.append(key); // 添加 key
			text.append(":"); // 添加 ":"
			// Escaping leaves no "::" inside a value but the "::;" of a value that begins with
			// ':', which getData does not take for the end of an entry.
			text.append(data.get(key).replaceAll(":", ":;")); // 值中的 : 转义为 :;
			text.append("::");
		}
		return text.toString();
	}

	public static String getText(Map<String, String> data, String[] keys) {
		StringBuilder text = new StringBuilder();
		for (String key : keys) { // 遍历 keys 中的每个 key
			// 若 data.get(key). 为空 或 完全为空格，则跳过
			if (data.get(key) == null || data.get(key).trim().length() == 0) { continue; }
			
			text.append(key); // 添加 key
			text.append(":"); // 添加 ":"
			text.append(data.get(key).replaceAll(":", ":;")); // 值中的 : 转义为 :;
			text.append("::");
		}
		return text.toString();
	}
	
	public static Map<String, String> getData(String text) {
		Map<String, String> data = new HashMap<String, String>();
		String[] cols = text.split("::(?!;)");  // 把Data字符串转化成cols数组
		for (String col : cols) {               // 从 cols数组 遍历取出 col
			// The empty text of an empty map gives one empty col, which holds no entry.
			if (col.length() == 0) { continue; }
			// A limit of 2 keeps later colons in the value.
			String[] value = col.split(":", 2); // 从 col，分离出键值对
			data.put(value[0], value[1].replaceAll(":;", ":")); // 把键值对「value[0]-key, value[1]-value」放进data
			 // :; 变回 :
		}
		return data;
	}
}
