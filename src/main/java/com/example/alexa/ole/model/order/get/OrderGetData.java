/*
 * Gson model of one order's detail: a GoodGet list plus totals, a state flag, a creation time and
 * the recipient, with every scalar kept as the string the reply sends.
 */
package com.example.alexa.ole.model.order.get;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Detalle de un pedido. "flag": "1" pendiente, "2" pagado, "3" en camino, "-1" cancelado.
 */
public class OrderGetData {

    /**
     * Null, not empty, when the reply lacks goods; the initializer only sets the starting value,
     * which Gson overwrites when the key is present.
     */
    @SerializedName("goods")
    @Expose
    private List<GoodGet> goods = null;
    /**
     * The total, the fee and the rebate are text, so any sum or comparison must parse them first.
     */
    @SerializedName("totalAmount")
    @Expose
    private String totalAmount;
    @SerializedName("expressFee")
    @Expose
    private String expressFee;
    @SerializedName("totalRebate")
    @Expose
    private String totalRebate;
    @SerializedName("sn")
    @Expose
    private String sn;
    @SerializedName("createTime")
    @Expose
    private String createTime;
    /**
     * A String, so a state check must match text such as "-1" with equals; == or a numeric
     * comparison will not match.
     */
    @SerializedName("flag")
    @Expose
    private String flag;
    @SerializedName("receiveMan")
    @Expose
    private String receiveMan;
    @SerializedName("receivePhone")
    @Expose
    private String receivePhone;
    @SerializedName("receiveArea")
    @Expose
    private String receiveArea;
    @SerializedName("receiveAddress")
    @Expose
    private String receiveAddress;

    /**
     * No args constructor for use in serialization
     *
     */
    public OrderGetData() {
    }

    public List<GoodGet> getGoods() {
        return goods;
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    public String getExpressFee() {
        return expressFee;
    }

    public String getTotalRebate() {
        return totalRebate;
    }

    public String getSn() {
        return sn;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getFlag() {
        return flag;
    }

    public String getReceiveMan() {
        return receiveMan;
    }

    public String getReceivePhone() {
        return receivePhone;
    }

    public String getReceiveArea() {
        return receiveArea;
    }

    public String getReceiveAddress() {
        return receiveAddress;
    }

}
