/*
 * Holds one page of a category detail response as Gson maps it: the page counters plus the product
 * list under the JSON key "list". Values go in through the constructor or setters and come back
 * unchanged. Nothing here checks that page stays within totalPages or that the list size matches
 * pageLimit.
 */
package com.example.alexa.ole.model.categoryDetail;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DetailData {

    @SerializedName("totalPages")
    @Expose
    private long totalPages;
    @SerializedName("pageLimit")
    @Expose
    private long pageLimit;
    @SerializedName("page")
    @Expose
    private long page;
    /**
     * The JSON key is "list" while the Java name is listCD, so renaming the field is harmless but
     * changing the annotation breaks parsing. It stays null when the key is absent from the
     * response.
     */
    @SerializedName("list")
    @Expose
    private List<DetailListCD> listCD = null;

    /**
     * No args constructor for use in serialization
     *
     */
    public DetailData() {
    }

    /**
     *
     * @param totalPages
     * @param pageLimit
     * @param page
     * @param list
     */
    public DetailData(long totalPages, long pageLimit, long page, List<DetailListCD> list) {
        super();
        this.totalPages = totalPages;
        this.pageLimit = pageLimit;
        this.page = page;
        this.listCD = list;
    }

    public long getTotalPages() {
        return totalPages;
    }

    public void setTotalPages(long totalPages) {
        this.totalPages = totalPages;
    }

    public long getPageLimit() {
        return pageLimit;
    }

    public void setPageLimit(long pageLimit) {
        this.pageLimit = pageLimit;
    }

    public long getPage() {
        return page;
    }

    public void setPage(long page) {
        this.page = page;
    }

    public List<DetailListCD> getListCD() {
        return listCD;
    }

    public void setListCD(List<DetailListCD> list) {
        this.listCD = list;
    }

}
