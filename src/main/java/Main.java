/*
 * Creates a RobotThread, calls its startThread, then prints a greeting to standard output.
 */
import helper.RobotThread;

public class Main {

    public static void main(String[] args) {

        RobotThread robotThread = new RobotThread();
        robotThread.startThread();
        System.out.println("Hello World!");
    }
}
