/*
 * Gson model of the payment-gateway form: the action target plus the merchant parameters, the
 * signature and the signature version.
 */
package com.example.alexa.ole.model.order.pay;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Formulario que se envia a la pasarela de pago.
 */
public class Redsys {

    /**
     * All four values are kept as the reply's strings; nothing here encodes, decodes or checks
     * them.
     */
    @SerializedName("formAction")
    @Expose
    private String formAction;
    @SerializedName("dsMerchantParameters")
    @Expose
    private String dsMerchantParameters;
    @SerializedName("dsSignature")
    @Expose
    private String dsSignature;
    @SerializedName("dsSignatureVersion")
    @Expose
    private String dsSignatureVersion;

    /**
     * No args constructor for use in serialization
     *
     */
    public Redsys() {
    }

    public String getFormAction() {
        return formAction;
    }

    public String getDsMerchantParameters() {
        return dsMerchantParameters;
    }

    public String getDsSignature() {
        return dsSignature;
    }

    public String getDsSignatureVersion() {
        return dsSignatureVersion;
    }

}
