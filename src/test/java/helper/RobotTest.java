/*
 * Runs Robot against a local chat server and a local agent server, both started through StandIns,
 * then reads the chat server's /state record to check what was sent or accepted. Each test takes
 * fresh free ports and a logged-in Robot, and tearDown destroys the robot and the processes after
 * each test. The chat fixture is JSON with a requests list and a conversations list, and each
 * conversation has a name, a message and an unread flag.
 */
package helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import entity.RandomString;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

public class RobotTest {

    /**
     * The reply "You said: " plus 300 characters is 310 characters long, so the expected text cut
     * to 250 characters is the prefix plus 240 x's.
     */
    private final String longMessage = "x".repeat(300);
    private Robot robot;
    private Process chat;
    private Process agent;

    @After
    public void tearDown() {
        if (robot != null) {
            robot.destroy();
        }
        chat.destroy();
        if (agent != null) {
            agent.destroy();
        }
    }

    @Test
    public void answersUnreadConversationsWithTheAgentsReply() throws Exception {
        int port = StandIns.freePort();
        chat = StandIns.chat(port, "{\"requests\": [], \"conversations\": ["
                + "{\"name\": \"Lan\", \"message\": \"Chào bạn\", \"unread\": true},"
                + "{\"name\": \"Long\", \"message\": \"" + longMessage + "\", \"unread\": true},"
                + "{\"name\": \"Tin nhắn từ người lạ\", \"message\": \"Xin chào\", \"unread\": true},"
                + "{\"name\": \"Nhóm Hà Nội\", \"message\": \"Chào cả nhà\", \"unread\": true},"
                + "{\"name\": \"Hội Đồng hương\", \"message\": \"Chào cả nhà\", \"unread\": true},"
                + "{\"name\": \"Hoa\", \"message\": \"Cảm ơn\", \"unread\": false}]}");
        // agent() also points dialogflow.url at this port while it starts.
        agent = StandIns.agent(StandIns.freePort());
        robot = StandIns.loggedIn(port);

        robot.zaloChat();

        JSONObject sent = StandIns.state(port).getJSONObject("sent");
        // The expected reply is the agent script's echo with the "You said: " prefix.
        assertEquals(Arrays.asList("You said: Chào bạn"), sent.getJSONArray("Lan").toList());
        assertEquals(Arrays.asList(("You said: " + longMessage).substring(0, 250)), sent.getJSONArray("Long").toList());
        // This conversation is unread, yet the test expects no reply to it, and none to Hoa, which
        // is already read.
        assertEquals(0, sent.getJSONArray("Tin nhắn từ người lạ").length());
        assertEquals(0, sent.getJSONArray("Hoa").length());
        // setListStr fills the list before the comparison. Group conversations may only receive
        // lines from that list, and a group with nothing posted also passes the loop.
        RandomString randomString = new RandomString();
        randomString.setListStr();
        for (String group : new String[]{"Nhóm Hà Nội", "Hội Đồng hương"}) {
            JSONArray posted = sent.getJSONArray(group);
            for (int i = 0; i < posted.length(); i++) {
                assertTrue(posted.getString(i), randomString.getListStr().contains(posted.getString(i)));
            }
        }
    }

    @Test
    public void withNothingUnreadAnswersAllWithFallbackText() throws Exception {
        int port = StandIns.freePort();
        chat = StandIns.chat(port, "{\"requests\": [], \"conversations\": ["
                + "{\"name\": \"Lan\", \"message\": \"Chào bạn\", \"unread\": false},"
                + "{\"name\": \"Hoa\", \"message\": \"Cảm ơn\", \"unread\": false}]}");
        // Nothing listens at the agent's address.
        System.setProperty("dialogflow.url", "http://127.0.0.1:" + StandIns.freePort() + "/v1/query");
        // Nothing answers at the agent address, so the test expects the fallback "....haizzz..."
        // in both conversations, even though both are marked read.
        robot = StandIns.loggedIn(port);

        robot.zaloChat();

        JSONObject sent = StandIns.state(port).getJSONObject("sent");
        assertEquals(Arrays.asList("....haizzz..."), sent.getJSONArray("Lan").toList());
        assertEquals(Arrays.asList("....haizzz..."), sent.getJSONArray("Hoa").toList());
    }

    @Test
    public void acceptsUpToThreeFriendRequests() throws Exception {
        int port = StandIns.freePort();
        chat = StandIns.chat(port, "{\"requests\": [\"Tuấn\", \"Mai\", \"Dũng\", \"Hải\"], \"conversations\": []}");
        robot = StandIns.loggedIn(port);

        robot.addFriend();

        // Four requests are pending, but only the first three are expected to be accepted, in
        // their listed order.
        assertEquals(Arrays.asList("Tuấn", "Mai", "Dũng"), StandIns.state(port).getJSONArray("accepted").toList());
    }
}
