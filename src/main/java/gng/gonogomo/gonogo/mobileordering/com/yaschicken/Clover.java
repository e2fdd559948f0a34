/*
 * Obtains a card source token for online payment by chaining asynchronous calls. getECommSrcToken
 * first makes sure a public key and prefix, then an API access token, are stored in
 * Helpers.cloverEcomm, fetching whichever is missing and calling itself again once it arrives.
 * Only when all three are present does it build the card data and send the token request to a
 * relay endpoint that is told which token URL to call. buildCloverCardDict reads
 * Checkout_Activity.selectedCard, recovers the full card number and RSA-encrypts it with the
 * stored key and prefix. Most failures reach the token callback as an empty string.
 */
package gng.gonogomo.gonogo.mobileordering.com.yaschicken;

import android.util.Base64;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public class Clover {

    /**
     * Shared across calls: both are overwritten from the current location before each token
     * request, and locationID also picks the sandbox or live token endpoint.
     */
    private static String locationID = "";
    private static String cloverReqd = "";

    /**
     * The result arrives only through tokenCallback: a token id, "errorCode:" followed by the
     * server's error code, or "" otherwise.
     */
    public static void getECommSrcToken(final Helpers.StrCallback tokenCallback) {
        // Set when a key fetch has started, so this call skips the token request; the recursive
        // call made after the fetch sends it instead, so the request never goes out with a key
        // missing.
        boolean getKeys = false;


        //check that we have the crypto keys needed, if not call the function to get them and then re-call this function when they're set
        if(Helpers.cloverEcomm.getPubKey().equals("") || Helpers.cloverEcomm.getPrefix().equals("")) {
            getKeys = true;


            getECommercePubKey(new Helpers.BoolCallback() {
                @Override
                public void onReturn(Boolean ecommerceResult) {
                    if(ecommerceResult) {

                        getECommSrcToken(new Helpers.StrCallback() {
                            @Override
                            public void onReturn(String result) {
                                tokenCallback.onReturn(result);
                            }
                        });

                    } else {
                        tokenCallback.onReturn("");
                    }
                }
            });

        } else if(Helpers.cloverEcomm.getPakms().equals("")) {
            getKeys = true;

            getPakmsKey(new Helpers.BoolCallback() {
                @Override
                public void onReturn(Boolean pakmsResult) {
                    if(pakmsResult) {

                        getECommSrcToken(new Helpers.StrCallback() {
                            @Override
                            public void onReturn(String result) {
                                tokenCallback.onReturn(result);
                            }
                        });

                    } else {
                        tokenCallback.onReturn("");
                    }
                }
            });

        }



        if(!getKeys) {



            Map<String, String> params = new HashMap<>();
            String url = "https://www.orderservice.example/api1909Secure/index.php/api/cloverCall";

            // Both location fields are required; if either is missing the callback gets "" and no
            // request is made.
            if(OrderTypeActivity.currLocation.get("posLocationID") == null) {
                tokenCallback.onReturn("");
                return;
            } else {
                locationID = (String)OrderTypeActivity.currLocation.get("posLocationID");
                params.put("locationID", locationID);
            }

            if(OrderTypeActivity.currLocation.get("cloverReqd") == null) {
                tokenCallback.onReturn("");
                return;
            } else {
                cloverReqd = (String)OrderTypeActivity.currLocation.get("cloverReqd");
                params.put("cloverReqd", cloverReqd);
            }


            params.put("subString1", "getSourceToken");
            params.put("orderID", "");

            //the token endpoint is passed on to the server, which makes the actual call
            String baseUrl;
            // Only this one location ID is routed to the sandbox token endpoint and flagged
            // sandbox=1; every other location uses the live endpoint with no sandbox parameter.
            if(locationID.equals("HH4GJ8S7JYNDJ")) {

                baseUrl="https://token-sandbox.dev.clover.com/v1/tokens";
                params.put("sandbox", "1");

            } else {

                baseUrl="https://token.clover.com/v1/tokens";

            }

            params.put("baseurl", baseUrl);
            params.put("urlOverride", "1");


            params.put("reqType", "POST");

            // The access token stored by getPakmsKey; reaching this branch means the checks above
            // found it non-empty.
            params.put("pakpKey", Helpers.cloverEcomm.getPakms());

            try {
                JSONObject cardDict = buildCloverCardDict();
                // An empty object means the card number could not be recovered or encrypted, so
                // the request is abandoned with "".
                if (cardDict.length() == 0) {
                    tokenCallback.onReturn("");
                    return;
                }

                JSONObject dataObj = new JSONObject();
                dataObj.put("card", cardDict);
                params.put("data", dataObj.toString());

            } catch (JSONException e) {
                Log.e("getECommSrcToken", e.toString());
            }


            WebServiceCalls.callToAPI(url, params, new WebServiceCalls.VolleyCallback() {
                @Override
                public void onReturn(String result) {
                    try {

                        // The reply nests JSON: the outer object's "desc" is itself a JSON string,
                        // parsed a second time to reach the token fields.
                        JSONObject fMessage = new JSONObject(result);
                        String descData = fMessage.getString("desc");

                        JSONObject descMessage = new JSONObject(descData);
                        HashMap<String, Object> jsonMap = Helpers.breakJsonObject(descMessage);

                        String id = (String) jsonMap.get("id");

                        // A non-empty id takes priority over an error; with neither, or with an
                        // error that has no non-empty code, the callback gets "".
                        if (id != null && !id.equals("")) {
                            tokenCallback.onReturn(id);
                        } else if(jsonMap.get("error") != null) {
                            HashMap<String, Object> errorMap = (HashMap<String, Object>) jsonMap.get("error");
                            if(errorMap != null && errorMap.get("code") != null) {
                                String err = (String) errorMap.get("code");
                                if(err != null && !err.equals("")) {
                                    tokenCallback.onReturn("errorCode:" + err);
                                } else {
                                    tokenCallback.onReturn("");
                                }
                            } else {
                                tokenCallback.onReturn("");
                            }

                        } else {
                            tokenCallback.onReturn("");
                        }


                    } catch (JSONException e) {
                        Log.e("getECommSrcToken-onReturn", e.toString());
                        tokenCallback.onReturn("");
                    }

                }

            });

        }


    }



    /**
     * Answers true at once, with no network call, when both key and prefix are already stored;
     * otherwise fetches them and answers whether both came back non-empty.
     */
    public static void getECommercePubKey(final Helpers.BoolCallback pubKeyCallback) {
        //grab the public key from the server to use for encryption on the card data for
        //making the server call to get the clover ecommerce source token
        if(Helpers.cloverEcomm.getPubKey().equals("") || Helpers.cloverEcomm.getPrefix().equals("")) {

            String urlString = "https://www.orderservice.example/api1909Secure/index.php/api/getEcommKey";

            HashMap<String, String> params = new HashMap<>();

            // Uses the same location test as the token endpoint choice, so the key request and the
            // token endpoint follow the same sandbox decision.
            if(OrderTypeActivity.currLocation.get("posLocationID") != null) {
                if (OrderTypeActivity.currLocation.get("posLocationID").toString().equals("HH4GJ8S7JYNDJ")) {
                    params.put("sandbox", "1");
                } else {
                    params.put("sandbox", "0");
                }
            } else {
                params.put("sandbox", "0");
            }

            params.put("fromAndroid", "1");

            WebServiceCalls.callToAPIWithHold(urlString, params, new WebServiceCalls.VolleyCallback() {
                @Override
                public void onReturn(String result) {
                    try {
                        JSONObject fMessage = new JSONObject(result);
                        HashMap<String, Object> jsonMap = Helpers.breakJsonObject(fMessage);

                        Helpers.cloverEcomm.setPubKey((String) jsonMap.get("desc"));
                        Helpers.cloverEcomm.setPrefix((String) jsonMap.get("prefix"));
                        Boolean keysSet = (!Helpers.cloverEcomm.getPubKey().equals("") && !Helpers.cloverEcomm.getPrefix().equals(""));
                        pubKeyCallback.onReturn(keysSet);

                    } catch (JSONException e) {
                        pubKeyCallback.onReturn(false);
                    }
                }
            });
        } else {
            pubKeyCallback.onReturn(true);
        }

    }


    /**
     * Needs the location's ntwkid and answers false at once without it. On success, the
     * apiAccessToken inside the reply's _data object is stored in Helpers.cloverEcomm before the
     * callback gets true.
     */
    public static void getPakmsKey(final Helpers.BoolCallback pakmsCallback) {

        String ntwkStr = (String) OrderTypeActivity.currLocation.get("ntwkid");

        if(ntwkStr == null) {

            pakmsCallback.onReturn(false);

        } else {


            String urlString = "https://api.hazlnut.com/clover/api-key?locationId=" + ntwkStr;
            try {

                WebServiceCalls.jsonCallToAPI(urlString, "POST", new JSONObject(), new WebServiceCalls.VolleyCallback() {
                    @Override
                    public void onReturn(String result) {
                        try {
                            HashMap<String, Object> jsonMap = Helpers.breakJsonObject(new JSONObject(result));

                            // Requires _success to be true and _data to be present; any other
                            // shape, or a non-string apiAccessToken, answers false and leaves the
                            // stored token unchanged.
                            if(jsonMap.get("_success") != null && (Boolean) jsonMap.get("_success") && jsonMap.get("_data") != null ) {

                                HashMap<String, Object> dataMap = (HashMap<String, Object>) jsonMap.get("_data");
                                if(dataMap != null && dataMap.get("apiAccessToken") != null && dataMap.get("apiAccessToken") instanceof String) {

                                    //retrieve the pakms key from the data map
                                    Helpers.cloverEcomm.setPakms((String) dataMap.get("apiAccessToken"));
                                    pakmsCallback.onReturn(true);

                                } else {
                                    pakmsCallback.onReturn(false);
                                }
                            } else {
                                pakmsCallback.onReturn(false);
                            }

                        } catch (JSONException e) {
                            Log.e("getPakmsKey", e.toString());
                            pakmsCallback.onReturn(false);
                        }
                    }
                });

            } catch (Exception e) {
                System.out.println("Exception: " + e);
            }

        }

    }



    /**
     * Returns the card fields for the token request, or an empty object when no card number can be
     * recovered or any field fails to build; getECommSrcToken treats an empty result as failure.
     */
    public static JSONObject buildCloverCardDict() {

        JSONObject cardObj = new JSONObject();


        String rawCard;
        String zip = "";
        String addr = "";
        String city = "";
        String state = "";
        String mid = Checkout_Activity.selectedCard.getMethodID();
        String cvc = Checkout_Activity.selectedCard.getCvv();
        String expMonth = "";
        String expYear = "";

        // Expiry is split on "/": "12/26" gives month "12" and year "26". Without a slash both
        // stay "", and the later parseInt of "" throws inside the try, so an empty object is
        // returned.
        String[] expParts = Checkout_Activity.selectedCard.getCleanExDate().split("/");
        if(expParts.length > 1) {
            expMonth = expParts[0];
            expYear = expParts[1];
        }
        // Zip and address fields are read only when the settings require them; any that stay ""
        // are left out of the object below rather than sent empty.
        if(Helpers.reqZip) {
            zip = Checkout_Activity.selectedCard.getCardZip();
        }
        if(Helpers.reqAddress) {
            addr = Checkout_Activity.selectedCard.getCardAddress();
            city = Checkout_Activity.selectedCard.getCardCity();
            state = Checkout_Activity.selectedCard.getCardState();
        }

        String key = "";
        String iv = "";
        String decryptedCard = "";

        //get card data

        if(LoginActivity.globalLoggedIn) {
            //for logged in user, get the keys and IVs for the card fields
            try {

                // With an empty method ID nothing is decrypted, the card number stays "" and an
                // empty object is returned.
                if(!mid.equals("")) {
                    key = Helpers.settings.getString("key" + mid, "");
                    iv = Helpers.settings.getString("iv" + mid, "");


                    //run decryption functions on the saved data and return the card

                    String keyseta = Checkout_Activity.selectedCard.getKeyset();
                    String salta = Checkout_Activity.selectedCard.getSalt();

                    // The full number is rebuilt from three decrypted parts joined in order: the
                    // card's raw code under the stored key and IV, the locally stored code under
                    // the card's keyset and salt, then the last four under the stored key and IV
                    // again.
                    SecretKeySpec keyUsed1 = new SecretKeySpec(key.getBytes("UTF-8"), "AES");
                    SecretKeySpec keyUsed2 = new SecretKeySpec(keyseta.getBytes("UTF-8"), "AES");

                    byte[] codeBytes = Base64.decode(Checkout_Activity.selectedCard.getRawCode(), Base64.DEFAULT);
                    String decodeINeedFrst = CreateObjects.decryptMsg(codeBytes, keyUsed1, iv.getBytes("UTF-8"));

                    byte[] codeSecondBytes = Base64.decode(Helpers.settings.getString("code" + mid, ""), Base64.DEFAULT);
                    String decodeINeedScnd = CreateObjects.decryptMsg(codeSecondBytes, keyUsed2, salta.getBytes("UTF-8"));

                    byte[] lastFourEnc = Base64.decode(Checkout_Activity.selectedCard.getLast4(), Base64.DEFAULT);
                    String lastFour = CreateObjects.decryptMsg(lastFourEnc, keyUsed1, iv.getBytes("UTF-8"));

                    decryptedCard = decodeINeedFrst + decodeINeedScnd + lastFour;

                }

            } catch (Exception exc) {
                //do nothing
            }

        } else {
            //since this is a non logged in user, the card is not encrypted
            decryptedCard = Checkout_Activity.selectedCard.getRawCode();
        }


        rawCard = decryptedCard;

        // Empty here when decryption failed or the method ID was empty, or when a guest card has
        // no raw code.
        if(rawCard.equals("")) {
            return new JSONObject();
        }

        try {
            //strip the PEM header, footer and line breaks from the public key before encrypting
            byte[] cipherVal = Helpers.RSAEncrypt(Helpers.cloverEcomm.getPrefix() + rawCard, Helpers.cloverEcomm.getPubKey().replaceAll(System.lineSeparator(), "").replace("-----BEGIN PUBLIC KEY-----", "").replace("-----END PUBLIC KEY-----", ""));
            // Base64.DEFAULT wraps its output with line breaks, so they are removed to keep
            // encrypted_pan on one line.
            String encryptedPan = Base64.encodeToString(cipherVal, Base64.DEFAULT).replaceAll(System.lineSeparator(), "");

            cardObj.put("encrypted_pan", encryptedPan);
            cardObj.put("exp_month", Integer.parseInt(expMonth));
            cardObj.put("last4", Checkout_Activity.selectedCard.getCleanLast4());

            // Prefixing "20" turns a two-digit year into four digits: "26" becomes 2026.
            Integer exyInt = Integer.parseInt("20" + expYear);


            //a four digit year was entered, keep only its last four digits
            if(exyInt.toString().length() == 6) {

                // Example: "2026" becomes "202026", six digits, and its last four give 2026 again.
                String exyStr = exyInt.toString();
                String exyMod = exyStr.substring(exyStr.length() - 4);
                Integer fourDigitYear = Integer.parseInt(exyMod);
                cardObj.put("exp_year", fourDigitYear);

            } else {
                cardObj.put("exp_year", exyInt);

            }


            // Takes the first six characters of the card number; a number shorter than six throws
            // here, and the method returns an empty object.
            cardObj.put("first6", rawCard.substring(0, 6));
            cardObj.put("cvv", cvc);
            cardObj.put("currency", "usd");

            if(!zip.equals("")) {
                cardObj.put("address_zip", zip);
            }

            if(!addr.equals("")) {
                cardObj.put("address_line1", addr);
            }

            if(!city.equals("")) {
                cardObj.put("address_city", city);
            }

            if(!state.equals("")) {
                cardObj.put("address_state", state);
            }

        } catch(Exception e) {
            Log.e("getECommSrcToken", "exception creating card object: " + e);
            return new JSONObject();
        }

        return cardObj;
    }

}
