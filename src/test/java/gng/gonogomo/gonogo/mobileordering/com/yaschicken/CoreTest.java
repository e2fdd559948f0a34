/*
 * Checks the open or closed label the home screen gives a location. It builds pickup hours around
 * the current time, formatted in the store's zone, and puts them in a location map. It then reads
 * back the storeStatus that MapsActivity.updateLocationData writes into that same map.
 */
package gng.gonogomo.gonogo.mobileordering.com.yaschicken;

import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The hours check that the home screen rests on. */
@RunWith(RobolectricTestRunner.class)
public class CoreTest {

    @Test
    public void locationOpenOrClosedByItsHours() {
        SimpleDateFormat hhmm = new SimpleDateFormat("HH:mm:ss", Locale.US);
        // Times are written as wall-clock time in the zone Helpers maps "EST" to, the same zone
        // name the location map carries.
        hhmm.setTimeZone(TimeZone.getTimeZone(Helpers.getStoreTimeZone("EST")));
        long hour = 60 * 60 * 1000L;
        long now = System.currentTimeMillis();
        assertEquals("open", status(hhmm.format(new Date(now - hour)), hhmm.format(new Date(now + hour))));
        // Both bounds lie ahead of now, so the store has not opened yet.
        assertEquals("closed", status(hhmm.format(new Date(now + hour)), hhmm.format(new Date(now + 2 * hour))));
    }

    // The storeStatus the home screen gives a location with these pickup hours.
    private static String status(String open, String close) {
        HashMap<String, Object> location = new HashMap<>();
        location.put("timeZone", "EST");
        location.put("openTime", open);
        location.put("closeTime", close);
        MapsActivity.updateLocationData(location);
        return (String) location.get("storeStatus");
    }
}
