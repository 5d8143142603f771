/*
 * Each starter writes its server URL into a system property, dialogflow.url or zalo.url, as a side
 * effect, so the most recent call decides where later code connects. Every process is launched
 * with python3 and a script under stubs/, and the calls return only once the port accepts
 * connections.
 */
package helper;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.json.JSONObject;

/**
 * Starts the stand-ins from stubs/ for a test, logs in on the chat stand-in and reads what it recorded.
 */
class StandIns {

    /**
     * Port 0 lets the OS choose the port. The socket closes on return, so the port is free but not
     * reserved, and another process can take it before it is used.
     */
    static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /**
     * Makes up to 100 connection attempts 100 ms apart, about 10 s in all, and returns on the
     * first success. inheritIO sends the script's output to the test console.
     */
    static Process start(int port, String... command) throws Exception {
        Process process = new ProcessBuilder(command).inheritIO().start();
        for (int i = 0; i < 100; i++) {
            try (Socket socket = new Socket("127.0.0.1", port)) {
                return process;
            } catch (IOException e) {
                Thread.sleep(100);
            }
        }
        throw new IllegalStateException("stand-in did not start: " + String.join(" ", command));
    }

    static Process agent(int port) throws Exception {
        System.setProperty("dialogflow.url", "http://127.0.0.1:" + port + "/v1/query");
        return start(port, "python3", "stubs/dialogflow.py", String.valueOf(port));
    }

    static Process chat(int port, String data) throws Exception {
        // The fixture is written to a temp file, and its path is passed to the script as an
        // argument.
        Path file = Files.createTempFile("chat-data", ".json");
        Files.write(file, data.getBytes(StandardCharsets.UTF_8));
        System.setProperty("zalo.url", "http://127.0.0.1:" + port + "/");
        return start(port, "python3", "stubs/chat.py", String.valueOf(port), file.toString());
    }

    /** The phone app's confirmation of the log-in. */
    static void confirmLogin(int port) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/account/confirm").openConnection();
        connection.setRequestMethod("POST");
        // getResponseCode sends the request and waits for the answer. The status itself is
        // ignored.
        connection.getResponseCode();
    }

    /** A browser on the chat stand-in's chat page, logged in the way RobotThread waits for it. */
    static Robot loggedIn(int port) throws Exception {
        Robot robot = new Robot();
        robot.initBrowser();
        robot.loginZalo();
        confirmLogin(port);
        // Waits with no time limit until the browser leaves the login URL.
        while (robot.getDriver().getCurrentUrl().contains("/account/login")) {
            Thread.sleep(500);
        }
        return robot;
    }

    static JSONObject state(int port) throws Exception {
        HttpMethod http = new HttpMethod();
        http.setUrl("http://127.0.0.1:" + port + "/state");
        // An error status from /state throws inside sendGet before any parsing.
        return new JSONObject(http.sendGet());
    }
}
