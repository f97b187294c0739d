/*
 * Wraps a list of ProductItem rows behind a getter and setter that store the given list reference
 * unchanged, so callers share the same list and can change it. ProductItem is a static nested,
 * mutable record of six public String fields with matching accessors. rating and status stay as
 * text, and nothing here parses or checks them.
 */
package com.zz2020.ztbclient.utils.bean;

import java.util.List;

public class ProductList {
    /**
     * Null until it is set; getProducts returns it as it is.
     */
    public List<ProductItem> products;

    public List<ProductItem> getProducts() {
        return products;
    }

    public void setProducts(List<ProductItem> products) {
        this.products = products;
    }

    public static class ProductItem {
        public String id;
        public String name;
        public String icon;
        public String rating;
        public String status;
        public String remark;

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

        public String getRating() {
            return rating;
        }

        public void setRating(String rating) {
            this.rating = rating;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getRemark() {
            return remark;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }
    }
}
