/*
 * Turns the maps and lists parsed from server JSON into typed model objects. Every field passes
 * through a small set of coercion helpers, so a missing key, the text "null" or a badly formed
 * value becomes that field's default instead of throwing. Menu data nests: an item's option sets
 * hold modifiers that build their own price levels and option sets through the same two builders,
 * to whatever depth the data has. The other builders each map one flat row, plus any list of
 * mappings, onto its model. Two utilities make a random alphanumeric string and decrypt AES/CBC
 * data.
 */
package gng.gonogomo.gonogo.mobileordering.com.yaschicken;

import com.google.gson.internal.bind.util.ISO8601Utils;

import java.security.SecureRandom;
import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Builds the CustomObjects models from the maps that Helpers.breakJsonArray / breakJsonObject make of
 * the server's JSON (JSON null arrives as the String "null" and is read as a missing key). Keys read
 * (kept in step with stubs/server.py; money in cents):
 *
 * createMenuItems (one element of pullMenuItems "desc"): posCat (read by SelectFoodActivity), dbMenuItemID,
 *   dbMenuCatID, name, cleanName, cleanCat, catDesc, cleanDesc, img, price_per_unit, in_stock, prepTime,
 *   availableDays, modPriceLevels, isMenuMod, minQty, maxQty, price_levels [price level], option_sets [option set]
 *   price level: dbID, id, name, plName, parentName, altName, price_per_unit, in_stock, prepTime,
 *     availableDays, baseMenuItemId, passCode, discountEligible, minQty, maxQty, trackInventory, minStockCtAllowed
 *   option set: name, isQuant, required, minQty, maxQty, modifier_group {hasMenuItems, modifiers [modifier]}
 *   modifier: dbModID, cleanName (or name), price_per_unit, default, price_levels [price level],
 *     option_sets [option set]
 * createUpsells: upsellID, dbID, cat, menuCatID, img, desc, mappings [{dbID, cat, mod, avoid}]
 * createCustomTenders: tenderID, type, cleanName, icon
 * createCustomOrderTypes: dbID, dispName, orderType, description, iconImg, allowsFuture, hourSetID, prompt,
 *   delivery, completionMsg, mappings [{value, userHint}]
 * createBusinessHours: hourSetID, default, timeZoneAbb, hours [{day (1 = Sunday), open "HH:mm", close "HH:mm"}]
 * createCreditCards: methodID, cleanCardType, cleanFullName, cleanLast4, cleanExDate ("MM/YY"), cvv, cardZip,
 *   cardAddress, cardCity, cardState, location, rawCode, last4, keyset, salt, ntwkid, token, squareVaulted
 * createUserOffers: id, description, longDescription, image, valid, validityMarkers {location, item, orderType,
 *   orderMin}, orderType, minOrderAmount, expirationDate (ISO 8601), offerLocationMappings [{locationName,
 *   businessLocation}]
 * createTotals: total (missing = -1), subTotal, tax, tip, minOrderAmt, fee {name, amount}, discount {name, amount, auto}
 */
public class CreateObjects {

    /**
     * The fields are independent, so a bad value in one never affects another.
     */
    public static CustomObjects.MenuItem createMenuItems(HashMap<String, Object> item) {
        CustomObjects.MenuItem mi = new CustomObjects.MenuItem();
        mi.name = str(item.get("name"), "");
        // name is set first because it is the fallback here, so an item without a cleanName shows
        // its name.
        mi.cleanName = str(item.get("cleanName"), mi.name);
        mi.cleanCat = str(item.get("cleanCat"), "");
        mi.catDesc = str(item.get("catDesc"), "");
        mi.cleanDesc = str(item.get("cleanDesc"), "");
        // The default is the text "null", so a missing img and a JSON null img both read as
        // "null".
        mi.img = str(item.get("img"), "null");
        mi.dbMenuItemID = str(item.get("dbMenuItemID"), "");
        mi.dbMenuCatID = str(item.get("dbMenuCatID"), "");
        mi.prepTime = str(item.get("prepTime"), "0");
        mi.availableDays = str(item.get("availableDays"), "daily");
        // Missing or unparsable prices become 0.0.
        mi.price_per_unit = num(item.get("price_per_unit"));
        // A missing value counts as in stock, but any present value other than "true" or "1" reads
        // as false.
        mi.in_stock = bool(item.get("in_stock"), true);
        mi.modPriceLevels = bool(item.get("modPriceLevels"), false);
        mi.isMenuMod = bool(item.get("isMenuMod"), false);
        mi.minQty = whole(item.get("minQty"), 0);
        mi.maxQty = whole(item.get("maxQty"), 0);
        // Missing or non-list price_levels and option_sets give empty lists, never null.
        mi.price_levels = createPriceLevels(item.get("price_levels"));
        mi.option_sets = createOptionSets(item.get("option_sets"));
        return mi;
    }

