/*
 * Holds the app's data classes for menus, order types, opening hours, checkout totals, tips,
 * offers, cards and tokens, nested as static classes that other code fills and reads through
 * getters and setters. A menu item owns price levels and option sets, each option set owns one
 * modifier group, and each modifier can own its own price levels and option sets, so the menu is a
 * tree of any depth. Copying walks that tree: MenuItem.clone calls PriceLevel.copyAll and
 * OptionSet.copyAll, OptionSet.copyAll calls ModifierGroup.copy, and that calls Modifier.copy,
 * which calls both copyAll methods again. Every getter of a list, map or nested object returns the
 * held instance itself, so a change made through it changes the model.
 */
package gng.gonogomo.gonogo.mobileordering.com.yaschicken;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * The app's model classes. CreateObjects fills them from the server's JSON (key names: the comment
 * at the top of CreateObjects). Money is in cents. String getters default to "" unless noted, since
 * callers call equals() on them without a null check.
 */
public class CustomObjects {

    // A menu item, and a cart line's item. clone() copies its price levels and option sets too, so a
    // size or option picked on the copy leaves the menu list untouched.
    public static class MenuItem implements Cloneable {
        /**
         * img starts as the four-letter text "null", not as "" like the other strings here, so an
         * item whose image was never set can be recognised by that text.
         */
        String name = "", cleanName = "", altName = "", cleanCat = "", catDesc = "", cleanDesc = "", img = "null";
        String dbMenuItemID = "", dbMenuCatID = "", id = "", pos_id = "", baseMenuItemID = "", passcode = "";
        /**
         * prepTime starts as "0" and availableDays as "daily", not "", so an item left unset still
         * has these values.
         */
        String prepTime = "0", availableDays = "daily", comment = "", uniqueQtyGroupID = "";
        /**
         * A Double wrapper holding cents; if a setter stores null, any later arithmetic that
         * unboxes it throws NullPointerException.
         */
        Double price_per_unit = 0.0;
        /**
         * New items start as in stock and discount eligible, with no modified price levels and no
         * inventory tracking.
         */
        Boolean in_stock = true, modPriceLevels = false, discountEligible = true, trackInventory = false;
        /**
         * A primitive with only a getter, so it stays false unless code in this package writes the
         * package-private field directly.
         */
        boolean isMenuMod = false;
        /**
         * Integer wrappers that start at 0 rather than null, so unboxing them is fine until a
         * setter stores null.
         */
        Integer minQty = 0, maxQty = 0, minStockCtAllowed = 0;
        /**
         * Both lists start empty rather than null, so callers can loop over them without a check.
         */
        ArrayList<PriceLevel> price_levels = new ArrayList<>();
        ArrayList<OptionSet> option_sets = new ArrayList<>();

