/*
 * Drives a Firefox session through Selenium to operate the Zalo web chat page. initBrowser creates
 * the WebDriver and stores it in the shared driver field, which every other method reads, so it or
 * setDriver must run before anything else. loginZalo opens the chat page and waits for the login
 * form; zaloChat walks the conversation list and replies with text from ServiceAPI or, in some
 * rooms, a random canned line from RandomString; addFriend accepts up to three pending friend
 * requests; destroy ends the browser session. Work happens through clicks and typing only, and
 * most failures are caught and ignored so a run keeps going.
 */
package helper;

import entity.RandomString;

import java.util.Base64;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;
import org.json.JSONException;
import org.json.JSONObject;
import org.openqa.selenium.By;
import org.openqa.selenium.Keys;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.firefox.FirefoxBinary;
import org.openqa.selenium.firefox.FirefoxDriver;
import org.openqa.selenium.firefox.FirefoxOptions;
import org.openqa.selenium.firefox.FirefoxProfile;
import org.openqa.selenium.support.ui.ExpectedConditions;
import org.openqa.selenium.support.ui.WebDriverWait;

public class Robot {

    /**
     * Class-wide log4j logger; log messages and even stack-trace printing in the catch blocks are
     * gated on its info level.
     */
    static final Logger logger = Logger.getLogger(Robot.class);

    /**
     * The single browser session shared by all methods; null until initBrowser or setDriver
     * assigns it.
     */
    protected WebDriver driver;

    public Robot() {

    }

    public WebDriver getDriver() {
        return driver;
    }

    public void setDriver(WebDriver driver) {
        this.driver = driver;
    }

    /**
     * Relative path, so the geckodriver binary is looked up against the process working directory.
     */
    private String geckodriver() {
        return "./libs/geckodriver";
    }

    /**
     * Exposed through isLogin and setLogin; no method in this class changes it on its own.
     */
    private boolean isLogin = false;

    public boolean isLogin() {
        return isLogin;
    }

    public void setLogin(boolean login) {
        isLogin = login;
    }

    /**
     * Builds a Firefox driver with notifications disabled in its profile and a 10 second implicit
     * wait.
     */
    public void initBrowser() {
        if (logger.isInfoEnabled())
            logger.info("------------------**  Init the browser **---------------------");
        // These properties are read when the Firefox driver starts, so they must be set before the
        // FirefoxDriver constructor runs below.
        System.setProperty("webdriver.gecko.driver", geckodriver());
        System.setProperty("webdriver.firefox.marionette", "true");
        // Driver log output goes to /dev/null, a path that exists on Unix-like systems.
        System.setProperty("webdriver.firefox.logfile", "/dev/null");
        FirefoxOptions firefoxOptions = new FirefoxOptions();
        FirefoxBinary firefoxBinary = new FirefoxBinary();
        firefoxOptions.setBinary(firefoxBinary);
        FirefoxProfile ffprofile = new FirefoxProfile();
        ffprofile.setPreference("dom.webnotifications.enabled", false);
        firefoxOptions.setCapability("firefox_profile", ffprofile);
        firefoxOptions.setCapability("marionette", true);
        WebDriver driver = new FirefoxDriver(firefoxOptions);
        // With this implicit wait, each findElement call polls for up to 10 seconds before
        // throwing.
        driver.manage().timeouts().implicitlyWait(10, TimeUnit.SECONDS);

        // Assigned only after creation succeeds; if the constructor throws, the field keeps its
        // previous value.
        this.driver = driver;
    }