    /**
     * The argument is Object so callers can pass map.get results directly, and anything that is
     * not an ArrayList yields an empty result.
     */
    static ArrayList<CustomObjects.PriceLevel> createPriceLevels(Object rows) {
        ArrayList<CustomObjects.PriceLevel> out = new ArrayList<>();
        for (HashMap<String, Object> row : list(rows)) {
            CustomObjects.PriceLevel pl = new CustomObjects.PriceLevel();
            pl.dbID = str(row.get("dbID"), "");
            pl.id = str(row.get("id"), "");
            pl.name = str(row.get("name"), "");
            pl.plName = str(row.get("plName"), "");
            pl.parentName = str(row.get("parentName"), "");
            pl.altName = str(row.get("altName"), "");
            pl.baseMenuItemId = str(row.get("baseMenuItemId"), "");
            pl.passCode = str(row.get("passCode"), "");
            pl.prepTime = str(row.get("prepTime"), "0");
            pl.availableDays = str(row.get("availableDays"), "daily");
            pl.price_per_unit = num(row.get("price_per_unit"));
            pl.in_stock = bool(row.get("in_stock"), true);
            // Unlike most flags, discountEligible defaults to true when absent.
            pl.discountEligible = bool(row.get("discountEligible"), true);
            pl.trackInventory = bool(row.get("trackInventory"), false);
            pl.minQty = whole(row.get("minQty"), 0);
            pl.maxQty = whole(row.get("maxQty"), 0);
            pl.minStockCtAllowed = whole(row.get("minStockCtAllowed"), 0);
            out.add(pl);
        }
        return out;
    }

    /**
     * This recurses through createOptionSets on each modifier, so a modifier's sub-option sets are
     * built at every depth the data contains.
     */
    static ArrayList<CustomObjects.OptionSet> createOptionSets(Object rows) {
        ArrayList<CustomObjects.OptionSet> out = new ArrayList<>();
        for (HashMap<String, Object> row : list(rows)) {
            CustomObjects.OptionSet os = new CustomObjects.OptionSet();
            os.name = str(row.get("name"), "");
            os.isQuant = bool(row.get("isQuant"), false);
            os.required = bool(row.get("required"), false);
            os.minQty = whole(row.get("minQty"), 0);
            os.maxQty = whole(row.get("maxQty"), 0);
            // map gives an empty map when modifier_group is absent, so the get calls below return
            // null and fall back to their defaults, and the modifier loop runs zero times.
            HashMap<String, Object> group = map(row.get("modifier_group"));
            os.modifier_group.hasMenuItems = bool(group.get("hasMenuItems"), false);
            for (HashMap<String, Object> m : list(group.get("modifiers"))) {
                CustomObjects.Modifier mod = new CustomObjects.Modifier();
                mod.dbModID = str(m.get("dbModID"), "");
                // The fallback chain is cleanName, then name, then "".
                mod.cleanName = str(m.get("cleanName"), str(m.get("name"), ""));
                mod.price_per_unit = num(m.get("price_per_unit"));
                // The JSON key "default" is stored as isDefault.
                mod.isDefault = bool(m.get("default"), false);
                mod.price_levels = createPriceLevels(m.get("price_levels"));
                mod.option_sets = createOptionSets(m.get("option_sets"));
                // Both flags are derived from what was actually parsed, e.g. a modifier with two
                // price-level rows and no option sets gets hasPriceLevels true and
                // hasSubOptionSets false.
                mod.hasPriceLevels = mod.price_levels.size() > 0;
                mod.hasSubOptionSets = mod.option_sets.size() > 0;
                os.modifier_group.modifiers.add(mod);
            }
            out.add(os);
        }
        return out;
    }