        public MenuItem() {}

        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
        public String getCleanName() { return cleanName; }
        public void setCleanName(String cleanName) { this.cleanName = cleanName; }
        public void setAltName(String altName) { this.altName = altName; }
        public String getCleanCat() { return cleanCat; }
        public String getCatDesc() { return catDesc; }
        public String getCleanDesc() { return cleanDesc; }
        public String getImg() { return img; }
        public String getDbMenuItemID() { return dbMenuItemID; }
        public void setDbMenuItemID(String dbMenuItemID) { this.dbMenuItemID = dbMenuItemID; }
        public String getDbMenuCatID() { return dbMenuCatID; }
        public void setId(String id) { this.id = id; }
        public void setPos_id(String pos_id) { this.pos_id = pos_id; }
        public void setBaseMenuItemID(String baseMenuItemID) { this.baseMenuItemID = baseMenuItemID; }
        public void setPasscode(String passcode) { this.passcode = passcode; }
        public String getPrepTime() { return prepTime; }
        public void setPrepTime(String prepTime) { this.prepTime = prepTime; }
        public String getAvailableDays() { return availableDays; }
        public void setAvailableDays(String availableDays) { this.availableDays = availableDays; }
        public String getComment() { return comment; }
        public void setComment(String comment) { this.comment = comment; }
        public String getUniqueQtyGroupID() { return uniqueQtyGroupID; }
        public void setUniqueQtyGroupID(String uniqueQtyGroupID) { this.uniqueQtyGroupID = uniqueQtyGroupID; }
        public Double getPrice_per_unit() { return price_per_unit; }
        public void setPrice_per_unit(Double price_per_unit) { this.price_per_unit = price_per_unit; }
        public Boolean getIn_stock() { return in_stock; }
        public void setIn_stock(Boolean in_stock) { this.in_stock = in_stock; }
        public Boolean getModPriceLevels() { return modPriceLevels; }
        public void setDiscountEligible(Boolean discountEligible) { this.discountEligible = discountEligible; }
        public void setTrackInventory(Boolean trackInventory) { this.trackInventory = trackInventory; }
        public boolean getisMenuMod() { return isMenuMod; }
        public Integer getMinQty() { return minQty; }
        public void setMinQty(Integer minQty) { this.minQty = minQty; }
        public Integer getMaxQty() { return maxQty; }
        public void setMaxQty(Integer maxQty) { this.maxQty = maxQty; }
        public void setMinStockCtAllowed(Integer minStockCtAllowed) { this.minStockCtAllowed = minStockCtAllowed; }
        /**
         * Returns the held list, so picking a level through it on a menu-list item marks that menu
         * item; call clone() first and work on the copy.
         */
        public ArrayList<PriceLevel> getPrice_levels() { return price_levels; }
        /**
         * Stores the caller's list as given, without copying it, so the caller and this item then
         * share one list.
         */
        public void setPrice_levels(ArrayList<PriceLevel> price_levels) { this.price_levels = price_levels; }
        public ArrayList<OptionSet> getOption_sets() { return option_sets; }

        @Override
        public MenuItem clone() {
            try {
                // Object.clone copies every field by reference; the String and wrapper fields are
                // immutable, so sharing them is harmless, but the two lists would be shared until
                // they are replaced below.
                MenuItem copy = (MenuItem) super.clone();
                // Each copy gets new lists of new elements, so setSelected on a copied level or
                // setQuantity on a copied modifier never shows in the menu item.
                copy.price_levels = PriceLevel.copyAll(price_levels);
                copy.option_sets = OptionSet.copyAll(option_sets);
                return copy;
            } catch (CloneNotSupportedException e) {
                // Cannot happen because the class implements Cloneable; wrapping it as unchecked
                // lets callers of clone() skip the try block.
                throw new RuntimeException(e);
            }
        }
    }

    // A size of a menu item, or a level of a modifier (then getQuantity() of the modifier is its index).
    public static class PriceLevel implements Cloneable {
        /**
         * Every field of this class is a String, Double, Boolean or Integer, all immutable, so a
         * plain Object.clone already gives an independent copy.
         */
        String dbID = "", id = "", name = "", plName = "", parentName = "", altName = "", baseMenuItemId = "", passCode = "";
        String prepTime = "0", availableDays = "daily";
        Double price_per_unit = 0.0;
        /**
         * selected is written through setSelected and has no getter here; since it is per
         * instance, a copy's selection is kept apart from the original's.
         */
        Boolean in_stock = true, discountEligible = true, trackInventory = false, selected = false;
        Integer minQty = 0, maxQty = 0, minStockCtAllowed = 0;

        public PriceLevel() {}

        public String getDbID() { return dbID; }
        public String getId() { return id; }
        public String getName() { return name; }
        public String getPlName() { return plName; }
        public String getParentName() { return parentName; }
        public String getAltName() { return altName; }
        public String getBaseMenuItemId() { return baseMenuItemId; }
        public String getPassCode() { return passCode; }
        public String getPrepTime() { return prepTime; }
        public String getAvailableDays() { return availableDays; }
        public Double getPrice_per_unit() { return price_per_unit; }
        public Boolean getIn_stock() { return in_stock; }
        public Boolean getDiscountEligible() { return discountEligible; }
        public Boolean getTrackInventory() { return trackInventory; }
        public void setSelected(Boolean selected) { this.selected = selected; }
        public Integer getMinQty() { return minQty; }
        public Integer getMaxQty() { return maxQty; }
        public Integer getMinStockCtAllowed() { return minStockCtAllowed; }

