package gng.gonogomo.gonogo.mobileordering.com.yaschicken;

import java.util.List;

/**
 * One order in the order history: its header texts (date, location name) and its item rows.
 */
public class SectionHeader {

    List<Child> childList;
    String sectionText;
    String locationName;
    int index;

    public SectionHeader(List<Child> childList, String sectionText, String locationName, int index) {
        this.childList = childList;
        this.sectionText = sectionText;
        this.locationName = locationName;
        this.index = index;
    }

    public List<Child> getChildItems() {
        return childList;
    }

    public String getSectionText() {
        return sectionText;
    }

    public String getLocationName() {
        return locationName;
    }
}
