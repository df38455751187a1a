/*
 * Represents one product entry of a search response, mapped by Gson from the keys named in each
 * annotation. Prices are kept as the strings the server sends, so no parsing or rounding happens
 * here. Both lists stay null when their keys are missing. The constructor and setters store the
 * references they are given.
 */
package com.example.alexa.ole.model.search;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SearchList {

    @SerializedName("spuId")
    @Expose
    private String spuId;
    @SerializedName("spuName")
    @Expose
    private String spuName;
    @SerializedName("cover")
    @Expose
    private String cover;
    /**
     * price and originPrice are strings, so a caller that compares or sorts them numerically must
     * parse them first; an empty or non-numeric value is stored as it is.
     */
    @SerializedName("price")
    @Expose
    private String price;
    @SerializedName("originPrice")
    @Expose
    private String originPrice;
    @SerializedName("labels")
    @Expose
    private List<SearchLabel> labels = null;
    /**
     * Typed as Object, so Gson fills each rebate with its generic representation (a map for a JSON
     * object, a Double for a number) instead of a model class.
     */
    @SerializedName("rebates")
    @Expose
    private List<Object> rebates = null;

    /**
     * No args constructor for use in serialization
     *
     */
    public SearchList() {
    }

    /**
     *
     * @param spuName
     * @param price
     * @param originPrice
     * @param labels
     * @param cover
     * @param spuId
     * @param rebates
     */
    public SearchList(String spuId, String spuName, String cover, String price, String originPrice, List<SearchLabel> labels, List<Object> rebates) {
        // Arguments are positional in declared field order: spuId, spuName, cover, price,
        // originPrice, labels, rebates.
        super();
        this.spuId = spuId;
        this.spuName = spuName;
        this.cover = cover;
        this.price = price;
        this.originPrice = originPrice;
        this.labels = labels;
        this.rebates = rebates;
    }

    public String getSpuId() {
        return spuId;
    }

    public void setSpuId(String spuId) {
        this.spuId = spuId;
    }

    public String getSpuName() {
        return spuName;
    }

    public void setSpuName(String spuName) {
        this.spuName = spuName;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getOriginPrice() {
        return originPrice;
    }

    public void setOriginPrice(String originPrice) {
        this.originPrice = originPrice;
    }

    public List<SearchLabel> getLabels() {
        return labels;
    }

    public void setLabels(List<SearchLabel> labels) {
        this.labels = labels;
    }

    public List<Object> getRebates() {
        return rebates;
    }

    public void setRebates(List<Object> rebates) {
        this.rebates = rebates;
    }
}
