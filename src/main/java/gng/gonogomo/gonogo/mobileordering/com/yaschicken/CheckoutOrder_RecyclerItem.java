package gng.gonogomo.gonogo.mobileordering.com.yaschicken;

/**
 * Row model for one ordered item at checkout: name, price, modifier names and prices, note. Built
 * without arguments it has empty texts and reports view type "4".
 */
class CheckoutOrder_RecyclerItem {

    private String viewType;
    private String item_name;
    private String item_price;
    private String mod_name;
    private String mod_price;
    private String item_note;

    public CheckoutOrder_RecyclerItem() {
        this.item_name = "";
        this.item_price = "";
        this.mod_name = "";
        this.mod_price = "";
        this.item_note = "";
        this.viewType = "4";
    }

    public CheckoutOrder_RecyclerItem(String vt, String name, String price, String modName, String modPrice, String note) {
        this.viewType = vt;
        this.item_name = name;
        this.item_price = price;
        this.mod_name = modName;
        this.mod_price = modPrice;
        this.item_note = note;
    }

    public String getViewType() {
        return viewType;
    }

    public String getItemName() {
        return item_name;
    }

    public String getItemPrice() {
        return item_price;
    }

    public String getItemModName() {
        return mod_name;
    }

    public String getItemModPrice() {
        return mod_price;
    }

    public String getItemNote() {
        return item_note;
    }
}