        /**
         * Builds a new list of the same length, cloning each entry in order. An empty input gives
         * a new empty list, and a null list throws NullPointerException in the loop.
         */
        static ArrayList<PriceLevel> copyAll(ArrayList<PriceLevel> list) {
            ArrayList<PriceLevel> out = new ArrayList<>();
            for (PriceLevel pl : list) {
                try {
                    // A null entry is kept as null rather than skipped, so positions stay the
                    // same: [A, null, B] becomes [A', null, B'], with B' still at index 2.
                    out.add(pl == null ? null : (PriceLevel) pl.clone());
                } catch (CloneNotSupportedException e) {
                    throw new RuntimeException(e);
                }
            }
            return out;
        }
    }

    public static class OptionSet implements Cloneable {
        String name = "";
        boolean isQuant = false, required = false;
        Integer minQty = 0, maxQty = 0;
        /**
         * Starts as a new empty group, so getModifier_group() returns non-null unless the field is
         * replaced; copyAll replaces it only with a copy of the original's group.
         */
        ModifierGroup modifier_group = new ModifierGroup();

        public OptionSet() {}

        public String getName() { return name; }
        public boolean getIsQuant() { return isQuant; }
        public boolean getRequired() { return required; }
        public Integer getMinQty() { return minQty; }
        public Integer getMaxQty() { return maxQty; }
        public ModifierGroup getModifier_group() { return modifier_group; }

        /**
         * Unlike PriceLevel.copyAll, entries here must not be null: os.clone() on a null entry
         * throws NullPointerException.
         */
        static ArrayList<OptionSet> copyAll(ArrayList<OptionSet> list) {
            ArrayList<OptionSet> out = new ArrayList<>();
            for (OptionSet os : list) {
                try {
                    // The shallow clone still points at the original's modifier group, so the next
                    // line must swap it for a copy, or selections made on the copy would reach the
                    // menu.
                    OptionSet copy = (OptionSet) os.clone();
                    // Recurses down the tree: the group copies its modifiers, and each modifier
                    // copies its own price levels and option sets. The recursion stops at
                    // modifiers whose option_sets list is empty.
                    copy.modifier_group = os.modifier_group.copy();
                    out.add(copy);
                } catch (CloneNotSupportedException e) {
                    throw new RuntimeException(e);
                }
            }
            return out;
        }
    }

    public static class ModifierGroup implements Cloneable {
        boolean hasMenuItems = false;
        ArrayList<Modifier> modifiers = new ArrayList<>();

        public ModifierGroup() {}

        public boolean getHasMenuItems() { return hasMenuItems; }
        public ArrayList<Modifier> getModifiers() { return modifiers; }

        /**
         * Declares CloneNotSupportedException instead of catching it; OptionSet.copyAll catches it
         * and rethrows it as a RuntimeException.
         */
        ModifierGroup copy() throws CloneNotSupportedException {
            ModifierGroup copy = (ModifierGroup) clone();
            // clone() left the copy sharing the original's modifier list, so a new list is needed
            // before any copies are added to it.
            copy.modifiers = new ArrayList<>();
            for (Modifier mod : modifiers) {
                // Each modifier is copied deeply, which keeps selected and quantity on the copy
                // apart from the original's.
                copy.modifiers.add(mod.copy());
            }
            return copy;
        }
    }

    public static class Modifier implements Cloneable {
        String dbModID = "", cleanName = "";
        Double price_per_unit = 0.0;
        /**
         * hasPriceLevels and hasSubOptionSets are separate flags; nothing in this class derives
         * them from whether price_levels or option_sets is empty.
         */
        boolean isDefault = false, selected = false, hasPriceLevels = false, hasSubOptionSets = false;
        Integer quantity = 0;
        ArrayList<PriceLevel> price_levels = new ArrayList<>();
        /**
         * Nested option sets make a modifier a branch of the tree, and Modifier.copy recurses into
         * them through OptionSet.copyAll.
         */
        ArrayList<OptionSet> option_sets = new ArrayList<>();

        public Modifier() {}

        public String getDbModID() { return dbModID; }
        public String getCleanName() { return cleanName; }
        public Double getPrice_per_unit() { return price_per_unit; }
        public boolean getDefault() { return isDefault; }
        public boolean getSelected() { return selected; }
        public void setSelected(boolean selected) { this.selected = selected; }
        public Integer getQuantity() { return quantity; }
        public void setQuantity(Integer quantity) { this.quantity = quantity; }
        public boolean getHasPriceLevels() { return hasPriceLevels; }
        public boolean getHasSubOptionSets() { return hasSubOptionSets; }
        public ArrayList<PriceLevel> getPrice_levels() { return price_levels; }
        public ArrayList<OptionSet> getOption_sets() { return option_sets; }

