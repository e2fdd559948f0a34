package gng.gonogomo.gonogo.mobileordering.com.yaschicken;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Issue 4: the models, network calls and hours check that the screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class CoreTest {

    @Before
    public void server() throws Exception {
        TestServer.start();
    }

    @Test
    public void menuAndTotalsAreBuiltFromTheServersJson() throws Exception {
        HashMap<String, String> params = new HashMap<>();                  // as SelectFoodActivity loads the menu
        params.put("ntwkid", "101");
        params.put("pullOutOfStock", "1");
        HashMap<String, CustomObjects.MenuItem> menu = new HashMap<>();
        for (HashMap<String, Object> row : Helpers.breakJsonArray(new JSONObject(call("https://api.orders.example/v1/index.php/api/pullMenuItems", params)).getJSONArray("desc"))) {
            CustomObjects.MenuItem item = CreateObjects.createMenuItems(row);
            menu.put(item.getCleanName(), item);
        }
        CustomObjects.MenuItem sandwich = menu.get("Chicken Sandwich");
        assertEquals(799.0, sandwich.getPrice_per_unit(), 0);
        CustomObjects.OptionSet bread = sandwich.getOption_sets().get(0);
        assertTrue(bread.getRequired() && bread.getModifier_group().getModifiers().get(0).getDefault());
        CustomObjects.Modifier fries = sandwich.getOption_sets().get(2).getModifier_group().getModifiers().get(0);
        assertTrue(fries.getHasPriceLevels());
        assertEquals("Large", fries.getPrice_levels().get(1).getName());
        assertEquals(299.0, fries.getPrice_levels().get(1).getPrice_per_unit(), 0);
        assertTrue(sandwich.getOption_sets().get(3).getModifier_group().getModifiers().get(0).getHasSubOptionSets());
        assertEquals(3, menu.get("Lemonade").getPrice_levels().size());
        assertFalse(menu.get("Mac & Cheese").getIn_stock());

        HashMap<String, Object> line = new HashMap<>();                    // as Checkout asks for its totals
        line.put("menuItemId", "1101");
        line.put("price", 799);
        line.put("quantity", 2);
        HashMap<String, Object> tip = new HashMap<>();
        tip.put("percent", 15);
        HashMap<String, Object> cart = new HashMap<>();
        cart.put("locationId", "101");
        cart.put("lineItems", new ArrayList<>(Arrays.asList(line)));
        cart.put("tip", tip);
        CustomObjects.Totals[] totals = {null};
        HznCalls.fetchOrderTotals(cart, res -> totals[0] = CreateObjects.createTotals((HashMap<String, Object>) res.get("_data")));
        TestServer.waitFor(() -> totals[0] != null);
        assertEquals(1598, totals[0].getSubTotal());
        assertEquals(120, totals[0].getTax());
        assertEquals(240, totals[0].getTip());
        assertEquals(1958, totals[0].getTotal());
        assertEquals(0, totals[0].getMinOrderAmt());
    }

    @Test
    public void callsAnswerOnceOnTheMainThreadThroughApiBaseOrEmptyWithoutNetwork() throws Exception {
        HashMap<String, String> params = new HashMap<>();
        params.put("newtIndy", "101");
        List<String> answers = new ArrayList<>();
        WebServiceCalls.callToAPI("https://no-such-host.example/v1/index.php/api/pullTenders", params, result -> {
            assertSame(Looper.getMainLooper(), Looper.myLooper());
            answers.add(result);
        });
        TestServer.waitFor(() -> !answers.isEmpty());
        assertEquals(1, answers.size());
        assertTrue(answers.get(0).contains("Gift Card"));

        String base = System.getProperty("api.base");
        System.setProperty("api.base", "http://127.0.0.1:1");              // nothing listens there
        try {
            assertEquals("", call("https://no-such-host.example/v1/index.php/api/pullTenders", params));
        } finally {
            System.setProperty("api.base", base);
        }
    }

    @Test
    public void locationOpenOrClosedByItsHours() {
        SimpleDateFormat hhmm = new SimpleDateFormat("HH:mm:ss", Locale.US);
        hhmm.setTimeZone(TimeZone.getTimeZone(Helpers.getStoreTimeZone("EST")));
        long hour = 60 * 60 * 1000L;
        long now = System.currentTimeMillis();
        assertEquals("open", status(hhmm.format(new Date(now - hour)), hhmm.format(new Date(now + hour))));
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

    private static String call(String url, HashMap<String, String> params) throws Exception {
        String[] body = {null};
        WebServiceCalls.callToAPI(url, params, result -> body[0] = result);
        TestServer.waitFor(() -> body[0] != null);
        return body[0];
    }
}
