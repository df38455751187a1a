/*
 * Builds request signatures for the shop backend and picks the language-specific half of bilingual
 * text. Each sign method joins its parameters as name=value pairs with & in ascending name order,
 * appends the user key and the current time in Unix seconds, and hashes the whole with MD5 into
 * lowercase hex. Each returns the timestamp at index 0 and the signature at index 1. The cart and
 * order variants also return the JSON they signed at index 2, which must be sent unchanged for the
 * signature to match.
 */
package com.example.alexa.ole.api;

import com.example.alexa.ole.model.cart.ListC;
import com.example.alexa.ole.model.order.get.GoodGet;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class BackendHelper {

    public static final int CARTLIST = 1;
    public static final int UPDATECART = 2;
    /**
     * Values of the aux argument of signRenewRebateCart; only LIST_EMPTY is compared.
     */
    private static final String LIST_EMPTY = "empty";
    private static final String LIST_FULL = "full";

    private BackendHelper() {}

    /**
     * Expects "first/second". Locales whose name contains "zh", such as zh_CN, get the first part
     * and all others get the second; text after a second slash is dropped.
     */
    public static String getNameInLanguaje(String name){
        if(name.contains("/")){
            String lang = Locale.getDefault().toString();
            String[] parts = name.split("/");
            if(lang.contains("zh")){
                return parts[0];
            }else{
                return parts[1];
            }
        }else{
            return name;
        }
    }

    /**
     * Same split as getNameInLanguaje but on "@@", so comments may contain slashes.
     */
    public static String getCommentInLanguaje(String comment){
        String lang = Locale.getDefault().toString();
        if(comment.contains("@@")){
            String[] parts = comment.split("@@");
            if(lang.contains("zh")){
                return parts[0];
            }else{
                return parts[1];
            }
        }else{
            return comment;
        }
    }

    /**
     * Returns the quantity of the last cart line whose spuId matches, or 0 when none does; num
     * must parse as an integer.
     */
    public static Integer getUdsProduct(List<ListC> list, String spuId) {
        Integer res = 0;
        for (ListC product: list) {
            if (product.getSpuId().equals(spuId)) {
                res = Integer.valueOf(product.getNum());
            }
        }
        return res;
    }

    /**
     * Hashes the platform-default byte encoding of s; on failure it prints the stack trace and
     * returns an empty string.
     */
    private static String md5(String s) {
        try {
            // Create MD5 Hash
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            String str = "";
            int abyte;
            for (byte aMessageDigest : messageDigest) {
                // Masking to 0..255 stops negative bytes from sign-extending. Padding then keeps
                // each byte at two characters: 0x0A gives "a", padded to "0a", for 32 hex
                // characters in all.
                abyte = aMessageDigest & 0xFF;
                String t = Integer.toHexString(abyte);
                if (t.length() == 1)
                    t = "0" + t;
                str += t;
            }
            return str;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Seconds, not milliseconds: 12345678 ms becomes 12345.
     */
    private static long getCurrentTime() {
        return System.currentTimeMillis() / 1000L;
    }

    /**
     * Signs the cart after removing one unit of spuId. A matching line with num "3" is sent as
     * "2", while a matching line with num "1" drops to 0 and is left out of the array; other lines
     * pass unchanged.
     */
    public static String[] signUpdateCart (String userKey, List<ListC> cartList, String spuId) {
        String[] result = new String[3];
        JSONObject skuJSON;
        JSONArray jsonArray = new JSONArray();
        Integer quantity;
        String data;
        for (ListC product: cartList) {
            quantity = Integer.valueOf(product.getNum());
            if (product.getSpuId().equals(spuId)) {
                quantity -= 1;
            }
            if (quantity != 0) {
                skuJSON = new JSONObject();
                try {
                    skuJSON.put("cart_id", product.getCartId());
                    skuJSON.put("num", quantity.toString());
                    // The sku_id field is filled from the line's spuId.
                    skuJSON.put("sku_id", product.getSpuId());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                jsonArray.put(skuJSON);
            }
        }
        Long tsLong = getCurrentTime();
        data = jsonArray.toString();
        // The signed text is "data=" plus the JSON exactly as returned at index 2, followed by the
        // key and the timestamp.
        String sign = md5("data=" + data + userKey + tsLong);
        result[0] = tsLong.toString();
        result[1] = sign;
        result[2] = data;
        return result;
    }

    /**
     * Signs every cart line unchanged, or an empty array "[]" when aux is "empty". Working on a
     * copy keeps clear() from emptying the caller's list.
     */
    public static String[] signRenewRebateCart(String userKey, List<ListC> cartList, String aux) {
        String[] result = new String[3];
        JSONObject skuJSON;
        JSONArray jsonArray = new JSONArray();
        Integer quantity;
        String data;

        List<ListC> cartListAux = new ArrayList<>();
        cartListAux.addAll(cartList);
        if (aux.equals(LIST_EMPTY)) {
            cartListAux.clear();
        }

        for (ListC product: cartListAux) {
            skuJSON = new JSONObject();
            try {
                skuJSON.put("cart_id", product.getCartId());
                skuJSON.put("num", product.getNum());
                skuJSON.put("sku_id", product.getSpuId());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonArray.put(skuJSON);
        }
        Long tsLong = getCurrentTime();
        data = jsonArray.toString();
        String sign = md5("data=" + data + userKey + tsLong);
        result[0] = tsLong.toString();
        result[1] = sign;
        result[2] = data;
        return result;
    }

    /**
     * Signs the goods as a JSON array of skuId and num, with the order id placed after them.
     */
    public static String[] signModifyOrder (String userKey, List<GoodGet> goods, String orderId) {
        String[] result = new String[3];
        JSONObject skuJSON;
        JSONArray jsonArray = new JSONArray();
        String data;
        List<GoodGet> goodsAux = new ArrayList<>();
        goodsAux.addAll(goods);
        for (GoodGet good: goodsAux) {
            skuJSON = new JSONObject();
            try {
                skuJSON.put("skuId", good.getSkuId());
                skuJSON.put("num", good.getNum());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonArray.put(skuJSON);
        }
        Long tsLong = getCurrentTime();
        data = jsonArray.toString();
        String sign = md5("goods=" + data + "&orderId=" + orderId + userKey + tsLong);
        result[0] = tsLong.toString();
        result[1] = sign;
        result[2] = data;
        return result;
    }

    /**
     * Quantity is fixed at one, so the request must carry num=1 for the signature to match.
     */
    public static String[] signAdd (String skuId, String userKey) {
        String[] result = new String[2];
        Long tsLong = getCurrentTime();
        String sign = md5("num=1&skuId=" + skuId + userKey + tsLong);
        result[0] = tsLong.toString();
        result[1] = sign;
        return result;
    }

    public static String[] signDeleteAddress (String addressId, String userKey) {
        String[] result = new String[2];
        Long tsLong = getCurrentTime();
        String sign = md5("addressId=" + addressId + userKey + tsLong);
        result[0] = tsLong.toString();
        result[1] = sign;
        return result;
    }

    public static String[] signGenre (String gender, String userKey) {
        String[] result = new String[2];
        Long tsLong = getCurrentTime();
        String sign = md5("gender=" + gender + userKey + tsLong);
        result[0] = tsLong.toString();
        result[1] = sign;
        return result;
    }

    public static String[] signAge (String age, String userKey) {
        String[] result = new String[2];
        Long tsLong = getCurrentTime();
        String sign = md5("age=" + age + userKey + tsLong);
        result[0] = tsLong.toString();
        result[1] = sign;
        return result;
    }

    public static String[] signGetOrder(String orderId, String userKey) {
        String[] result = new String[2];
        Long tsLong = getCurrentTime();
        String sign = md5("orderId=" + orderId + userKey + tsLong);
        result[0] = tsLong.toString();
        result[1] = sign;
        return result;
    }

    /**
     * Always signs page 1 with 20 items. The string depends on flag: empty adds no filter, "0"
     * adds refoundFlag=refound, and any other value is signed as flag.
     */
    public static String[] signPendingPay(String flag, String userKey) {
        String[] result = new String[2];
        Long tsLong = getCurrentTime();
        String sign;
        if(flag.equals("")){
            sign = md5("page=1&pageLimit=20" + userKey + tsLong);
        }else if(flag.equals("0")){
            sign = md5("page=1&pageLimit=20&refoundFlag=refound" + userKey + tsLong);
        }else{
            sign = md5("flag=" + flag + "&page=1&pageLimit=20" + userKey + tsLong);
        }
        result[0] = tsLong.toString();
        result[1] = sign;
        return result;
    }

    public static String[] signCancelPendingPay(String orderId, String userKey) {
        String[] result = new String[2];
        Long tsLong = getCurrentTime();
        String sign = md5("orderId=" + orderId + userKey + tsLong);
        result[0] = tsLong.toString();
        result[1] = sign;
        return result;
    }

    public static String[] signAddressPrepare(String address, String cartId, String userKey) {
        String[] result = new String[2];
        Long tsLong = getCurrentTime();
        String sign = md5("addressId=" + address + "&carts=" + cartId + userKey + tsLong);
        result[0] = tsLong.toString();
        result[1] = sign;
        return result;
    }

    public static String[] signPhoto(String userKey) {
        String[] result = new String[2];
        Long tsLong = getCurrentTime();
        String sign = md5("avatar=avatar" + userKey + tsLong);
        result[0] = tsLong.toString();
        result[1] = sign;
        return result;
    }

    public static String[] signFeedback(String message, String subject, String userKey) {
        String[] result = new String[2];
        Long tsLong = getCurrentTime();
        String sign = md5("content=" + message + "&title=" + subject + userKey + tsLong);
        result[0] = tsLong.toString();
        result[1] = sign;
        return result;
    }

    /**
     * Names are in ascending order, which puts cityId before city_name because 'I' sorts before
     * '_'.
     */
    public static String[] signNewAddress(String address, String cityId, String cityName, String flag, String man, String phone, String postcode, String provinceId, String userKey) {
        String[] result = new String[2];
        Long tsLong = getCurrentTime();
        String sign = md5("address=" + address + "&cityId=" + cityId + "&city_name=" + cityName + "&defaultFlag=" + flag + "&man=" + man + "&phone=" + phone + "&postcode=" + postcode + "&provinceId=" + provinceId + userKey + tsLong);
        result[0] = tsLong.toString();
        result[1] = sign;
        return result;
    }

    public static String[] signUpdateAddress(String address, String addressId, String cityId, String cityName, String flag, String man, String phone, String postcode, String provinceId, String userKey) {
        String[] result = new String[2];
        Long tsLong = getCurrentTime();
        String sign = md5("address=" + address + "&addressId=" + addressId + "&cityId=" + cityId + "&city_name=" + cityName + "&defaultFlag=" + flag + "&man=" + man + "&phone=" + phone + "&postcode=" + postcode + "&provinceId=" + provinceId + userKey + tsLong);
        result[0] = tsLong.toString();
        result[1] = sign;
        return result;
    }

    /**
     * Signs only the key and timestamp, for requests with no other parameters.
     */
    public static String[] signCartList(String userKey) {
        String[] result = new String[2];
        Long tsLong = getCurrentTime();
        String sign = md5(userKey + tsLong);
            result[0] = tsLong.toString();
            result[1] = sign;

        return result;
    }

    /**
     * Uses the name order_id here, unlike the orderId signers.
     */
    public static String[] signHdfkList(String userKey, String orderId, String typeC) {
        String[] result = new String[2];
        Long tsLong = getCurrentTime();
        String sign = md5("order_id=" + orderId + "&type=" + typeC + userKey + tsLong);
        result[0] = tsLong.toString();
        result[1] = sign;
        return result;
    }

    public static String[] signPreparePay(String address, String cartId, String userKey) {
        String[] result = new String[2];
        Long tsLong = getCurrentTime();
        String sign = md5("addressId=" + address + "&carts=" + cartId + userKey + tsLong);
        result[0] = tsLong.toString();
        result[1] = sign;
        return result;
    }

    /**
     * Like signPreparePay but with a coupon id, which sorts after carts.
     */
    public static String[] signPreparePayC(String codeId, String address, String cartId, String userKey) {
        String[] result = new String[2];
        Long tsLong = getCurrentTime();
        String sign = md5("addressId=" + address + "&carts=" + cartId + "&couponUserId=" + codeId + userKey + tsLong);
        result[0] = tsLong.toString();
        result[1] = sign;
        return result;
    }

    /**
     * Paging is fixed at page 1 with 20 results.
     */
    public static String[] signSearch(String searchWord, String userKey) {
        String[] result = new String[2];
        Long tsLong = getCurrentTime();
        String sign = md5("keyword=" + searchWord + "&page=1&pageLimit=20" + userKey + tsLong);
        result[0] = tsLong.toString();
        result[1] = sign;
        return result;
    }

    /**
     * Builds the same signed string as signGetOrder and signCancelPendingPay.
     */
    public static String[] signorderPay(String orderId, String userKey) {
        String[] result = new String[2];
        Long tsLong = getCurrentTime();
        String sign = md5("orderId=" + orderId + userKey + tsLong);
        result[0] = tsLong.toString();
        result[1] = sign;
        return result;
    }

}