    /**
     * The outer rows list is iterated directly, so it must be non-null, while each row's mappings
     * may be absent.
     */
    public static ArrayList<CustomObjects.Upsell> createUpsells(ArrayList<HashMap<String, Object>> rows) {
        ArrayList<CustomObjects.Upsell> out = new ArrayList<>();
        for (HashMap<String, Object> row : rows) {
            CustomObjects.Upsell up = new CustomObjects.Upsell();
            up.upsellID = str(row.get("upsellID"), "");
            up.dbID = str(row.get("dbID"), "");
            // cat and the mapping flags use bool, so 1 or "true" sets them and anything else
            // present clears them.
            up.cat = bool(row.get("cat"), false);
            up.menuCatID = str(row.get("menuCatID"), "");
            up.img = str(row.get("img"), "null");
            up.desc = str(row.get("desc"), "");
            for (HashMap<String, Object> m : list(row.get("mappings"))) {
                CustomObjects.UpsellMappings um = new CustomObjects.UpsellMappings();
                um.dbID = str(m.get("dbID"), "");
                um.cat = bool(m.get("cat"), false);
                um.mod = bool(m.get("mod"), false);
                um.avoid = bool(m.get("avoid"), false);
                up.mappings.add(um);
            }
            out.add(up);
        }
        return out;
    }

    public static ArrayList<CustomObjects.CustomTender> createCustomTenders(ArrayList<HashMap<String, Object>> rows) {
        ArrayList<CustomObjects.CustomTender> out = new ArrayList<>();
        for (HashMap<String, Object> row : rows) {
            CustomObjects.CustomTender t = new CustomObjects.CustomTender();
            // Unlike the other strings, a missing or "null" tenderID stays Java null rather than
            // "".
            t.tenderID = str(row.get("tenderID"), null);
            t.type = str(row.get("type"), "");
            t.cleanName = str(row.get("cleanName"), "");
            t.icon = str(row.get("icon"), "");
            out.add(t);
        }
        return out;
    }

    public static ArrayList<CustomObjects.CustomOrderType> createCustomOrderTypes(ArrayList<HashMap<String, Object>> rows) {
        ArrayList<CustomObjects.CustomOrderType> out = new ArrayList<>();
        for (HashMap<String, Object> row : rows) {
            CustomObjects.CustomOrderType ot = new CustomObjects.CustomOrderType();
            ot.dbID = str(row.get("dbID"), "");
            ot.dispName = str(row.get("dispName"), "");
            ot.orderType = str(row.get("orderType"), "");
            ot.description = str(row.get("description"), "");
            ot.iconImg = str(row.get("iconImg"), "");
            // allowsFuture and delivery are false unless the row says "true" or 1.
            ot.allowsFuture = bool(row.get("allowsFuture"), false);
            ot.hourSetID = str(row.get("hourSetID"), "");
            ot.prompt = str(row.get("prompt"), "");
            ot.delivery = bool(row.get("delivery"), false);
            ot.completionMsg = str(row.get("completionMsg"), "");
            for (HashMap<String, Object> m : list(row.get("mappings"))) {
                CustomObjects.CotMapping cm = new CustomObjects.CotMapping();
                cm.value = str(m.get("value"), "");
                cm.userHint = str(m.get("userHint"), "");
                ot.mappings.add(cm);
            }
            out.add(ot);
        }
        return out;
    }

