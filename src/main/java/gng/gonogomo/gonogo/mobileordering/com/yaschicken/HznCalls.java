/*
 * Wraps the app's remote calls for payment methods, user offers, order totals, order creation,
 * payment, promo codes and token refresh. Most methods build a request body, pass it to
 * WebServiceCalls with an anonymous callback, parse the JSON reply through Helpers or
 * CreateObjects, and report to the caller's callback. On a parse failure they substitute false, an
 * empty map or an empty list. They share static state: Helpers.paymentArray is filled by
 * fetchPaymentMethods and trimmed by removePaymentMethodFromList, Checkout_Activity.userOffers is
 * cleared by fetchUserOffers, and Helpers.jwt is overwritten by refreshJWT. Because
 * removePaymentMethodFromList indexes into paymentArray, fetchPaymentMethods has to have populated
 * that list first.
 */
package gng.gonogomo.gonogo.mobileordering.com.yaschicken;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Log;

import com.android.volley.AuthFailureError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HznCalls {

    public static void fetchPaymentMethods (Helpers.BoolCallback callback) {

        // Cleared before either branch so cards from an earlier fetch never mix with the new
        // result; the server branch below then replaces the list object outright.
        Helpers.paymentArray.clear();

        // Both conditions are required: a Square source whose current location has no ntwkid falls
        // through to the server endpoint.
        if (Helpers.api_src.equals("square") && OrderTypeActivity.currLocation.get("ntwkid") != null) {
            Square.fetchSquareCards(new Helpers.BoolCallback() {
                @Override
                public void onReturn(Boolean valid) {
                    callback.onReturn(valid);
                }
            });
        } else {
            // Stored in the shared Helpers.settings field, which removeInvalidPaymentMethod later
            // edits, so this assignment gives that method the same preferences file.
            Helpers.settings = AppApplication.getContext().getSharedPreferences("UserInfo", Activity.MODE_PRIVATE);

            String reqID = Helpers.settings.getString("reqID", "");

            // The request id is created once per install: on the first call there is no stored
            // value, so a 6-character random string is saved, and every later call reuses it.
            if (reqID.equals("")) {
                reqID = CreateObjects.createRandomStr(6);
                SharedPreferences.Editor editor = Helpers.settings.edit();
                editor.putString("reqID", reqID);
                editor.apply();
            }

            Map<String, String> data = new HashMap<>();
            data.put("userid", (String) LoginActivity.userDetailDict.get("userid"));
            data.put("reqID", reqID);

            WebServiceCalls.callToAPI("https://www.ordersupport.example/orderApiSecure/index.php/api/pullUserMethods", data,
                    new WebServiceCalls.VolleyCallback() {
                        @Override
                        public void onReturn(String response) {
                            try {
                                JSONObject methodsArray = new JSONObject(response);
                                // The methods live under the "desc" array; a reply without it
                                // throws JSONException and the caller gets false with paymentArray
                                // left empty.
                                Helpers.paymentArray = CreateObjects.createCreditCards(Helpers.breakJsonArray(methodsArray.getJSONArray("desc")));
                                callback.onReturn(true);
                            } catch (JSONException ex) {
                                Log.e("fetchPaymentMethods", ex.toString());
                                callback.onReturn(false);
                            }
                        }
                    });
        }
    }

    public static void fetchUserOffers (String orderTypeId, String locationId, ArrayList<HashMap<String, Object>> lineItems, Helpers.OffersCallback callback) {

        // The shared offers list is cleared up front, even though the fresh results go only to the
        // callback.
        Checkout_Activity.userOffers.clear();

        JSONObject params = new JSONObject();
        try {
            params.put("locationId", locationId);
            params.put("orderTypeId", orderTypeId);
            // Each line-item map becomes one JSON object inside the "lineItems" array of the
            // request body.
            params.put("lineItems", new JSONArray(lineItems));

            WebServiceCalls.jsonCallArrayResponse("https://api.orderservice.example/order/user-offer/validate", params, (HashMap) WebServiceCalls.buildHeaders(), new WebServiceCalls.VolleyCallback() {
                @Override
                public void onReturn(String response) {
                    try {
                        JSONArray responses = new JSONArray(response);
                        ArrayList<CustomObjects.UserOffer> offerList = CreateObjects.createUserOffers(Helpers.breakJsonArray(responses));
                        ArrayList<CustomObjects.UserOffer> validUserOffers = new ArrayList<>();
                        ArrayList<CustomObjects.UserOffer> invalidUserOffers = new ArrayList<>();

                        // Valid offers first, invalid ones after
                        for (CustomObjects.UserOffer uo : offerList) {
                            if (uo.isValid()) {
                                validUserOffers.add(uo);
                            } else {
                                invalidUserOffers.add(uo);
                            }
                        }

                        // Appending the invalid list keeps the order stable within each group,
                        // e.g. offers [A valid, B invalid, C valid] come back as [A, C, B].
                        validUserOffers.addAll(invalidUserOffers);

                        callback.onReturn(validUserOffers);
                    } catch (JSONException ex) {
                        Log.e("fetchUserOffers", ex.toString());
                        // An unparseable reply yields an empty list, so callers always receive a
                        // list and never null.
                        callback.onReturn(new ArrayList<>());
                    }
                }
            });
        } catch (AuthFailureError ex) {
            System.out.println("AuthFailureError: " + ex);
            callback.onReturn(new ArrayList<>());
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    public static void fetchOrderTotals(HashMap<String, Object> params, Helpers.HashMapCallback callback) {
        try {
            // Sent without the auth headers that createOrder and sendPayment attach; the whole
            // reply object is flattened into a map for the caller.
            WebServiceCalls.jsonCallToAPI("https://api.orderservice.example/order/totals", "POST", new JSONObject(params),
                    new WebServiceCalls.VolleyCallback() {
                        @Override
                        public void onReturn(String response) {
                            try {
                                JSONObject result = new JSONObject(response);
                                HashMap<String, Object> tempMap = Helpers.breakJsonObject(result);
                                callback.onReturn(tempMap);
                            } catch (JSONException ex) {
                                Log.e("fetchOrderTotals", ex.toString());
                                callback.onReturn(new HashMap<>());
                            }
                        }
                    });
        } catch (Exception ex) {
            System.out.println("Exception: " + ex);
        }
    }

    public static void fetchUserContactData(Helpers.HashMapCallback callback) {

        Map<String, String> data = new HashMap<>();
        // Only the user id is sent; the reply's "desc" array is expected to hold the contact
        // record as its first element.
        data.put("userid", (String) LoginActivity.userDetailDict.get("userid"));

        WebServiceCalls.callToAPI("https://www.ordersupport.example/orderApiSecure/index.php/api/pullUserOrderNameAndNum", data,
                new WebServiceCalls.VolleyCallback() {
                    @Override
                    public void onReturn(String response) {
                        try {
                            JSONObject userData = new JSONObject(response);
                            JSONArray userDataArray = userData.getJSONArray("desc");
                            // An empty or missing "desc" array throws JSONException here, which
                            // turns into an empty map for the caller.
                            JSONObject result = userDataArray.getJSONObject(0);
                            HashMap<String, Object> tempMap = Helpers.breakJsonObject(result);
                            callback.onReturn(tempMap);
                        } catch (JSONException ex) {
                            callback.onReturn(new HashMap<>());
                        }
                    }
                });
    }

    public static void createOrder (HashMap<String, Object> params, Helpers.HashMapCallback callback) {
        JSONObject json = new JSONObject(params);
        try {
            // Uses the headers from buildHeaders; the caller must inspect the returned map, since
            // an empty map stands for both a parse failure and an auth failure.
            WebServiceCalls.jsonCallToAPIWithHeaders("https://api.orderservice.example/order/", "POST", json, (HashMap) WebServiceCalls.buildHeaders(), new WebServiceCalls.VolleyCallback() {
                @Override
                public void onReturn(String response) {
                    try {
                        JSONObject result = new JSONObject(response);
                        HashMap<String, Object> tempMap = Helpers.breakJsonObject(result);

                        callback.onReturn(tempMap);
                    } catch (JSONException ex) {
                        callback.onReturn(new HashMap<>());
                    }
                }
            });
        } catch (AuthFailureError ex) {
            Log.e("createOrder", ex.toString());
            callback.onReturn(new HashMap<>());
        }
    }

    public static void sendPayment(HashMap<String, Object> params, String orderId, Helpers.HashMapCallback callback) {

        // The order id is concatenated straight into the path, e.g. orderId "123" gives
        // .../order/123/pay.
        String urlWithOrder = "https://api.orderservice.example/order/" + orderId + "/pay";

        JSONObject json = new JSONObject(params);
        try {
            WebServiceCalls.jsonCallToAPIWithHeaders(urlWithOrder, "POST", json, (HashMap) WebServiceCalls.buildHeaders(), new WebServiceCalls.VolleyCallback() {
                @Override
                public void onReturn(String response) {
                    try {
                        JSONObject result = new JSONObject(response);
                        HashMap<String, Object> tempMap = Helpers.breakJsonObject(result);

                        callback.onReturn(tempMap);
                    } catch (JSONException ex) {
                        callback.onReturn(new HashMap<>());
                    }
                }
            });
        } catch (AuthFailureError ex) {
            Log.e("sendPayment", ex.toString());
            callback.onReturn(new HashMap<>());
        }
    }

    public static void checkPromoCode(HashMap<String, Object> params, Helpers.HashMapCallback callback) {
        try {
            // Same request and parse pattern as fetchOrderTotals, aimed at the promo-code totals
            // endpoint.
            WebServiceCalls.jsonCallToAPI("https://api.orderservice.example/order/totals/promo-code", "POST", new JSONObject(params),
                    new WebServiceCalls.VolleyCallback() {
                        @Override
                        public void onReturn(String response) {
                            try {
                                JSONObject result = new JSONObject(response);
                                HashMap<String, Object> tempMap = Helpers.breakJsonObject(result);
                                callback.onReturn(tempMap);
                            } catch (JSONException ex) {
                                Log.e("checkPromoCode", ex.toString());
                                callback.onReturn(new HashMap<>());
                            }
                        }
                    });
        } catch (Exception ex) {
            System.out.println("Exception: " + ex);
        }
    }

    public static void removePaymentMethodFromList (final int position, Helpers.BoolCallback callback) {
        // Only the upper bound is checked; an out-of-range index reports false without any server
        // call.
        if (position >= Helpers.paymentArray.size()) {
            callback.onReturn(false);
            return;
        }


        // The method id is read now, but the list entry is removed only when the server call
        // returns; the stored position is reused at that later time.
        removeInvalidPaymentMethod(Helpers.paymentArray.get(position).getMethodID(), new Helpers.BoolCallback() {
            @Override
            public void onReturn(Boolean valid) {

                // Runs whenever removeInvalidPaymentMethod calls back, and it always passes true,
                // so the local entry is dropped regardless of what the server replied.
                Helpers.paymentArray.remove(position);
                callback.onReturn(true);

            }
        });
    }

    public static void removeInvalidPaymentMethod (String methodID, Helpers.BoolCallback callback) {

        Map<String, String> data = new HashMap<>();
        data.put("methodID", methodID);

        // The response body is not inspected: any reply delivered to this callback clears the
        // local values and reports true.
        WebServiceCalls.callToAPI("https://www.ordersupport.example/orderApiSecure/index.php/api/removePaymentMethod", data, new WebServiceCalls.VolleyCallback() {
            @Override
            public void onReturn(String response) {
                // Drop every locally stored value for this payment method
                SharedPreferences.Editor editor = Helpers.settings.edit();
                // Each key is the field name with the method id appended, e.g. methodID "42"
                // removes "key42", "iv42", "token42" and so on.
                editor.remove("key" + methodID);
                editor.remove("iv" + methodID);
                editor.remove("code" + methodID);
                editor.remove("year" + methodID);
                editor.remove("cardType" + methodID);
                editor.remove("addCode" + methodID);
                editor.remove("token" + methodID);
                editor.remove("zip" + methodID);
                editor.remove("address" + methodID);
                editor.remove("city" + methodID);
                editor.remove("state" + methodID);

                editor.apply();
                callback.onReturn(true);
            }
        });
    }

    public static void refreshJWT(Helpers.BoolCallback callback) {
        // An empty refresh token reports false at once, with no network call.
        if (Helpers.jwt.getRefreshToken().equals("")) {
            callback.onReturn(false);
        } else {
            try {
                JSONObject json = new JSONObject();
                json.put("refreshToken", Helpers.jwt.getRefreshToken());
                WebServiceCalls.jsonCallToAPI("https://api.orderservice.example/auth/refresh", "POST", json, new WebServiceCalls.VolleyCallback() {
                    @Override
                    public void onReturn(String response) {
                        try {
                            JSONObject newTokens = new JSONObject(response);
                            // Both values are cast from the reply; a missing key throws
                            // JSONException and reports false, leaving the previous tokens
                            // untouched.
                            Helpers.jwt.setToken((String) newTokens.get("accessToken"));
                            Helpers.jwt.setRefreshToken((String) newTokens.get("refreshToken"));

                            // The new tokens are stored before this check, so an empty token from
                            // the server still overwrites the old one before false is reported.
                            if (Helpers.jwt.getToken().equals("") || Helpers.jwt.getRefreshToken().equals("")) {
                                callback.onReturn(false);
                            } else {
                                callback.onReturn(true);
                            }
                        } catch (JSONException ex) {
                            Log.e("refreshJWT", ex.toString());
                            callback.onReturn(false);
                        }
                    }
                });
            } catch (JSONException e) {
                // Only JSONObject.put can throw here, so this path reports false before any
                // request is sent.
                Log.e("refreshJWT", e.toString());
                callback.onReturn(false);
            }
        }
    }
}
