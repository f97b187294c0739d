/*
 * Groups three model types. ProductDetail is a mutable product record made of public String fields
 * plus a list of PlatformItem. ProductInfo is a nested product summary that is Serializable.
 * PlatformItem is a Serializable triple of name, url and code, and both other types hold it in
 * lists. Every accessor only reads or assigns its field, and list setters store the given
 * reference without copying it. ProductDetail itself does not implement Serializable, unlike its
 * two nested types.
 */
package com.zz2020.ztbclient.utils.bean;

import java.io.Serializable;
import java.util.List;

public class ProductDetail {
    public String id;
    public String title;
    public String image;
    /**
     * Kept as text. SubProductAdapter parses it with Float.parseFloat, so any item bound there
     * needs a numeric string here.
     */
    public String rating;
    public String status;
    public String url;
    public String type;

    /**
     * Holds the caller's list by reference: getPlatforms returns the same object setPlatforms
     * received, so changes made through either are seen by both.
     */
    public List<PlatformItem> platforms;

    public String description;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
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

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<PlatformItem> getPlatforms() {
        return platforms;
    }

    public void setPlatforms(List<PlatformItem> platforms) {
        this.platforms = platforms;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Serializable, so it can go into an Intent or Bundle, Platforms included.
     */
    public static class ProductInfo implements Serializable{
        /**
         * Every field except Platforms is package-private, so code outside this package must use
         * the capitalised getters and setters.
         */
        String Id;
        String Name;
        String Icon;
        String Rank;
        String Price;
        String CpmPrice;
        String Billing;
        String Note;
        public List<PlatformItem> Platforms;

        public String getId() {
            return Id;
        }
        public void setId(String Id) {
            this.Id = Id;
        }

        public String getName() {
            return Name;
        }
        public void setName(String Name) {
            this.Name = Name;
        }

        public String getIcon() {
            return Icon;
        }
        public void setIcon(String Icon) {
            this.Icon = Icon;
        }

        public String getRank() {
            return Rank;
        }
        public void setRank(String Rank) {
            this.Rank = Rank;
        }

        public String getPrice() {
            return Price;
        }
        public void setPrice(String Price) {
            this.Price = Price;
        }

        public String getCpmPrice() {
            return CpmPrice;
        }
        public void setCpmPrice(String CpmPrice) {
            this.CpmPrice = CpmPrice;
        }

        public String getBilling() {
            return Billing;
        }
        public void setBilling(String Billing) {
            this.Billing = Billing;
        }

        public String getNote() {
            return Note;
        }
        public void setNote(String Note) {
            this.Note = Note;
        }

        public List<PlatformItem> getPlatforms() {
            return Platforms;
        }
        /**
         * The parameter is lower-case, so it does not shadow the Platforms field and no this
         * qualifier is needed.
         */
        public void setPlatforms(List<PlatformItem> platforms) {
            Platforms = platforms;
        }
    }
    /**
     * Being Serializable lets these entries travel inside a serialized ProductInfo, as long as the
     * List implementation holding them is serializable too.
     */
    public static class PlatformItem implements Serializable {
        String name;
        String url;
        String code;

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
