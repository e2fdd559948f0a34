/*
 * Holds up to five offer names in numbered fields, each with a getter and setter, for one checkout
 * row.
 */
package gng.gonogomo.gonogo.mobileordering.com.yaschicken;

/**
 * Row model for the offers at checkout: the names of up to five offers ("" when none) and view
 * type "6".
 */
class CheckoutRewards_RecyclerItem {

    private String viewType;
    /**
     * Each name starts as "", so a slot that is never set reads empty rather than null.
     */
    private String rewardsName1 = "", rewardsName2 = "", rewardsName3 = "", rewardsName4 = "", rewardsName5 = "";

    /**
     * This is the only constructor, so view type is always "6".
     */
    public CheckoutRewards_RecyclerItem() {
        this.viewType = "6";
    }

    public String getViewType() {
        return viewType;
    }

    public String getRewardsName1() { return rewardsName1; }
    public void setRewardsName1(String value) { this.rewardsName1 = value; }
    public String getRewardsName2() { return rewardsName2; }
    public void setRewardsName2(String value) { this.rewardsName2 = value; }
    public String getRewardsName3() { return rewardsName3; }
    public void setRewardsName3(String value) { this.rewardsName3 = value; }
    public String getRewardsName4() { return rewardsName4; }
    public void setRewardsName4(String value) { this.rewardsName4 = value; }
    public String getRewardsName5() { return rewardsName5; }
    public void setRewardsName5(String value) { this.rewardsName5 = value; }
}
