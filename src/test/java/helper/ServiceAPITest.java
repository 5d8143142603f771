/*
 * Calls ServiceAPI.getChatContent against the local agent server and checks the returned JSON
 * body. It also checks that failed requests yield an empty string rather than an exception.
 */
package helper;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;

public class ServiceAPITest {

    @Test
    public void agentAnswersTheQuery() throws Exception {
        int port = StandIns.freePort();
        Process agent = StandIns.agent(port);
        try {
            String body = new ServiceAPI().getChatContent("Xin chào, bạn khỏe không?", "TGFu");
            // The echoed text is read from result.fulfillment.speech.
            JSONObject fulfillment = new JSONObject(body).getJSONObject("result").getJSONObject("fulfillment");
            assertEquals("You said: Xin chào, bạn khỏe không?", fulfillment.getString("speech"));
        } finally {
            agent.destroy();
        }
    }

    @Test
    public void failedRequestGivesEmptyText() throws Exception {
        int port = StandIns.freePort();
        // Nothing listens on this port yet, so the connection fails.
        System.setProperty("dialogflow.url", "http://127.0.0.1:" + port + "/v1/query");
        assertEquals("", new ServiceAPI().getChatContent("Xin chào", "TGFu"));

        Process agent = StandIns.agent(port);
        try {
            // The server runs here, but the path differs, so a request that connects and still
            // fails must also give "".
            System.setProperty("dialogflow.url", "http://127.0.0.1:" + port + "/v2/query");
            assertEquals("", new ServiceAPI().getChatContent("Xin chào", "TGFu"));
        } finally {
            agent.destroy();
        }
    }
}
