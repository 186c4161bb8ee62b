/*
 * Stand-in for the app's own servers, one small HTTP/1.1 program on loopback (default port 8089,
 * the address the app's ApiKeys take from the "app.server" setting):
 * - STUDIOADMIN (/studioadmin/): the licence routes license_access and application_access, which
 *   always refuse; sign-in (login_services/<provider>/nonce and /login) and the contest
 *   (draw_register, draw_reward), plain stand-ins (a test may switch the draw to a win).
 * - PAPERBOY (/paperboy/): s3_token_credentials, feedbacks.json, subscriber/subscribe and the
 *   remote config app/<uid>.json, small working replacements that keep what they are sent and
 *   serve what the app fetches.
 * - The S3 bucket the feedback screenshots go to (/s3/<bucket>/<key>), and the pack and campaign
 *   files the download code fetches (/files/...).
 * Encrypted bodies use the app's own protocol encoding, TextCipher, with the app's key pairs.
 * It answers over a plain socket rather than com.sun.net.httpserver, which rewrites header names
 * (the S3 client reads the "ETag" header by its exact name).
 * Start: java -cp <classes and jars> com.pelrotia.stubs.server.AppServers [port] [files folder]
 */
package com.pelrotia.stubs.server;

import com.pelrotia.app.grade5.math.util.license.NonceGenerator;
import com.pelrotia.app.grade5.math.util.security.ApiKeys;
import com.pelrotia.app.grade5.math.util.security.cipher.TextCipher;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AppServers {

	public static final int DEFAULT_PORT = 8089;

	private static final String BUCKET_PREFIX = "s3/";

	private final File root;
	private final List<JSONObject> feedbacks = Collections.synchronizedList(new ArrayList<JSONObject>());
	private final List<JSONObject> subscribers = Collections.synchronizedList(new ArrayList<JSONObject>());
	/** Files sent with PUT (config, packs, S3 objects), by path below the server root. */
	private final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
	/** Temporary S3 access key ids handed out by s3_token_credentials, with their secrets. */
	private final Map<String, String> s3Keys = new ConcurrentHashMap<String, String>();

	/** Prize the contest draw answers with; null (the default) means the draw never wins. */
	private volatile String contestPrize;
	/** Reward tokens handed out by a winning draw and not yet claimed. */
	private final Map<String, Boolean> contestTokens = new ConcurrentHashMap<String, Boolean>();

	private ServerSocket serverSocket;
	private ExecutorService executor;

	public AppServers() {
		this(null);
	}

	/**
	 * @param root folder whose files are served under the same paths (e.g. root/files/pack.zip at
	 *             /files/pack.zip, root/paperboy/app/uid.json at /paperboy/app/uid.json); may be null.
	 */
	public AppServers(File root) {
		this.root = root;
	}

	public synchronized void start(int port) throws IOException {
		if (serverSocket != null) {
			return;
		}
		final ServerSocket socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		serverSocket = socket;
		executor = Executors.newCachedThreadPool(runnable -> {
			Thread thread = new Thread(runnable, "app-servers");
			thread.setDaemon(true);
			return thread;
		});
		executor.execute(() -> {
			while (!socket.isClosed()) {
				try {
					Socket client = socket.accept();
					executor.execute(() -> serve(client));
				} catch (IOException e) {
					// Closed by stop.
				}
			}
		});
	}

	public synchronized void stop() {
		if (serverSocket != null) {
			try {
				serverSocket.close();
			} catch (IOException e) {
				// Already closed.
			}
			executor.shutdownNow();
			serverSocket = null;
		}
	}

	/** The port of the app's "app.server" setting (8089 when it is not set). */
	public static int settingPort() {
		int port = URI.create(ApiKeys.STUDIOADMIN.value).getPort();
		return port < 0 ? DEFAULT_PORT : port;
	}

	/** The bound port, useful when started on port 0. */
	public synchronized int getPort() {
		return serverSocket.getLocalPort();
	}

	/** Serves body at path (e.g. "paperboy/app/uid.json" or "files/pack.zip"), as a PUT there does. */
	public void publish(String path, byte[] body) {
		files.put(trim(path), body);
	}

	/** Test switch: from now on each contest draw wins this prize (null: no win again). */
	public void setContestWin(String prize) {
		contestPrize = prize;
	}

	public List<JSONObject> getFeedbacks() {
		synchronized (feedbacks) {
			return new ArrayList<JSONObject>(feedbacks);
		}
	}

	public List<JSONObject> getSubscribers() {
		synchronized (subscribers) {
			return new ArrayList<JSONObject>(subscribers);
		}
	}

	public byte[] getObject(String bucket, String key) {
		return files.get(BUCKET_PREFIX + bucket + "/" + key);
	}

	/** One request per connection: read it, route it, answer and close. */
	private void serve(Socket client) {
		try (Socket socket = client) {
			InputStream in = new BufferedInputStream(socket.getInputStream());
			OutputStream out = socket.getOutputStream();
			String requestLine = readLine(in);
			if (requestLine == null || requestLine.isEmpty()) {
				return;
			}
			String[] parts = requestLine.split(" ");
			Map<String, String> headers = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
			for (String line = readLine(in); line != null && !line.isEmpty(); line = readLine(in)) {
				int colon = line.indexOf(':');
				if (colon > 0) {
					headers.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
				}
			}
			if ("100-continue".equalsIgnoreCase(headers.get("Expect"))) {
				out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
				out.flush();
			}
			byte[] body = "chunked".equalsIgnoreCase(headers.get("Transfer-Encoding"))
					? readChunked(in) : readFully(in, Integer.parseInt(headers.getOrDefault("Content-Length", "0")));
			String method = parts[0];
			String path = trim(URI.create(parts[1]).getRawPath());
			Response response;
			try {
				response = route(method, path, headers, body);
			} catch (RuntimeException e) {
				response = new Response(500, "text/plain", String.valueOf(e));
			}
			StringBuilder head = new StringBuilder("HTTP/1.1 " + response.code + " " + (response.code < 400 ? "OK" : "Error") + "\r\n");
			head.append("Content-Type: ").append(response.type).append("\r\n");
			head.append("Content-Length: ").append(response.body.length).append("\r\n");
			head.append("Connection: close\r\n");
			for (Map.Entry<String, String> header : response.headers.entrySet()) {
				head.append(header.getKey()).append(": ").append(header.getValue()).append("\r\n");
			}
			out.write(head.append("\r\n").toString().getBytes(StandardCharsets.UTF_8));
			if (!method.equals("HEAD")) {
				out.write(response.body);
			}
			out.flush();
		} catch (IOException | RuntimeException e) {
			// The client went away or sent no HTTP; nothing to answer.
		}
	}

	private Response route(String method, String path, Map<String, String> headers, byte[] body) {
		String text = new String(body, StandardCharsets.UTF_8);
		if (path.startsWith("studioadmin/login_services/")) {
			return login(method, path, text);
		} else if (path.startsWith("studioadmin/") && method.equals("POST")) {
			return studioAdmin(path.substring("studioadmin/".length()), text);
		} else if (path.startsWith("paperboy/") && method.equals("POST")) {
			return paperboy(path.substring("paperboy/".length()), text);
		} else if (path.startsWith(BUCKET_PREFIX) && method.equals("PUT")) {
			return putObject(path, headers, body);
		} else if (method.equals("PUT")) {
			files.put(path, body);
			return new Response(201, "text/plain", "");
		} else if (method.equals("GET") || method.equals("HEAD")) {
			return serveFile(path);
		}
		return new Response(405, "text/plain", "method not allowed");
	}

	// STUDIOADMIN

	private Response studioAdmin(String route, String body) {
		if (route.equals("license_access") || route.equals("application_access")) {
			// Licence server: always refuses (license_access grants only on 0, application_access on 3).
			JSONObject request = decryptJson(body, ApiKeys.LICENSE_KEY, ApiKeys.LICENSE_IV);
			if (request == null) {
				return new Response(400, "text/plain", "bad request");
			}
			JSONObject answer = new JSONObject().put("status", 2).put("message", "licence refused");
			if (request.has("nonce")) {
				answer.put("nonce", request.get("nonce"));
			}
			return encrypted(answer, ApiKeys.LICENSE_KEY, ApiKeys.LICENSE_IV);
		} else if (route.equals("draw_register") || route.equals("draw_reward")) {
			// Contest: registration does not win (status 0) unless a test set a prize (status 4 with a
			// token and the prize); a reward claim succeeds (0) once per handed-out token, else 1.
			JSONObject request = decryptJson(body, ApiKeys.CONTEST_KEY, ApiKeys.CONTEST_IV);
			if (request == null) {
				return new Response(400, "text/plain", "bad request");
			}
			JSONObject answer = new JSONObject().put("status", route.equals("draw_register") ? 0 : 1);
			String prize = contestPrize;
			if (route.equals("draw_register") && prize != null) {
				String token = NonceGenerator.generateNonce(16);
				contestTokens.put(token, Boolean.TRUE);
				answer.put("status", 4).put("token", token).put("prize", prize);
			} else if (route.equals("draw_reward") && contestTokens.remove(request.optString("token")) != null) {
				answer.put("status", 0);
			}
			return encrypted(answer, ApiKeys.CONTEST_KEY, ApiKeys.CONTEST_IV);
		}
		return new Response(404, "text/plain", "not found");
	}

	/**
	 * Sign-in stand-in: any nonce request gets a fresh nonce; a login with a token, a user name and
	 * a password is accepted for 30 days, the user named by the login.
	 */
	private Response login(String method, String route, String body) {
		if (route.endsWith("/nonce") && method.equals("GET")) {
			return json(200, new JSONObject().put("nonce", NonceGenerator.generateNonce(16)));
		} else if (route.endsWith("/login") && method.equals("POST")) {
			JSONObject request = parse(body);
			String login = request == null ? "" : request.optString("login");
			if (login.isEmpty() || request.optString("password").isEmpty() || request.optString("authenticity_token").isEmpty()) {
				return json(200, new JSONObject().put("status", "error").put("message", "Wrong login or password"));
			}
			// The servers' date format, the one the app's DateFormatter parses.
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
			format.setTimeZone(TimeZone.getTimeZone("UTC"));
			Date expiration = new Date(System.currentTimeMillis() + 30L * 24 * 60 * 60 * 1000);
			JSONObject user = new JSONObject().put("id", (login.hashCode() & 0x7fffffff) % 1000000 + 1).put("first_name", login);
			return json(200, new JSONObject().put("status", "ok").put("user", user)
					.put("login_expiration_date", format.format(expiration)));
		}
		return new Response(404, "text/plain", "not found");
	}

	// PAPERBOY

	private Response paperboy(String route, String body) {
		if (route.equals("s3_token_credentials")) {
			String text = TextCipher.decrypt(body, ApiKeys.S3_CREDENTIALS_KEY.value, ApiKeys.S3_CREDENTIALS_IV.value);
			// The body is the client's 10-character nonce followed by its locale code.
			if (text == null || text.length() < 10) {
				return new Response(400, "text/plain", "bad request");
			}
			String keyId = "ASIA" + NonceGenerator.generateNonce(16).toUpperCase(Locale.US);
			String secret = NonceGenerator.generateNonce(40);
			s3Keys.put(keyId, secret);
			JSONObject answer = new JSONObject().put("status", "ok").put("nonce", text.substring(0, 10))
					.put("access_key_id", keyId).put("secret_access_key", secret).put("session_token", NonceGenerator.generateNonce(32));
			return encrypted(answer, ApiKeys.S3_CREDENTIALS_KEY, ApiKeys.S3_CREDENTIALS_IV);
		} else if (route.equals("feedbacks.json")) {
			JSONObject feedback = parse(body);
			if (feedback == null) {
				return json(400, new JSONObject().put("error", "a JSON object is expected"));
			}
			int id;
			synchronized (feedbacks) {
				feedbacks.add(feedback);
				id = feedbacks.size();
			}
			return json(201, new JSONObject().put("id", id));
		} else if (route.equals("subscriber/subscribe")) {
			JSONObject request = parse(body);
			String email = request == null ? "" : request.optString("email");
			if (!email.contains("@")) {
				return json(422, new JSONObject().put("error", "invalid email"));
			}
			synchronized (subscribers) {
				boolean known = false;
				for (JSONObject subscriber : subscribers) {
					known |= subscriber.optString("email").equals(email)
							&& subscriber.optString("mailing_list").equals(request.optString("mailing_list"));
				}
				if (!known) {
					subscribers.add(request);
				}
			}
			return json(200, new JSONObject().put("status", "ok"));
		}
		return new Response(404, "text/plain", "not found");
	}

	// S3 and files

	/**
	 * Keeps the object when the request is signed with a key id handed out by s3_token_credentials;
	 * answers the MD5 ETag the S3 client checks.
	 */
	private Response putObject(String path, Map<String, String> headers, byte[] body) {
		String auth = String.valueOf(headers.get("Authorization"));
		boolean known = false;
		for (String keyId : s3Keys.keySet()) {
			known |= auth.contains("Credential=" + keyId + "/") || auth.startsWith("AWS " + keyId + ":");
		}
		if (!known) {
			return new Response(403, "application/xml", "<Error><Code>InvalidAccessKeyId</Code></Error>");
		}
		String sha = headers.get("x-amz-content-sha256");
		if (sha != null && sha.startsWith("STREAMING-")) {
			body = decodeChunks(body);
		}
		files.put(path, body);
		Response response = new Response(200, "application/xml", "");
		response.headers.put("ETag", "\"" + md5(body) + "\"");
		return response;
	}

	private Response serveFile(String path) {
		byte[] content = files.get(path);
		if (content == null && root != null && !path.contains("..")) {
			File file = new File(root, path);
			try {
				content = file.isFile() ? Files.readAllBytes(file.toPath()) : null;
			} catch (IOException e) {
				return new Response(500, "text/plain", String.valueOf(e));
			}
		}
		if (content == null) {
			return new Response(404, "text/plain", "not found");
		}
		return new Response(200, path.endsWith(".json") ? "application/json" : "application/octet-stream", content);
	}

	/** Strips the aws-chunked framing ("<hex size>;chunk-signature=...\r\n<data>\r\n", last size 0). */
	private static byte[] decodeChunks(byte[] body) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int pos = 0;
		while (pos < body.length) {
			int lineEnd = pos;
			while (lineEnd + 1 < body.length && !(body[lineEnd] == '\r' && body[lineEnd + 1] == '\n')) {
				lineEnd++;
			}
			String header = new String(body, pos, lineEnd - pos, StandardCharsets.US_ASCII);
			int size = Integer.parseInt(header.split(";")[0].trim(), 16);
			if (size == 0) {
				break;
			}
			out.write(body, lineEnd + 2, size);
			pos = lineEnd + 2 + size + 2;
		}
		return out.toByteArray();
	}

	// Helpers

	private static final class Response {
		final int code;
		final String type;
		final byte[] body;
		final Map<String, String> headers = new LinkedHashMap<String, String>();

		Response(int code, String type, byte[] body) {
			this.code = code;
			this.type = type;
			this.body = body;
		}

		Response(int code, String type, String text) {
			this(code, type + "; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
		}
	}

	private static JSONObject decryptJson(String body, ApiKeys key, ApiKeys iv) {
		return parse(TextCipher.decrypt(body, key.value, iv.value));
	}

	private static JSONObject parse(String text) {
		if (text == null) {
			return null;
		}
		try {
			return new JSONObject(text);
		} catch (JSONException e) {
			return null;
		}
	}

	private static Response encrypted(JSONObject answer, ApiKeys key, ApiKeys iv) {
		return new Response(200, "text/plain", TextCipher.encrypt(answer.toString(), key.value, iv.value));
	}

	private static Response json(int code, JSONObject answer) {
		return new Response(code, "application/json", answer.toString());
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		for (int c = in.read(); c != '\n'; c = in.read()) {
			if (c < 0) {
				return line.size() == 0 ? null : line.toString("UTF-8");
			}
			if (c != '\r') {
				line.write(c);
			}
		}
		return line.toString("UTF-8");
	}

	private static byte[] readFully(InputStream in, int length) throws IOException {
		byte[] body = new byte[length];
		for (int read = 0, n; read < length; read += n) {
			n = in.read(body, read, length - read);
			if (n < 0) {
				throw new IOException("body cut short");
			}
		}
		return body;
	}

	/** Reads an HTTP chunked body ("<hex size>\r\n<data>\r\n" ... "0\r\n\r\n"). */
	private static byte[] readChunked(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int size = Integer.parseInt(readLine(in).split(";")[0].trim(), 16); size > 0;
				size = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) {
			out.write(readFully(in, size));
			readLine(in);
		}
		for (String line = readLine(in); line != null && !line.isEmpty(); line = readLine(in)) {
			// Trailers are dropped.
		}
		return out.toByteArray();
	}

	private static String trim(String path) {
		while (path.startsWith("/")) {
			path = path.substring(1);
		}
		return path;
	}

	private static String md5(byte[] body) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(body)) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Arguments: [port] [files folder]. Without a port, the port of the "app.server" setting.
	 * Runs until the process is stopped.
	 */
	public static void main(String[] args) throws IOException, InterruptedException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : settingPort();
		File root = args.length > 1 ? new File(args[1]) : null;
		AppServers servers = new AppServers(root);
		servers.start(port);
		System.out.println("App servers stand-in listening on http://127.0.0.1:" + servers.getPort() + "/");
		Thread.currentThread().join();
	}
}
