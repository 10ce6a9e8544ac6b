package com.wordnik.swagger;

import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

/**
 * Sends the server clients' requests and maps the JSON answers onto the model classes.
 * Every operation is a POST of a JSON body to basePath + path. A status outside 2xx becomes an
 * ApiException carrying that status and the answer's text; a call that gets no answer becomes an
 * ApiException with code 0.
 */
public class ApiInvoker {

	/** Code of an ApiException for a call that got no HTTP answer. */
	public static final int NO_RESPONSE = 0;

	/** The models map to JSON by their fields alone. */
	private static final ObjectMapper JSON = new ObjectMapper()
			.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
			.setVisibility(PropertyAccessor.ALL, Visibility.NONE)
			.setVisibility(PropertyAccessor.FIELD, Visibility.ANY);

	/**
	 * Plain and TLS sockets for the client. The platform also carries an older copy of some
	 * org.apache.http.conn.ssl classes, so httpclient's own SSL factory (and createDefault, which
	 * builds it) cannot load there; TLS goes through the platform's SSLSocketFactory instead.
	 */
	private static final Registry<ConnectionSocketFactory> SOCKET_FACTORIES = RegistryBuilder.<ConnectionSocketFactory> create()
			.register("http", PlainConnectionSocketFactory.getSocketFactory())
			.register("https", new TlsSocketFactory()).build();

	private static class TlsSocketFactory implements LayeredConnectionSocketFactory {

		private final SSLSocketFactory factory = (SSLSocketFactory) SSLSocketFactory.getDefault();

		@Override
		public Socket createSocket(HttpContext context) throws IOException {
			return new Socket();
		}

		@Override
		public Socket connectSocket(int connectTimeout, Socket sock, HttpHost host, InetSocketAddress remoteAddress,
				InetSocketAddress localAddress, HttpContext context) throws IOException {
			Socket socket = sock != null ? sock : createSocket(context);
			if (localAddress != null) {
				socket.bind(localAddress);
			}
			socket.connect(remoteAddress, connectTimeout);
			return createLayeredSocket(socket, host.getHostName(), remoteAddress.getPort(), context);
		}

		@Override
		public Socket createLayeredSocket(Socket socket, String target, int port, HttpContext context) throws IOException {
			SSLSocket ssl = (SSLSocket) factory.createSocket(socket, target, port, true);
			ssl.startHandshake();
			if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(target, ssl.getSession())) {
				ssl.close();
				throw new IOException("Host name " + target + " does not match the server's certificate");
			}
			return ssl;
		}
	}

	/**
	 * Reads json as one cls, or as a list of cls when containerType is "list". A String answer that
	 * is not a JSON string literal is returned as it is.
	 */
	public static Object deserialize(String json, String containerType, Class cls) throws ApiException {
		if (json == null) {
			return null;
		}
		try {
			if ("list".equalsIgnoreCase(containerType)) {
				JavaType type = JSON.getTypeFactory().constructCollectionType(List.class, cls);
				return JSON.readValue(json, type);
			}
			if (String.class.equals(cls)) {
				String trimmed = json.trim();
				return trimmed.startsWith("\"") ? JSON.readValue(trimmed, String.class) : json;
			}
			return JSON.readValue(json, cls);
		} catch (IOException e) {
			throw new ApiException(500, "Cannot read the answer as " + cls.getSimpleName() + ": " + e.getMessage());
		}
	}

	public static String serialize(Object obj) throws ApiException {
		try {
			return JSON.writeValueAsString(obj);
		} catch (IOException e) {
			throw new ApiException(500, e.getMessage());
		}
	}

	/**
	 * POSTs body as JSON to basePath + path and returns the answer's text (null for an empty
	 * answer).
	 */
	public static String invokeAPI(String basePath, String path, Object body) throws ApiException {
		if (basePath == null) {
			throw new ApiException(NO_RESPONSE, "No base path set");
		}
		String url = basePath.endsWith("/") ? basePath.substring(0, basePath.length() - 1) + path : basePath + path;
		HttpPost post = new HttpPost(url);
		post.setEntity(new StringEntity(serialize(body), ContentType.APPLICATION_JSON));
		CloseableHttpClient client = HttpClients.custom()
				.setConnectionManager(new BasicHttpClientConnectionManager(SOCKET_FACTORIES)).build();
		try {
			HttpResponse response = client.execute(post);
			int status = response.getStatusLine().getStatusCode();
			String text = response.getEntity() == null ? null
					: EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
			if (status < 200 || status >= 300) {
				throw new ApiException(status, text != null && text.length() > 0 ? text : response.getStatusLine().getReasonPhrase());
			}
			return text == null || text.length() == 0 ? null : text;
		} catch (IOException e) {
			throw new ApiException(NO_RESPONSE, "No answer from " + url + ": " + e.getMessage());
		} finally {
			try {
				client.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
