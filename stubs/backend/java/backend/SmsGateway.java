package backend;

import java.time.Instant;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the SMS gateway that `sendsms` would use: no SMS is sent. The code is written to the
 * backend's log and the last code per phone is kept (10 minutes valid) for the check and for testers.
 */
public final class SmsGateway {

	private static final long VALID_MS = 10 * 60 * 1000L;

	private static final Map<String, String> codes = new ConcurrentHashMap<>();
	private static final Map<String, Long> sentAt = new ConcurrentHashMap<>();

	private SmsGateway() {
	}

	static void send(String phone, String code) {
		codes.put(phone, code);
		sentAt.put(phone, Instant.now().toEpochMilli());
		Backend.log("SMS to " + phone + ": 您的验证码是 " + code);
	}

	/** the last code sent to the phone, or null */
	public static String lastCode(String phone) {
		return codes.get(phone);
	}

	/** true if the code is the phone's last one and still valid; a matched code is used up */
	static boolean check(String phone, String code) {
		Long at = sentAt.get(phone);
		boolean ok = code != null && code.equals(codes.get(phone)) && at != null
				&& Instant.now().toEpochMilli() - at < VALID_MS;
		if (ok) {
			codes.remove(phone);
			sentAt.remove(phone);
		}
		return ok;
	}

	static void reset() {
		codes.clear();
		sentAt.clear();
	}
}
