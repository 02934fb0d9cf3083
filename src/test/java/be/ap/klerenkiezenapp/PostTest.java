/*
 * Checks that Gson maps a JSON object with a currently member onto Post and its Currently, with
 * the temperature read back as the string "4.25", and that absent time and temperature stay 0 and
 * null.
 */
package be.ap.klerenkiezenapp;

import static org.junit.Assert.*;

import com.google.gson.Gson;

import org.junit.Test;

public class PostTest {

    @Test
    public void readsTheCurrentConditionsAndMissingFieldsKeepTheirDefaults() {
        Post.Currently currently = new Gson().fromJson(
                "{\"currently\": {\"time\": 1765900800, \"summary\": \"Drizzle\", \"temperature\": 4.25}}", Post.class).getCurrently();
        assertEquals(1765900800L, currently.getTime());
        assertEquals("Drizzle", currently.getSummary());
        assertEquals("4.25", currently.getmTemperature());

        Post.Currently missing = new Gson().fromJson("{\"currently\": {\"summary\": \"Clear\"}}", Post.class).getCurrently();
        assertEquals(0L, missing.getTime());
        assertNull(missing.getmTemperature());
    }
}
