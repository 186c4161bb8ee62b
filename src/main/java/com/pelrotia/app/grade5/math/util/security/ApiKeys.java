package com.pelrotia.app.grade5.math.util.security;

/**
 * Server base URLs and the key/IV pairs of the app's ciphers. The base URLs all derive from the
 * system property "app.server" (default http://127.0.0.1:8089, where the servers' stand-in in
 * stubs/server listens). Keys and IVs are 16 characters, used as AES-128 key and IV bytes.
 */
public enum ApiKeys {
	STUDIOADMIN(server() + "/studioadmin/"),
	PAPERBOY(server() + "/paperboy/"),
	S3_ENDPOINT(server() + "/s3"),
	LICENSE_KEY("Lq7cRw2ZpT9mXe4B"),
	LICENSE_IV("n3VyH8kD5sJ1aGf6"),
	CONTEST_KEY("Cb4Ns9QeW2rT7uYk"),
	CONTEST_IV("m6Pz1XhL8dV3oFj5"),
	S3_CREDENTIALS_KEY("Sd2Kq8MzE5vR1wNc"),
	S3_CREDENTIALS_IV("t9Gh4Bp7Yx2Lk6Ua"),
	XML_ENC_KEY("Xr5Tn1Wc8Qm3Zs7E"),
	XML_ENC_IV("f2Jk9Pd4Hv6Ly1Ob"),
	STORAGE_KEY("Qm8Vt3Rb6Ne1Kc5W"),
	STORAGE_IV("h7Zs2Dx9Fq4Ug8Lp"),
	PACK_KEY("Pw6Hc1Tj9Ar4Mn2Y"),
	PACK_IV("k3Ex8Bs5Gv7Wd1Rq"),
	SNS_PUB("local-sns-access-key"),
	SNS_PRIVATE("local-sns-secret-key");

	public final String value;
	public final String baseUrl;

	ApiKeys(String value) {
		this.value = value;
		this.baseUrl = value;
	}

	private static String server() {
		return System.getProperty("app.server", "http://127.0.0.1:8089");
	}
}
