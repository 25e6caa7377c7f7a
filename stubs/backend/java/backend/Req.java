package backend;

import java.util.Map;

/**
 * The form parameters of one request to the backend stand-in. A parameter the app did not send
 * (loopj drops nulls) and the text "null" both count as absent.
 */
public final class Req {

	final Map<String, String> params;

	Req(Map<String, String> params) {
		this.params = params;
	}

	boolean has(String key) {
		String v = params.get(key);
		return v != null && !v.equals("null");
	}

	String str(String key) {
		return has(key) ? params.get(key).trim() : "";
	}

	int num(String key, int def) {
		try {
			return has(key) ? (int) Double.parseDouble(str(key)) : def;
		} catch (NumberFormatException e) {
			return def;
		}
	}

	double dbl(String key, double def) {
		try {
			return has(key) ? Double.parseDouble(str(key)) : def;
		} catch (NumberFormatException e) {
			return def;
		}
	}
}
