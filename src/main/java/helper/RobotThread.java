package helper;

import org.apache.log4j.Logger;

public class RobotThread implements Runnable{
	private Thread thread;
	private volatile boolean running;
	private String threadName = "Automation";
	
	private String link;
	
	
	//Get and Set
	public String getLink() {
		return link;
	}
	public void setLink(String link) {
		this.link = link;
	}
	
	public String getThreadName() {
		return threadName;
	}
	public void setThreadName(String threadName) {
		this.threadName = threadName;
	}
	/*
	 * For running with loop
	 * */
	public boolean isRunning() {
		return running;
	}
	/*
	 * As setRunning(false): the chat loop ends after its current round
	 * */
	public void setRunning(boolean running) {
		this.running = running;
	}
	
	static final Logger logger = Logger.getLogger(RobotThread.class);
 
	//Start Thread
	public synchronized void startThread() {
		running = true;
		thread = new Thread(this, "ZaloChat");
		thread.start();
	}
	
	 //Stop Thread
	public void stopThread(){
		running = false;
		// A thread joining itself would wait forever
		if (Thread.currentThread() == thread) {
			return;
		}
		try{
			// Blocks until run returns; the loop checks running only between rounds, so this waits
			// out the current round.
			thread.join();
		}catch(InterruptedException e){
			e.printStackTrace();
		}
	}
 

 
	@Override
	public void run() {
		//init Robot
		Robot robot = new Robot();
		//init Browser
		robot.initBrowser();
		// Login to zalo web
		robot.loginZalo();
		
		boolean waitingLogin = true;
		
		try {
			// Wait util login to Zalo success
			while (waitingLogin && isRunning()) {
				// Any URL without "/account/login" counts as logged in; the login page is checked
				// again every 2 seconds.
				String currentUrl = robot.getDriver().getCurrentUrl();
				
				if (currentUrl.contains("/account/login"))
				{
					if(logger.isInfoEnabled())
					{
						logger.info("--------Waiting to login zalo......");
					}
				}
				else
				{
					// Zalo login success, break while loop
					waitingLogin = false;
					if(logger.isInfoEnabled())
					{
						logger.info("--------Login zalo to zalo had been success......");
					} 
									
					Thread.sleep(20000);
					if(logger.isInfoEnabled())
					{
						logger.info("-----Continue with chat.....");
					} 
					
					// loop for chat
					int timeRun = 0; //  add friend when timeRun % 9 == 6
					// running is volatile, so setRunning(false) from another thread is seen at the
					// next check.
					while (isRunning()) {
						timeRun++;
						
						//Do add friend periodically
						if (timeRun % 9 ==6)
						{
							robot.addFriend();
							Thread.sleep(2000);
						}
						
						//Do function zalo chat
						robot.zaloChat();
						Thread.sleep(2000);
						
					}
					// waitingLogin is already false, so the outer loop exits after one more 2
					// second sleep.
					if (logger.isInfoEnabled()) {
						logger.info("-----End of session!.....");
					}
				}
				// Loop wait for login
				Thread.sleep(2000);
			} 
		} catch (Exception e) {
			// Any exception, including an interrupt during a sleep, ends the session and falls
			// through to stopThread.
			e.printStackTrace();
		}
		// Right here, work loop is finished
		robot.destroy();
		stopThread();
	
	}
}
