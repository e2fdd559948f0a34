package gng.gonogomo.gonogo.mobileordering.com.yaschicken;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Square cards through the back end's Square calls. A card created by Square's card entry (see
 * CardEntryBackgroundHandler) is vaulted to a logged-in user or kept locally for a guest; each card's token is the
 * source token that pay sends. Every callback runs once, on the main thread.
 */
public class Square {

    private static final String API = "https://www.ordersupport.example/orderApiSecure/index.php/api/";

    /**
     * Replaces the Square-vaulted cards in Helpers.paymentArray with the user's current ones, so calling it twice
     * does not double them. Other cards in the list stay.
     */
    public static void fetchSquareCards(final Helpers.BoolCallback callback) {
        Map<String, String> data = new HashMap<>();
        data.put("userid", (String) LoginActivity.userDetailDict.get("userid"));

        WebServiceCalls.callToAPI(API + "squarePullCards", data, new WebServiceCalls.VolleyCallback() {
            @Override
            public void onReturn(String response) {
                try {
                    ArrayList<CustomObjects.CreditCard> cards = CreateObjects.createCreditCards(
                            Helpers.breakJsonArray(new JSONObject(response).getJSONArray("desc")));

                    for (int i = Helpers.paymentArray.size() - 1; i >= 0; i--) {
                        if (Helpers.paymentArray.get(i).getSquareVaulted()) {
                            Helpers.paymentArray.remove(i);
                        }
                    }
                    for (CustomObjects.CreditCard card : cards) {
                        card.setSourceToken(card.getToken());
                    }
                    Helpers.paymentArray.addAll(cards);
                    callback.onReturn(true);
                } catch (JSONException ex) {
                    Log.e("fetchSquareCards", ex.toString());
                    callback.onReturn(false);
                }
            }
        });
    }

    // Attaches the card Square's card entry created to the logged-in user, then reloads the user's Square cards.
    public static void vaultSquareCard(String squareCardId, final Helpers.BoolCallback callback) {
        Map<String, String> data = new HashMap<>();
        data.put("userid", (String) LoginActivity.userDetailDict.get("userid"));
        data.put("cardId", squareCardId);
        data.put("ntwkid", (String) OrderTypeActivity.currLocation.get("ntwkid"));

        WebServiceCalls.callToAPI(API + "squareVaultCard", data, new WebServiceCalls.VolleyCallback() {
            @Override
            public void onReturn(String response) {
                if (succeeded(response)) {
                    CardEntryBackgroundHandler.savedCard = null;
                    Checkout_Activity.paymentMethodAdded = true;
                    fetchSquareCards(callback);
                } else {
                    callback.onReturn(false);
                }
            }
        });
    }

    // A guest's card stays in this session's payment list only, first so that it is the one selected.
    public static void addSquareCardToPayments(JSONObject card, String ntwkid, String locShortName) {
        HashMap<String, Object> row = Helpers.breakJsonObject(card);
        row.put("ntwkid", ntwkid);
        row.put("location", locShortName);
        ArrayList<HashMap<String, Object>> rows = new ArrayList<>();
        rows.add(row);

        CustomObjects.CreditCard newCard = CreateObjects.createCreditCards(rows).get(0);
        newCard.setSourceToken(newCard.getToken());
        Helpers.paymentArray.add(0, newCard);
        Checkout_Activity.paymentMethodAdded = true;
        CardEntryBackgroundHandler.savedCard = null;
    }

    // Deletes the card on the server; on success it also leaves Helpers.paymentArray at paymentIdx.
    public static void removeSquarePaymentMethod(String ntwkid, String token, final int paymentIdx, final Helpers.BoolCallback callback) {
        Map<String, String> data = new HashMap<>();
        data.put("userid", (String) LoginActivity.userDetailDict.get("userid"));
        data.put("ntwkid", ntwkid);
        data.put("token", token);

        WebServiceCalls.callToAPI(API + "squareRemoveCard", data, new WebServiceCalls.VolleyCallback() {
            @Override
            public void onReturn(String response) {
                boolean removed = succeeded(response);
                if (removed) {
                    Helpers.paymentArray.remove(paymentIdx);
                }
                callback.onReturn(removed);
            }
        });
    }

    private static boolean succeeded(String response) {
        try {
            return new JSONObject(response).getString("msg").equals("success");
        } catch (JSONException ex) {
            return false;
        }
    }
}
