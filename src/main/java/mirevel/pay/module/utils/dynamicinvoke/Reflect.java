/*
 * Calls a static method by name through reflection, given its class or class name, and returns the
 * method's result.
 */
package mirevel.pay.module.utils.dynamicinvoke;

import java.lang.reflect.Method;

public class Reflect {
	public static Object invoke(String clsName, String methodName, Object ... args) throws Exception {
		Class<?> c = Class.forName(clsName);
		return invoke(c, methodName, args);
	}
	public static Object invoke(Class<?> c, String methodName, Object ... args) throws Exception {
		Method m = null;
		// Only methods declared on this class are searched, and the first name match is taken
		// whatever its parameter types.
		for (Method tmp : c.getDeclaredMethods()) {
			if (tmp.getName().equals(methodName)) {
				m = tmp;
				break;
			}
		}
		m.setAccessible(true);
		return m.invoke(null, args);
	}

	public static void main(String[] args) throws Exception {
	}

}