    /**
     * The hours entries stay as raw row maps; only the set's id, default flag and zone
     * abbreviation are converted.
     */
    public static CustomObjects.BusinessHours createBusinessHours(HashMap<String, Object> row) {
        CustomObjects.BusinessHours bh = new CustomObjects.BusinessHours();
        bh.hourSetID = str(row.get("hourSetID"), "");
        bh.isDefault = bool(row.get("default"), false);
        bh.timeZoneAbb = str(row.get("timeZoneAbb"), "");
        bh.hours = list(row.get("hours"));
        return bh;
    }

    /**
     * Every card field is text defaulting to "", except squareVaulted, which is false unless given
     * as "true" or 1.
     */
    public static ArrayList<CustomObjects.CreditCard> createCreditCards(ArrayList<HashMap<String, Object>> rows) {
        ArrayList<CustomObjects.CreditCard> out = new ArrayList<>();
        for (HashMap<String, Object> row : rows) {
            CustomObjects.CreditCard cc = new CustomObjects.CreditCard();
            cc.methodID = str(row.get("methodID"), "");
            cc.cleanCardType = str(row.get("cleanCardType"), "");
            cc.cleanFullName = str(row.get("cleanFullName"), "");
            cc.cleanLast4 = str(row.get("cleanLast4"), "");
            cc.cleanExDate = str(row.get("cleanExDate"), "");
            cc.cvv = str(row.get("cvv"), "");
            cc.cardZip = str(row.get("cardZip"), "");
            cc.cardAddress = str(row.get("cardAddress"), "");
            cc.cardCity = str(row.get("cardCity"), "");
            cc.cardState = str(row.get("cardState"), "");
            cc.location = str(row.get("location"), "");
            cc.rawCode = str(row.get("rawCode"), "");
            cc.last4 = str(row.get("last4"), "");
            cc.keyset = str(row.get("keyset"), "");
            cc.salt = str(row.get("salt"), "");
            cc.ntwkid = str(row.get("ntwkid"), "");
            cc.token = str(row.get("token"), "");
            cc.squareVaulted = bool(row.get("squareVaulted"), false);
            out.add(cc);
        }
        return out;
    }

    /**
     * Each offer gets its own validityMarkers copy and shares the row's offerLocationMappings
     * list.
     */
    public static ArrayList<CustomObjects.UserOffer> createUserOffers(ArrayList<HashMap<String, Object>> rows) {
        ArrayList<CustomObjects.UserOffer> out = new ArrayList<>();
        for (HashMap<String, Object> row : rows) {
            CustomObjects.UserOffer uo = new CustomObjects.UserOffer();
            uo.id = str(row.get("id"), "");
            uo.description = str(row.get("description"), "");
            uo.longDescription = str(row.get("longDescription"), "");
            uo.image = str(row.get("image"), "");
            uo.valid = bool(row.get("valid"), false);
            uo.orderType = str(row.get("orderType"), "");
            // Rounded to a whole number, e.g. 499.6 becomes 500.
            uo.minOrderAmount = whole(row.get("minOrderAmount"), 0);
            // Each marker is copied with a default of true, so a "null" value counts as valid, 0
            // or "false" counts as invalid, and an absent validityMarkers adds nothing.
            for (Map.Entry<String, Object> e : map(row.get("validityMarkers")).entrySet()) {
                uo.validityMarkers.put(e.getKey(), bool(e.getValue(), true));
            }
            uo.offerLocationMappings = list(row.get("offerLocationMappings"));
            String exp = str(row.get("expirationDate"), "");
            // A missing or empty date leaves expirationDate at the model's own value, while a
            // present but unparsable date sets it to null.
            if (!exp.equals("")) {
                try {
                    // ISO8601Utils.parse throws on malformed text; the broad catch covers that and
                    // any runtime failure.
                    uo.expirationDate = ISO8601Utils.parse(exp, new ParsePosition(0));
                } catch (Exception e) {
                    uo.expirationDate = null;
                }
            }
            out.add(uo);
        }
        return out;
    }

