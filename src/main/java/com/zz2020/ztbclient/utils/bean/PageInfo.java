/*
 * Plain data holder describing a page of content and its paging position; each field is public and
 * mirrored by a getter and setter.
 */
package com.zz2020.ztbclient.utils.bean;

public class PageInfo {
    /**
     * keyword, author and category are free-form strings, and this class does no validation on
     * them.
     */
    public String keyword;
    public String author;
    public String category;
    public String cover;
    public String summary;
    /**
     * pageNumber is an int while pageSize is stored as a String, so the size must be converted
     * before any arithmetic with the number.
     */
    public int pageNumber;
    public String pageSize;

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    public String getPageSize() {
        return pageSize;
    }

    public void setPageSize(String pageSize) {
        this.pageSize = pageSize;
    }
}
