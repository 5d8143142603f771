/*
 * Runs RobotThread against the local servers and tracks its progress through the log4j output,
 * which is captured in a StringWriter. "Waiting to login" marks the thread as ready for
 * confirmation, and "End of session!" marks a finished stop. The test timeouts are the only limit
 * on the polling loops.
 */
package helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.StringWriter;
import java.util.Arrays;

import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.json.JSONArray;
import org.junit.Test;

public class RobotThreadTest {

    private final StringWriter log = new StringWriter();

    private RobotThread startedAtLoginPage() throws InterruptedException {
        // The logger is shared, so each call adds another appender, and each appender writes into
        // this test instance's own writer.
        Logger.getLogger(RobotThread.class).addAppender(new WriterAppender(new SimpleLayout(), log));
        RobotThread robotThread = new RobotThread();
        robotThread.startThread();
        // Polls every 500 ms and has no bound of its own.
        while (!log.toString().contains("Waiting to login")) {
            Thread.sleep(500);
        }
        return robotThread;
    }

    @Test(timeout = 180000)
    public void waitsForLoginThenChatsUntilStopped() throws Exception {
        int port = StandIns.freePort();
        Process chat = StandIns.chat(port, "{\"requests\": [], \"conversations\": ["
                + "{\"name\": \"Lan\", \"message\": \"Chào bạn\", \"unread\": true}]}");
        Process agent = StandIns.agent(StandIns.freePort());
        try {
            RobotThread robotThread = startedAtLoginPage();
            // Confirming the login releases the thread's wait, so the robot can start chatting.
            StandIns.confirmLogin(port);
            JSONArray sent;
            // Polls once a second until a reply to Lan is recorded.
            do {
                Thread.sleep(1000);
                sent = StandIns.state(port).getJSONObject("sent").getJSONArray("Lan");
            } while (sent.length() == 0);
            assertEquals(Arrays.asList("You said: Chào bạn"), sent.toList());

            // The running flag is cleared before stopThread, and the session end is then expected
            // in the log.
            robotThread.setRunning(false);
            robotThread.stopThread();
            assertTrue(log.toString().contains("End of session!"));
        } finally {
            chat.destroy();
            agent.destroy();
        }
    }

    @Test(timeout = 120000)
    public void stopsWhileWaitingForLogin() throws Exception {
        int port = StandIns.freePort();
        Process chat = StandIns.chat(port, "{\"requests\": [], \"conversations\": []}");
        try {
            RobotThread robotThread = startedAtLoginPage();
            // The test passes if stopThread returns within the 120 s timeout while the thread is
            // still waiting for login.
            robotThread.stopThread();
        } finally {
            chat.destroy();
        }
    }
}