        Modifier copy() throws CloneNotSupportedException {
            // clone() copies selected, quantity and the flags by value but shares both lists, so
            // both lists are replaced before the copy is returned.
            Modifier copy = (Modifier) clone();
            copy.price_levels = PriceLevel.copyAll(price_levels);
            copy.option_sets = OptionSet.copyAll(option_sets);
            return copy;
        }
    }

    public static class Upsell {
        /**
         * img starts as the text "null" here too, unlike the other strings, which start as "".
         */
        String upsellID = "", dbID = "", menuCatID = "", img = "null", desc = "";
        /**
         * presented, accepted and eligible have setters and start false; cat has only a getter.
         */
        Boolean cat = false, presented = false, accepted = false, eligible = false;
        /**
         * getMappings() returns this list itself, so adding to it changes the upsell.
         */
        ArrayList<UpsellMappings> mappings = new ArrayList<>();

        public Upsell() {}

        public String getUpsellID() { return upsellID; }
        public String getDbID() { return dbID; }
        public String getMenuCatID() { return menuCatID; }
        public String getImg() { return img; }
        public String getDesc() { return desc; }
        public Boolean getCat() { return cat; }
        public Boolean getPresented() { return presented; }
        public void setPresented(Boolean presented) { this.presented = presented; }
        public Boolean getAccepted() { return accepted; }
        public void setAccepted(Boolean accepted) { this.accepted = accepted; }
        public void setEligible(Boolean eligible) { this.eligible = eligible; }
        public ArrayList<UpsellMappings> getMappings() { return mappings; }
    }

    public static class UpsellMappings {
        String dbID = "";
        /**
         * All three flags start false and have no setters, so only code in this package can set
         * them.
         */
        Boolean cat = false, mod = false, avoid = false;

        public UpsellMappings() {}

        public String getDbID() { return dbID; }
        public Boolean getCat() { return cat; }
        public Boolean getMod() { return mod; }
        public Boolean getAvoid() { return avoid; }
    }

    // tenderID stays null until a tender is chosen.
    public static class CustomTender {
        String tenderID = null, type = "", cleanName = "", icon = "";
        boolean selected = false;
        /**
         * btnIdx starts at 0 and is kept per tender through setBtnIdx.
         */
        int btnIdx = 0;

        public CustomTender() {}

        public String getTenderID() { return tenderID; }
        public void setTenderID(String tenderID) { this.tenderID = tenderID; }
        public String getType() { return type; }
        public void setType(String type) { this.type = type; }
        public String getCleanName() { return cleanName; }
        public void setCleanName(String cleanName) { this.cleanName = cleanName; }
        public String getIcon() { return icon; }
        public void setSelected(boolean selected) { this.selected = selected; }
        public int getBtnIdx() { return btnIdx; }
        public void setBtnIdx(int btnIdx) { this.btnIdx = btnIdx; }
    }

    public static class CustomOrderType implements Cloneable {
        String dbID = "", dispName = "", orderType = "", description = "", iconImg = "", hourSetID = "", prompt = "", completionMsg = "";
        Boolean allowsFuture = false, delivery = false;
        ArrayList<CotMapping> mappings = new ArrayList<>();
        /**
         * Starts as an empty HoursSet, so getHourSet() is non-null unless setHourSet stores null.
         */
        HoursSet hourSet = new HoursSet();

        public CustomOrderType() {}

        public String getDbID() { return dbID; }
        public String getDispName() { return dispName; }
        public String getOrderType() { return orderType; }
        /**
         * Returns the same orderType field as getOrderType().
         */
        public String getType() { return orderType; }
        public String getDescription() { return description; }
        public String getIconImg() { return iconImg; }
        public String getHourSetID() { return hourSetID; }
        public String getPrompt() { return prompt; }
        public String getCompletionMsg() { return completionMsg; }
        public Boolean getAllowsFuture() { return allowsFuture; }
        public Boolean getDelivery() { return delivery; }
        public ArrayList<CotMapping> getMappings() { return mappings; }
        public HoursSet getHourSet() { return hourSet; }
        public void setHourSet(HoursSet hourSet) { this.hourSet = hourSet; }

