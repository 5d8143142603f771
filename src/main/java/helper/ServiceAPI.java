/*
 * Sends chat text to a Dialogflow query endpoint by HTTP GET and returns the raw response body, or
 * an empty string if anything fails.
 */
package helper;

import java.net.URLEncoder;

import org.apache.log4j.Logger;

public class ServiceAPI {
	static final Logger logger = Logger.getLogger(ServiceAPI.class);
	
	public String getChatContent (String content, String sessId) {
		// Stays empty and is returned as is when building the URL or sending the request throws.
		String responseData = "";
		// Send query to Dialogflow
		HttpMethod httpClient = new HttpMethod();
		httpClient.setToken("YOUR_DIALOGFLOW_TOKEN");
		
		try {
			// The system property dialogflow.url overrides the default base URL; the query text is
			// UTF-8 URL-encoded.
			String urlGetRespose = System.getProperty("dialogflow.url", "https://api.dialogflow.com/v1/query") + "?v=20150910"
					+ "&lang=en"
					+ "&query=" + URLEncoder.encode(content,"UTF-8")
					+ "&sessionId=" + sessId;
 
			if(logger.isInfoEnabled())
			{
				logger.info("\n\n ------------ urlGetRespose -----------------" + urlGetRespose + "\n\n");
			}
			httpClient.setUrl(urlGetRespose);
			responseData = httpClient.sendGet();
			
		} catch (Exception e) {
			if(logger.isInfoEnabled())
			{
				e.printStackTrace();
			}
		}
		
		return responseData;
	}
}
