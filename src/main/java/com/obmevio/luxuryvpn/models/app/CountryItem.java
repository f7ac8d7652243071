/*
 * A country row's data: its name and flag as strings, plus a mutable selected flag that
 * CountryAdapter reads to check each row's radio button.
 */
package com.obmevio.luxuryvpn.models.app;

public class CountryItem {
    private String country;
    private String flag;
    private boolean selected;

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