        @Override
        public CustomOrderType clone() {
            try {
                // A shallow copy: the clone shares the mappings list and its CotMapping objects,
                // so setUserInput on the copy's mappings shows in the original. setHourSet on the
                // copy replaces only the copy's reference.
                return (CustomOrderType) super.clone();
            } catch (CloneNotSupportedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    // A field that a custom or curbside order type asks for: value is its label.
    public static class CotMapping {
        /**
         * userInput starts as "" and is the only field with a setter.
         */
        String value = "", userHint = "", userInput = "";

        public CotMapping() {}

        public String getValue() { return value; }
        public String getUserHint() { return userHint; }
        public String getUserInput() { return userInput; }
        public void setUserInput(String userInput) { this.userInput = userInput; }
    }

    // Opening periods of an order type: each entry of timePeriods is [open, close], in time order.
    public static class HoursSet {
        String hourSetID = "", timeZoneAbb = "";
        Boolean isDefault = false, closed = false;
        /**
         * Starts empty; since Date objects are mutable and this list is returned as is, changing a
         * Date through the getter changes the stored period.
         */
        List<List<Date>> timePeriods = new ArrayList<>();

        public HoursSet() {}

        public String getHourSetID() { return hourSetID; }
        public void setHourSetID(String hourSetID) { this.hourSetID = hourSetID; }
        public String getTimeZoneAbb() { return timeZoneAbb; }
        public void setTimeZoneAbb(String timeZoneAbb) { this.timeZoneAbb = timeZoneAbb; }
        public Boolean getDefault() { return isDefault; }
        public void setDefault(Boolean isDefault) { this.isDefault = isDefault; }
        public Boolean getClosed() { return closed; }
        public void setClosed(Boolean closed) { this.closed = closed; }
        public List<List<Date>> getTimePeriods() { return timePeriods; }
    }

    // One hour set of a location from getLocationHours. hours: {"day": Integer (Calendar.DAY_OF_WEEK),
    // "open": "HH:mm", "close": "HH:mm"} per open day.
    public static class BusinessHours {
        String hourSetID = "", timeZoneAbb = "";
        Boolean isDefault = false;
        /**
         * Map values are typed Object, so readers must cast them: "day" to Integer, and "open" and
         * "close" to String.
         */
        ArrayList<HashMap<String, Object>> hours = new ArrayList<>();

        public BusinessHours() {}

        public String getHourSetID() { return hourSetID; }
        public String getTimeZoneAbb() { return timeZoneAbb; }
        public Boolean getDefault() { return isDefault; }
        public ArrayList<HashMap<String, Object>> getHours() { return hours; }
    }

    // A day of the order time screen's calendar and its time slots.
    public static class PickupDay {
        /**
         * dateObj stays null until setDateObj is called, so callers that format it must set it
         * first.
         */
        Date dateObj;
        ArrayList<PickupTime> availableTimes = new ArrayList<>();

        public PickupDay() {}

        public Date getDateObj() { return dateObj; }
        public void setDateObj(Date dateObj) { this.dateObj = dateObj; }
        public ArrayList<PickupTime> getAvailableTimes() { return availableTimes; }
    }

    public static class PickupTime {
        /**
         * As in PickupDay, dateObj is null until set.
         */
        Date dateObj;

        public PickupTime() {}

        public Date getDateObj() { return dateObj; }
        public void setDateObj(Date dateObj) { this.dateObj = dateObj; }
    }

    public static class LockOutPeriod {
        /**
         * A Double wrapper starting at 0.0, with itemName and lockOutDay starting as "".
         */
        Double totalMinutes = 0.0;
        String itemName = "", lockOutDay = "";

        public LockOutPeriod() {}

        public Double getTotalMinutes() { return totalMinutes; }
        public void setTotalMinutes(Double totalMinutes) { this.totalMinutes = totalMinutes; }
        public String getItemName() { return itemName; }
        public void setItemName(String itemName) { this.itemName = itemName; }
        public String getLockOutDay() { return lockOutDay; }
        public void setLockOutDay(String lockOutDay) { this.lockOutDay = lockOutDay; }
    }

    // locked stays null until set.
    public static class CloverTicket {
        Boolean locked;

        public CloverTicket() {}

        public Boolean getLocked() { return locked; }
        public void setLocked(Boolean locked) { this.locked = locked; }
    }

    /**
     * Has no fields and no methods besides its empty constructor.
     */
    public static class Ticket {
        public Ticket() {}
    }

    // total -1 means no usable totals (failed or not fetched yet).
    public static class Totals {
        /**
         * Amounts are ints in cents; subTotal, tax, tip and minOrderAmt start at 0, so they read
         * as zero until filled.
         */
        int total = -1, subTotal = 0, tax = 0, tip = 0, minOrderAmt = 0;
        /**
         * A loosely typed map whose values are Object, so readers must cast what they take out.
         */
        HashMap<String, Object> fee = new HashMap<>();
        /**
         * Starts as a Discount with amount 0 and name "", so getDiscount().getAmount() needs no
         * null check.
         */
        Discount discount = new Discount();

        public Totals() {}

        public int getTotal() { return total; }
        public int getSubTotal() { return subTotal; }
        public int getTax() { return tax; }
        public int getTip() { return tip; }
        public int getMinOrderAmt() { return minOrderAmt; }
        public HashMap<String, Object> getFee() { return fee; }
        public Discount getDiscount() { return discount; }
    }

    public static class Discount {
        /**
         * An int in cents; auto has only the isAuto() getter, so it stays false unless package
         * code writes it.
         */
        int amount = 0;
        String name = "";
        boolean auto = false;

        public Discount() {}

        public int getAmount() { return amount; }
        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
        public boolean isAuto() { return auto; }
    }

    // amount: dollars when flat, else a percent. btnIdx: 0 none, 1 and 2 the presets, 3 custom.
    public static class Tip {
        boolean userSelected = false, flat = false;
        int btnIdx = 0;
        /**
         * A double, so a flat tip holds fractions of a dollar, such as 2.5 for $2.50.
         */
        double amount = 0;

        public Tip() {}

        public boolean isUserSelected() { return userSelected; }
        public void setUserSelected(boolean userSelected) { this.userSelected = userSelected; }
        public boolean isFlat() { return flat; }
        public void setFlat(boolean flat) { this.flat = flat; }
        public int getBtnIdx() { return btnIdx; }
        public void setBtnIdx(int btnIdx) { this.btnIdx = btnIdx; }
        public double getAmount() { return amount; }
        public void setAmount(double amount) { this.amount = amount; }
    }

    // defaultPos / deliveryDefaultPos -1 means no preset tip is chosen at the start.
    public static class TipOptions {
        /**
         * Tips start enabled and as percentages, with both preset amounts at 0.
         */
        boolean enabled = true, flat = false;
        double amount1 = 0, amount2 = 0;
        int defaultPos = -1, deliveryDefaultPos = -1;

        public TipOptions() {}

        public boolean isEnabled() { return enabled; }
        public void setEnabled(boolean enabled) { this.enabled = enabled; }
        public boolean isFlat() { return flat; }
        public void setFlat(boolean flat) { this.flat = flat; }
        public double getAmount1() { return amount1; }
        public void setAmount1(double amount1) { this.amount1 = amount1; }
        public double getAmount2() { return amount2; }
        public void setAmount2(double amount2) { this.amount2 = amount2; }
        public int getDefaultPos() { return defaultPos; }
        public void setDefaultPos(int defaultPos) { this.defaultPos = defaultPos; }
        public int getDeliveryDefaultPos() { return deliveryDefaultPos; }
        public void setDeliveryDefaultPos(int deliveryDefaultPos) { this.deliveryDefaultPos = deliveryDefaultPos; }
    }

    // The offer or promo code applied at checkout; id "" means none.
    public static class Reward {
        String id = "";
        boolean promoCode = false;

        public Reward() {}

        public String getId() { return id; }
        public void setId(String id) { this.id = id; }
        public boolean isPromoCode() { return promoCode; }
        public void setPromoCode(boolean promoCode) { this.promoCode = promoCode; }
    }

    public static class UserOffer {
        /**
         * description is public while the other fields are package-private, so code anywhere can
         * write it directly, not only through getDescription().
         */
        public String description = "";
        String id = "", longDescription = "", image = "", orderType = "";
        boolean valid = false;
        /**
         * An int that starts at 0.
         */
        int minOrderAmount = 0;
        /**
         * Stays null until set, so callers must check it before comparing or formatting it.
         */
        Date expirationDate;
        /**
         * Both collections start empty and are returned as is by their getters.
         */
        HashMap<String, Boolean> validityMarkers = new HashMap<>();
        ArrayList<HashMap<String, Object>> offerLocationMappings = new ArrayList<>();

        public UserOffer() {}

        public String getDescription() { return description; }
        public String getId() { return id; }
        public String getLongDescription() { return longDescription; }
        public String getImage() { return image; }
        public String getOrderType() { return orderType; }
        public boolean isValid() { return valid; }
        public int getMinOrderAmount() { return minOrderAmount; }
        public Date getExpirationDate() { return expirationDate; }
        public HashMap<String, Boolean> getValidityMarkers() { return validityMarkers; }
        public ArrayList<HashMap<String, Object>> getOfferLocationMappings() { return offerLocationMappings; }
    }

    // A saved card. For a logged-in user's card rawCode and last4 are Base64 AES ciphertext (see
    // Clover.buildCloverCardDict); for a guest's card rawCode is the plain number.
    public static class CreditCard {
        /**
         * Every String starts as "", so getters never return null unless a setter stores it.
         */
        String methodID = "", cleanCardType = "", cleanFullName = "", cleanLast4 = "", cleanExDate = "", cvv = "";
        String cardZip = "", cardAddress = "", cardCity = "", cardState = "", location = "";
        String rawCode = "", last4 = "", keyset = "", salt = "", ntwkid = "", token = "", sourceToken = "";
        /**
         * selected starts false and is changed with setSelected.
         */
        boolean squareVaulted = false, selected = false;

        public CreditCard() {}

        public String getMethodID() { return methodID; }
        public String getCleanCardType() { return cleanCardType; }
        /**
         * setCardType writes cleanCardType and setFullName writes cleanFullName; no fields named
         * cardType or fullName exist.
         */
        public void setCardType(String cardType) { this.cleanCardType = cardType; }
        public String getCleanFullName() { return cleanFullName; }
        public void setFullName(String fullName) { this.cleanFullName = fullName; }
        public String getCleanLast4() { return cleanLast4; }
        public String getCleanExDate() { return cleanExDate; }
        public String getCvv() { return cvv; }
        public String getCardZip() { return cardZip; }
        public String getCardAddress() { return cardAddress; }
        public String getCardCity() { return cardCity; }
        public String getCardState() { return cardState; }
        public String getLocation() { return location; }
        public String getRawCode() { return rawCode; }
        public void setRawCode(String rawCode) { this.rawCode = rawCode; }
        public String getLast4() { return last4; }
        public String getKeyset() { return keyset; }
        public String getSalt() { return salt; }
        public String getNtwkid() { return ntwkid; }
        public String getToken() { return token; }
        public void setToken(String token) { this.token = token; }
        public String getSourceToken() { return sourceToken; }
        public void setSourceToken(String sourceToken) { this.sourceToken = sourceToken; }
        public boolean getSquareVaulted() { return squareVaulted; }
        public boolean isSelected() { return selected; }
        public void setSelected(boolean selected) { this.selected = selected; }
    }

    public static class CloverEcommOptions {
        String pakms = "", pubKey = "", prefix = "";

        public CloverEcommOptions() {}

        public String getPakms() { return pakms; }
        public void setPakms(String pakms) { this.pakms = pakms; }
        public String getPubKey() { return pubKey; }
        public void setPubKey(String pubKey) { this.pubKey = pubKey; }
        public String getPrefix() { return prefix; }
        public void setPrefix(String prefix) { this.prefix = prefix; }
    }

    public static class JWT {
        /**
         * Both tokens start as "", so a token that was never set reads as "" rather than null.
         */
        String token = "", refreshToken = "";

        public JWT() {}

        public String getToken() { return token; }
        public void setToken(String token) { this.token = token; }
        public String getRefreshToken() { return refreshToken; }
        public void setRefreshToken(String refreshToken) { this.refreshToken = refreshToken; }
    }
}
