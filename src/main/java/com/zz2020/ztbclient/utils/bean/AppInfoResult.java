/*
 * Holds one product with its platforms and sub-products as public fields with setters, every value
 * kept as a string.
 */
package com.zz2020.ztbclient.utils.bean;

import java.util.List;

/**
 * One product of the home list, filled by HomeRefreshMultiActivity and shown by ProductAdapter.
 * Rank must hold a number, and State is "1" (promotable), "2" (off the shelf) or "0" (coming
 * soon).
 */
public class AppInfoResult {
    /**
     * All fields are public, so they can be read or set directly as well as through the accessors;
     * fields with no getter, such as platforms and price, can only be read through the field.
     */
    public String id;
    public String name;
    public String icon;
    public List<Platform> platforms;
    /**
     * Kept as text; code that sorts or compares by rank has to parse it to a number first.
     */
    public String rank;
    public String billing;
    /**
     * Prices are strings as given; formatting them as money needs a parse to a number first.
     */
    public String price;
    public String cpmPrice;
    public String note;
    /**
     * Stored as the code string itself; values other than "1", "2" and "0" are not rejected here.
     */
    public String state;
    /**
     * Null until set, so code that iterates it must handle null as well as an empty list.
     */
    public List<AppItem> subProducts;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setPlatforms(List<Platform> platforms) {
        this.platforms = platforms;
    }

    public String getRank() {
        return rank;
    }

    public void setRank(String rank) {
        this.rank = rank;
    }

    public void setBilling(String billing) {
        this.billing = billing;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setCpmPrice(String cpmPrice) {
        this.cpmPrice = cpmPrice;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public List<AppItem> getSubProducts() {
        return subProducts;
    }

    public void setSubProducts(List<AppItem> subProducts) {
        this.subProducts = subProducts;
    }

    /**
     * A platform the product is promoted on.
     */
    public static class Platform {
        public String name;
        public String icon;
        public String code;

        public void setName(String name) {
            this.name = name;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public void setCode(String code) {
            this.code = code;
        }
    }

    /**
     * A sub-product, shown as one row of the product card by AppListAdapter.
     */
    public static class AppItem {
        public String id;
        public String name;
        public String icon;
        public String rank;
        public String price;
        public String cpmPrice;
        public String billing;
        public String note;

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public void setRank(String rank) {
            this.rank = rank;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public void setCpmPrice(String cpmPrice) {
            this.cpmPrice = cpmPrice;
        }

        public void setBilling(String billing) {
            this.billing = billing;
        }

        public void setNote(String note) {
            this.note = note;
        }
    }
}
