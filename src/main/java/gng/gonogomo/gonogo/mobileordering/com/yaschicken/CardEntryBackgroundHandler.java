package gng.gonogomo.gonogo.mobileordering.com.yaschicken;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import sqip.CardDetails;
import sqip.CardEntryActivityCommand;
import sqip.CardNonceBackgroundHandler;

/**
 * Square's card entry hands the entered card to this handler (registered when the app starts), off the main
 * thread. It creates the card on the server and keeps the answer, with its "id", in savedCard; checkout's
 * onResume then vaults it (logged in) or adds it to this session's payments (guest).
 */
public class CardEntryBackgroundHandler implements CardNonceBackgroundHandler {

    public static JSONObject savedCard;

    @Override
    public CardEntryActivityCommand handleEnteredCardInBackground(CardDetails cardDetails) {
        final CountDownLatch latch = new CountDownLatch(1);
        savedCard = null;

        Map<String, String> params = new HashMap<>();
        params.put("nonce", cardDetails.getNonce());
        params.put("ntwkid", (String) OrderTypeActivity.currLocation.get("ntwkid"));
        params.put("cardBrand", cardDetails.getCard().getBrand().name());
        params.put("last4", cardDetails.getCard().getLastFourDigits());
        params.put("expMonth", String.valueOf(cardDetails.getCard().getExpirationMonth()));
        params.put("expYear", String.valueOf(cardDetails.getCard().getExpirationYear()));
        params.put("postalCode", cardDetails.getCard().getPostalCode());

        WebServiceCalls.callToAPI("https://www.ordersupport.example/orderApiSecure/index.php/api/squareCreateCard", params,
                new WebServiceCalls.VolleyCallback() {
                    @Override
                    public void onReturn(String result) {
                        try {
                            savedCard = new JSONObject(result).getJSONObject("desc");
                        } catch (JSONException e) {
                            Log.e("squareCreateCard", e.toString());
                        }
                        latch.countDown();
                    }
                });

        try {
            latch.await();
        } catch (InterruptedException e) {
            Log.e("squareCreateCard", e.toString());
        }

        if (savedCard == null) {
            return new CardEntryActivityCommand.ShowError("We were unable to save this card. Please check it and try again.");
        }
        return new CardEntryActivityCommand.Finish();
    }
}
