/*
 * Holds IP rules that are read once, at class initialisation, from the encrypted file app/ips
 * under the working directory. Each non-blank line decrypts to "pattern:value", and match checks
 * an address against every rule.
 */
package mirevel.pay.module.app.match;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import mirevel.pay.module.utils.des.Des;
import mirevel.pay.module.utils.file.FileUtil;

public class Match {
	private static final Map<String, String> rules = new LinkedHashMap<String, String>();
	/**
	 * Stays false when no rule was read, and then match rejects every address.
	 */
	private static boolean loaded;
	static {
		loadRules();
	}

	private static void loadRules() {
		List<String> ips = FileUtil.readFileByLines(System.getProperty("user.dir") + "/app/ips");
		Des des = new Des();
		des.setKey("payIPmat");
		for (String tmp : ips) {
			if (tmp.trim().length() == 0) {
				continue;
			}
			String str[] = des.decrypt(tmp.trim()).split(":", 2);
			// Trailing ".*" parts are stripped so a pattern like "10.1.*.*" becomes the prefix
			// "10.1", matched on whole parts: "10.1.9.9" but not "10.10.9.9".
			while (str[0].endsWith(".*")) {
				str[0] = str[0].substring(0, str[0].length() - 2);
			}
			if (str[0].equals("*")) {
				// The empty prefix is treated by match as covering every address.
				str[0] = "";
			}
			rules.put(str[0], str[1]);
		}
		if (rules.size() == 0) {
			loaded = false;
		} else {
			loaded = true;
		}
	}

	// 按前缀匹配：值为"0"的允许，其余拒绝
	public static boolean match(String ip) {
		boolean rst = false;
		if (loaded) {
			for (String tmp : rules.keySet()) {
				if (tmp.length() == 0 || (ip + ".").startsWith(tmp + ".")) {
					if (rules.get(tmp).equals("0")) {
						rst=true;
					} else {
						return false;
					}
				}
			}
			return rst;
		} else {
			return rst;
		}
	}
}