    /**
     * Opens the address in system property zalo.url, falling back to the default chat address,
     * then waits for the phone-number input to become visible.
     */
    public void loginZalo() {
        getDriver().navigate().to(System.getProperty("zalo.url", "https://chat.zalo.me"));
        try {

            // This 50 second implicit wait stays on the driver, so later findElement calls in
            // zaloChat and addFriend also wait up to 50 seconds.
            getDriver().manage().timeouts().implicitlyWait(50, TimeUnit.SECONDS);
            if (logger.isInfoEnabled())
                logger.info("---------Begin login to Zalo");
            // The explicit wait allows 15 seconds; a timeout lands in the catch below, so the
            // method returns normally even when the form never shows.
            WebDriverWait wait = new WebDriverWait(getDriver(), 15);
            wait.until(ExpectedConditions.visibilityOfElementLocated(By.xpath("//input[@name=\"phone_num\"]")));
        } catch (Exception e) {
            if (logger.isInfoEnabled()) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Makes one pass over the visible conversation list: it opens the message tab, sets the list
     * filter, then opens each conversation and types a reply, pausing between items. It returns
     * nothing and records no progress, so each call starts again from the top of the list.
     */
    public void zaloChat() {
        if (logger.isInfoEnabled())
            logger.info("-----Continue with zaloChat().....");
        // This wait object is reused further down to wait for the chat input box.
        WebDriverWait wait = new WebDriverWait(getDriver(), 15);
        wait.until(ExpectedConditions.visibilityOfElementLocated(By.id("message-tab")));
        WebElement messageTab = getDriver().findElement(By.id("message-tab"));
        if (messageTab.isDisplayed()) {
            if (logger.isInfoEnabled())
                logger.info("\n\n--------Click to message-tab....");
            if (messageTab != null) {
                messageTab.click();
            }
            if (logger.isInfoEnabled())
                logger.info("\n\n--------Click to message-tab done....");
        } else {
            if (logger.isInfoEnabled())
                logger.info("\n\n--------Not see message-tab....");
        }
        if (logger.isInfoEnabled())
            logger.info("--------Begin chat with friends......\n");
        // Opens the filter menu; the 1 second sleep gives its entries time to render before they
        // are queried.
        WebElement filterChat = getDriver().findElement(By.className("conv-label-title"));
        if (filterChat.isDisplayed()) {
            filterChat.click();
            try {
                Thread.sleep(1000);
            } catch (Exception e) {
            }
            if (logger.isInfoEnabled())
                logger.info("--------Filter chat click!......");
            List<WebElement> filterList = getDriver().findElements(By.className("label-list-item"));
            if (filterList.size() > 0) {
                for (int ix = 0; ix < filterList.size(); ix++) {
                    try {
                        WebElement filterElement = filterList.get(ix);
                        String filterText = filterElement.getText();
                        // The first entry whose text contains this label is clicked and the loop
                        // stops; an exception on one entry is ignored so the next is tried.
                        if (filterText.contains("Tin nhắn chưa đọc")) {
                            filterElement.click();
                            break;
                        }


                    } catch (Exception e) {

                    }

                }
                // If the unread filter leaves no conversation items, a second pass switches to the
                // filter labelled "Tất cả tin nhắn" so there is still something to answer.
                WebElement conversationList = getDriver().findElement(By.id("conversationListId"));
                List<WebElement> childElementsRoot = conversationList.findElements(By.className("item"));
                if (childElementsRoot.size() == 0) {
                    if (logger.isInfoEnabled())
                        logger.info("--------Filter chat not found unread message!......");

                    for (int ix = 0; ix < filterList.size(); ix++) {
                        try {
                            WebElement filterElement = filterList.get(ix);
                            String filterText = filterElement.getText();
                            if (filterText.contains("Tất cả tin nhắn")) {
                                filterElement.click();
                                break;
                            }


                        } catch (Exception e) {

                        }

                    }
                }
            }

            if (logger.isInfoEnabled())
                logger.info("--------Filter chat done!......");
        }
        // Queried again after filtering, because the filter changes which items the list holds.
        WebElement conversationList = getDriver().findElement(By.id("conversationListId"));
        List<WebElement> childElementsRoot = conversationList.findElements(By.className("item"));
        if (logger.isInfoEnabled())
            logger.info("--------childElementsRoot......" + childElementsRoot.size());
        ServiceAPI serviceAPI = new ServiceAPI();
        Random random = new Random();
        if (childElementsRoot.size() > 0) {
            // Each item has its own try block: an exception drops the rest of that item, including
            // the 3 second pause at the end, and the loop moves on.
            for (int ix = 0; ix < childElementsRoot.size(); ix++) {
                try {
                    WebElement chatElement = childElementsRoot.get(ix);
                    String chatText = chatElement.getText();
                    // Items whose text contains any of these three labels are not opened, though
                    // they still get the 3 second pause.
                    if (!chatText.contains("Tin nhắn từ người lạ") && !chatText.contains("Danh sách kết bạn") && !chatText.contains("Truyền File")) {
                        Thread.sleep(2000);

                        chatElement.click();
                        WebElement titleElement = chatElement.findElement(By.className("item-title"));
                        WebElement messageElement = chatElement.findElement(By.className("item-message"));
                        if (logger.isInfoEnabled()) {
                            logger.info("\n--------titleElement......" + titleElement.getText());

                            logger.info("\n--------messageElement......" + messageElement.getText());
                        }

                        String strFriendName = titleElement.getText();
                        wait.until(ExpectedConditions.visibilityOfElementLocated(By.id("richInput")));
                        WebElement chatbox = getDriver().findElement(By.id("richInput"));

                        // Conversations whose title contains neither substring get a reply from
                        // ServiceAPI; the rest fall to the random canned-message branch.
                        if (!strFriendName.contains("Hà Nội") && !strFriendName.contains("Đồng hương")) {
                            // getBytes uses the platform default charset, so the Base64 form of a
                            // Vietnamese name depends on the JVM default encoding.
                            String encoded = Base64.getEncoder().encodeToString(strFriendName.getBytes());
                            // The message preview and encoded name go to ServiceAPI; the JSON it
                            // returns is searched for result.fulfillment.speech, and any missing
                            // level leaves contentComment null.
                            String contentCommentJSON = serviceAPI.getChatContent(messageElement.getText(), encoded);
                            String contentComment = null;
                            try {
                                if (contentCommentJSON != null) {
                                    JSONObject jsonResponse = new JSONObject(contentCommentJSON);

                                    if (jsonResponse.has("result")) {
                                        JSONObject jsonResults = jsonResponse.getJSONObject("result");

                                        if (jsonResults.has("fulfillment")) {
                                            JSONObject jsonFulfillment = jsonResults.getJSONObject("fulfillment");

                                            if (jsonFulfillment.has("speech")) {
                                                contentComment = (String) jsonFulfillment.get("speech");
                                                // Speech longer than 255 characters is cut to its
                                                // first 250: a 300-character reply becomes 250
                                                // characters, while a 255-character reply is sent
                                                // unchanged.
                                                if(contentComment.length()>255){
                                                    contentComment= contentComment.substring(0, 250);
                                                }
                                                if (logger.isInfoEnabled())
                                                    logger.info("\n ----------- contentComment -------------" + contentComment);
                                                if (logger.isInfoEnabled())
                                                    logger.info("\n ----------- jsonFulfillment -------------" + jsonFulfillment);
                                            }
                                        }

                                    }
                                }


                            } catch (JSONException e) {
                                // Malformed JSON is swallowed here, leaving contentComment null so
                                // the fallback text below is sent.
                                if (logger.isInfoEnabled())
                                    e.printStackTrace();
                            }
                            if (chatbox.isDisplayed()) {
                                // The fallback means a visible chat box always gets some text,
                                // even when the service returned nothing usable.
                                if (contentComment == null) {
                                    contentComment = "....haizzz...";
                                }

                                // Clicking focuses the input; the 1 second pause separates typing
                                // from the Return key that submits it.
                                chatbox.click();
                                chatbox.sendKeys(contentComment);
                                Thread.sleep(1000);
                                chatbox.sendKeys(Keys.RETURN);
                                if (logger.isInfoEnabled())
                                    logger.info("\n\n\n--------đã gửi tin nhắn, nghỉ trong 5 giây....." + contentComment + "\n\n\n");
                                Thread.sleep(1000);

                            } else {
                                if (logger.isInfoEnabled())
                                    logger.info("\n\n--------Not found chat form....");

                            }
                        } else if (chatbox.isDisplayed() && random.nextBoolean()) {
                            // Group rooms sometimes get a random canned message
                            RandomString randomString = new RandomString();
                            String chatMessage = randomString.getRandomStr();
                            // Together with the nextBoolean in the else-if, a matching room gets a
                            // canned message with chance 1/2 × 1/2 = 1/4 per pass.
                            if (new Random().nextBoolean()) {
                                chatbox.click();
                                chatbox.sendKeys(chatMessage);
                                Thread.sleep(1000);
                                chatbox.sendKeys(Keys.RETURN);
                                if (logger.isInfoEnabled())
                                    logger.info("\n\n\n--------đã gửi tin nhắn tới phòng chát \n\n\n");
                                Thread.sleep(1000);
                            }
                        } else {
                            // Also reached when the chat box is visible but the first random draw
                            // came out false.
                            if (logger.isInfoEnabled())
                                logger.info("\n\n--------Not found chat form....");

                        }
                    }


                    // Spaces out successive conversations by 3 seconds.
                    Thread.sleep(3000);
                } catch (Exception e) {

                }
            }
        }

    }

    /**
     * Opens the contacts tab and clicks the accept button on at most three pending requests,
     * reloading the page after each acceptance.
     */
    public void addFriend() {
        WebDriverWait wait = new WebDriverWait(getDriver(), 15);
        wait.until(ExpectedConditions.visibilityOfElementLocated(By.id("contact-tab")));
        WebElement contactTab = getDriver().findElement(By.id("contact-tab"));
        if (contactTab.isDisplayed()) {
            if (logger.isInfoEnabled())
                logger.info("\n\n--------Click to contact....");
            contactTab.click();
        } else {
            if (logger.isInfoEnabled())
                logger.info("\n\n--------Not see contact....");
        }
        // Buttons are matched by class alone; only those whose text contains "Đồng ý" are acted on
        // below.
        List<WebElement> friendButtons = getDriver().findElements(By.className("fr-button"));
        if (logger.isInfoEnabled())
            logger.info("--------Number of friend confirm is......" + friendButtons.size());
        if (friendButtons.size() > 0) {
            // The cap is the smaller of the button count and 3. With five accept buttons, each
            // acceptance decrements both ix and the limit: ix 0 with limit 3, then 2, then 1, then
            // the loop stops at limit 0, so three are accepted and the loop always ends.
            int limitFriendTime = friendButtons.size();
            if (limitFriendTime > 3) {
                limitFriendTime = 3;
            }
            for (int ix = 0; ix < limitFriendTime; ix++) {
                try {
                    WebElement friendConfirmElement = friendButtons.get(ix);
                    String friendContent = friendConfirmElement.getText();

                    if (friendContent.contains("Đồng ý")) {
                        if (friendConfirmElement.isDisplayed()) {

                            if (logger.isInfoEnabled())
                                logger.info("\n\n--------Click to confirm add friend....");
                            friendConfirmElement.click();
                            Thread.sleep(1000);
                            // The refresh discards every element found earlier, so the contacts
                            // tab and the button list are looked up again afterwards.
                            getDriver().navigate().refresh();
                            contactTab = getDriver().findElement(By.id("contact-tab"));
                            contactTab.click();
                            Thread.sleep(1000);
                            // The accepted button is gone from the reloaded list, so the same index
                            // is tried again on it, with one attempt fewer left.
                            friendButtons = getDriver().findElements(By.className("fr-button"));
                            ix--;
                            limitFriendTime--;
                        }
                    }
                } catch (Exception e) {

                }
            }
        }
    }

    /**
     * Needs a driver from initBrowser or setDriver; with a null driver this call throws
     * NullPointerException.
     */
    public void destroy() {
        driver.quit();
    }
}
