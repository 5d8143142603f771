/*
 * A small HTTP GET helper: setUrl and setToken must be called before sendGet, which sends the
 * token as a Bearer Authorization header and returns the whole response body as a string. The
 * connection is closed after every call, whether the call succeeds or fails.
 */
package helper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpMethod {
	private String url;
	private String token;
	
	public void setUrl(String url) {
		this.url = url;
	}
	public void setToken(String token) {
		this.token = token;
	}
	
	/*
	 * GET the url with the token as a Bearer header; an HTTP error status throws IOException
	 * */
	public String sendGet() throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setRequestMethod("GET");
		// If setToken was never called, string concatenation sends the header value "Bearer null".
		connection.setRequestProperty("Authorization", "Bearer " + token);
		// try-with-resources closes the stream before the finally block disconnects.
		try (InputStream in = connection.getInputStream()) {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			in.transferTo(body);
			// The body is always decoded as UTF-8, whatever charset the response declares.
			return body.toString("UTF-8");
		} finally {
			connection.disconnect();
		}
	}
}
