/*
 * Checks that getRandomStr returns a value held in the same object's getListStr list.
 */
package entity;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RandomStringTest {

    @Test
    public void picksAnEntryOfTheList() {
        RandomString randomString = new RandomString();
        String picked = randomString.getRandomStr();
        assertTrue(randomString.getListStr().contains(picked));
    }
}
