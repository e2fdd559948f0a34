package gng.gonogomo.gonogo.mobileordering.com.yaschicken;

/**
 * Row model for the store name and address at checkout. Built without arguments it has empty
 * texts and reports view type "2".
 */
class CheckoutLocation_RecyclerItem {

    private String viewType;
    private String name;
    private String address;

    public CheckoutLocation_RecyclerItem() {
        this.name = "";
        this.address = "";
        this.viewType = "2";
    }

    public CheckoutLocation_RecyclerItem(String vt, String name, String address) {
        this.viewType = vt;
        this.name = name;
        this.address = address;
    }

    public String getViewType() {
        return viewType;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }
}