    /**
     * Only total defaults to -1, so e.g. {"subTotal": 1250.0} gives total -1 and subTotal 1250,
     * which keeps "no total" apart from a real 0.
     */
    public static CustomObjects.Totals createTotals(HashMap<String, Object> data) {
        CustomObjects.Totals t = new CustomObjects.Totals();
        t.total = whole(data.get("total"), -1);
        t.subTotal = whole(data.get("subTotal"), 0);
        t.tax = whole(data.get("tax"), 0);
        t.tip = whole(data.get("tip"), 0);
        t.minOrderAmt = whole(data.get("minOrderAmt"), 0);
        // fee is kept as a raw map, empty when absent.
        t.fee = map(data.get("fee"));
        // A missing discount gives an empty map, so the name is "", the amount 0 and auto false.
        HashMap<String, Object> disc = map(data.get("discount"));
        t.discount.name = str(disc.get("name"), "");
        t.discount.amount = whole(disc.get("amount"), 0);
        t.discount.auto = bool(disc.get("auto"), false);
        return t;
    }

    /**
     * Each character is drawn independently from the 62 letters and digits. A length of 0 or less
     * returns "".
     */
    public static String createRandomStr(int length) {
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        // A fresh SecureRandom per call leaves no shared generator between callers.
        SecureRandom rnd = new SecureRandom();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(chars.charAt(rnd.nextInt(chars.length())));
        }
        return sb.toString();
    }

    // AES/CBC/PKCS5Padding: the inverse of how a saved card's pieces are stored (Clover.buildCloverCardDict).
    public static String decryptMsg(byte[] cipherText, SecretKeySpec key, byte[] iv) throws Exception {
        // The IV must be 16 bytes and the key a valid AES length. A wrong key, IV or padding makes
        // doFinal throw, which is passed on to the caller.
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));
        return new String(cipher.doFinal(cipherText), "UTF-8");
    }

    // Value coercion: JSON numbers arrive as Integer, Long or Double, booleans may come as 1/0.
    static String str(Object v, String def) {
        // Only the exact String "null" is treated as missing. Other values use toString, so a
        // Double 5.0 becomes "5.0".
        return (v == null || v.equals("null")) ? def : v.toString();
    }

    /**
     * Never returns null and never throws NumberFormatException; missing or unparsable input gives
     * 0.0.
     */
    static Double num(Object v) {
        try {
            return Double.parseDouble(str(v, "0"));
        } catch (NumberFormatException e) {
            return 0.0;
        }
    }

    static Integer whole(Object v, int def) {
        try {
            // Parsing as a double and rounding makes "7", 7.0 and "6.5" all give 7. The default
            // goes through the same path as text, e.g. -1 becomes "-1". Math.round returns a long,
            // and the int cast keeps only its low 32 bits when the value is outside int range.
            return (int) Math.round(Double.parseDouble(str(v, "" + def)));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    static Boolean bool(Object v, boolean def) {
        // Only "true" in any case or exactly "1" is true. So "0", "yes", "2" and a Double 1.0,
        // whose text is "1.0", are all false. The default is used only when the value is missing
        // or "null".
        String s = str(v, "" + def);
        return s.equalsIgnoreCase("true") || s.equals("1");
    }

    static HashMap<String, Object> map(Object v) {
        // Anything but a HashMap, null included, gives a new empty map, so callers can call get
        // without null checks. A real map is returned as the same instance.
        return v instanceof HashMap ? (HashMap<String, Object>) v : new HashMap<String, Object>();
    }

    static ArrayList<HashMap<String, Object>> list(Object v) {
        // The element cast is unchecked, so a list holding non-map elements fails with
        // ClassCastException only when a loop assigns one to a HashMap variable.
        return v instanceof ArrayList ? (ArrayList<HashMap<String, Object>>) v : new ArrayList<HashMap<String, Object>>();
    }
}
