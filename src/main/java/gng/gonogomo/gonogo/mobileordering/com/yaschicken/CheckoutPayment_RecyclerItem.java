/*
 * Holds up to six saved-card slots in numbered fields, each slot being a number, type and expiry
 * triple with its own getter and setter. The view type is fixed at "5" when the object is built
 * and has no setter. A slot that is never set keeps its empty strings.
 */
package gng.gonogomo.gonogo.mobileordering.com.yaschicken;

/**
 * Row model for the saved cards at checkout: number, card type and expiry for up to six cards.
 * Every text starts as "" (the adapter lower-cases the types) and the view type is "5".
 */
class CheckoutPayment_RecyclerItem {

    private String viewType;
    /**
     * Slots are independent: filling slot 3 does not need slots 1 or 2, and the fields hold
     * whatever text the setters are given, null included.
     */
    private String num1 = "", num2 = "", num3 = "", num4 = "", num5 = "", num6 = "";
    private String type1 = "", type2 = "", type3 = "", type4 = "", type5 = "", type6 = "";
    private String expiration1 = "", expiration2 = "", expiration3 = "", expiration4 = "", expiration5 = "", expiration6 = "";

    /**
     * This is the only constructor, so every instance reports view type "5" and starts with all
     * eighteen fields as "".
     */
    public CheckoutPayment_RecyclerItem() {
        this.viewType = "5";
    }

    public String getViewType() {
        return viewType;
    }

    /**
     * Slot 1's three fields are read and written only through these six accessors, and the same
     * pattern repeats for slots 2 to 6.
     */
    public String getNum1() { return num1; }
    public void setNum1(String value) { this.num1 = value; }
    public String getType1() { return type1; }
    public void setType1(String value) { this.type1 = value; }
    public String getExpiration1() { return expiration1; }
    public void setExpiration1(String value) { this.expiration1 = value; }

    public String getNum2() { return num2; }
    public void setNum2(String value) { this.num2 = value; }
    public String getType2() { return type2; }
    public void setType2(String value) { this.type2 = value; }
    public String getExpiration2() { return expiration2; }
    public void setExpiration2(String value) { this.expiration2 = value; }

    public String getNum3() { return num3; }
    public void setNum3(String value) { this.num3 = value; }
    public String getType3() { return type3; }
    public void setType3(String value) { this.type3 = value; }
    public String getExpiration3() { return expiration3; }
    public void setExpiration3(String value) { this.expiration3 = value; }

    public String getNum4() { return num4; }
    public void setNum4(String value) { this.num4 = value; }
    public String getType4() { return type4; }
    public void setType4(String value) { this.type4 = value; }
    public String getExpiration4() { return expiration4; }
    public void setExpiration4(String value) { this.expiration4 = value; }

    public String getNum5() { return num5; }
    public void setNum5(String value) { this.num5 = value; }
    public String getType5() { return type5; }
    public void setType5(String value) { this.type5 = value; }
    public String getExpiration5() { return expiration5; }
    public void setExpiration5(String value) { this.expiration5 = value; }

    public String getNum6() { return num6; }
    public void setNum6(String value) { this.num6 = value; }
    public String getType6() { return type6; }
    public void setType6(String value) { this.type6 = value; }
    public String getExpiration6() { return expiration6; }
    public void setExpiration6(String value) { this.expiration6 = value; }
}
