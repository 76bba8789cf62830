/* Stand-in for the engine that hosts this module (the engine itself cannot be had): only what the module and the start use. */
package mirevel.engine.context;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.dom4j.Element;

/** The transaction's data: a dom4j tree per thread, whose root is the current node. */
public class Etf {
    private static final ThreadLocal<Element> current = new ThreadLocal<>();

    public static void set(Element root) {
        current.set(root);
    }

    public static Element peek() {
        return current.get();
    }

    public static String getChildValue(String name) {
        Element child = peek().element(name);
        return child == null ? null : child.getText();
    }

    public static void setChildValue(String name, String value) {
        Element child = peek().element(name);
        if (child == null)
            child = peek().addElement(name);
        child.setText(value);
    }

    public static List<Element> childs(String name) {
        Element child = peek().element(name);
        return child == null ? Collections.emptyList() : child.elements();
    }

    /** Replaces the child by one REC element per map, with an element per key. */
    public static void insert2Etf(String name, List<? extends Map> records) {
        Element old;
        while ((old = peek().element(name)) != null)
            peek().remove(old);
        Element group = peek().addElement(name);
        for (Map<?, ?> record : records) {
            Element rec = group.addElement("REC");
            for (Map.Entry<?, ?> field : record.entrySet())
                rec.addElement(String.valueOf(field.getKey())).setText(String.valueOf(field.getValue()));
        }
    }

    public static void insert2Etf(Map<String, String> fields) {
        for (Map.Entry<String, String> field : fields.entrySet())
            setChildValue(field.getKey(), field.getValue());
    }
}
