/*
 * Reads the elements Etf.childs gives for a list name and turns each into a map from sub-element
 * name to trimmed text, returned as an array in the same order.
 */
package mirevel.pay.module.utils.etfdata;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Element;

import mirevel.engine.context.Etf;

public class EtfData {
	public static Map<String, String>[] getEtfData(String listName) {
		List<Map<String, String>> datas = new ArrayList<Map<String, String>>();
		List<Element> elms = Etf.childs(listName);
		for (Element e : elms) {
			Map<String, String> data = new HashMap<String, String>();
			List<Element> le = e.elements();
			for (Element tmp : le) {
				// A repeated sub-element name keeps only the last text.
				data.put(tmp.getName(), tmp.getTextTrim());
			}
			datas.add(data);
		}
		return datas.toArray(new HashMap[0]);
	}
}
