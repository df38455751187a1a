/*
 * Declares the backend's HTTP routes as a Retrofit interface, which a generator such as
 * ServiceGeneratorRx.createService turns into a proxy that builds each request from the
 * annotations and parses the JSON reply into the declared model through Gson. Many routes are
 * declared twice: once returning Call, which sends nothing until execute or enqueue, and once
 * returning an RxJava Observable, which needs a Retrofit with the RxJava2 call adapter. Most cart,
 * address, order and user calls pass the same sign, time and token form fields, so a change to one
 * route may have to be repeated in its twin.
 */
package com.example.alexa.ole.api.service;

import com.example.alexa.ole.model.about.About;
import com.example.alexa.ole.model.ad.Ad;
import com.example.alexa.ole.model.address.Address;
import com.example.alexa.ole.model.address.area.AreaAddress;
import com.example.alexa.ole.model.address.list.AddressL;
import com.example.alexa.ole.model.cart.CartList;
import com.example.alexa.ole.model.cart.add.CartAdd;
import com.example.alexa.ole.model.category.Category;
import com.example.alexa.ole.model.category.TjBean;
import com.example.alexa.ole.model.categoryDetail.CategoryDetail;
import com.example.alexa.ole.model.coupon.Coupon;
import com.example.alexa.ole.model.emailLogin.RegisterOle;
import com.example.alexa.ole.model.emailLogin.code.VerifyCode;
import com.example.alexa.ole.model.emailLogin.login.LoginEmail;
import com.example.alexa.ole.model.feedback.Feedback;
import com.example.alexa.ole.model.help.Help;
import com.example.alexa.ole.model.help.detail.HelpDetail;
import com.example.alexa.ole.model.order.get.OrderGet;
import com.example.alexa.ole.model.order.pay.Pay;
import com.example.alexa.ole.model.pendingPay.PendingPay;
import com.example.alexa.ole.model.phoneLogin.Phone;
import com.example.alexa.ole.model.phoneLogin.register.RegisterPhone;
import com.example.alexa.ole.model.productDetail.ProductDetail;
import com.example.alexa.ole.model.qr.Codigo;
import com.example.alexa.ole.model.search.RegisterSmsBean;
import com.example.alexa.ole.model.search.Search;
import com.example.alexa.ole.model.user.User;

import io.reactivex.Observable;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

/**
 * Every path begins with a slash, so Retrofit resolves it against the root of the base URL's host
 * and drops any path segment the base URL has; with a base path of /v1/, reciveCategory still goes
 * to /api/category/list on that host.
 */
public interface IDirectionClient {


    /**
     * GET with no parameters; reciveRxCategory further down requests the same route and parses
     * into the same Category type.
     */
    @GET("/api/category/list")
    Call<Category> reciveCategory();

    /**
     * Four methods post to goods_spu/list and differ only in which fields they send, such as
     * labelId here and categoryId with order in reciveCatDetail. Field values are strings, so a
     * page limit of 20 is passed as "20" and sent as pageLimit=20.
     */
    @FormUrlEncoded
    @POST("/api/goods_spu/list")
    Call<CategoryDetail> homereciveCatDetail(@Field("labelId") String labelId,
                                                     @Field("pageLimit") String lim);

    @FormUrlEncoded
    @POST("/api/goods_spu/list")
    Call<CategoryDetail> reciveCatDetail(@Field("categoryId") String categoryId,
                                         @Field("pageLimit") String lim,
                                         @Field("order") String order);

    /**
     * Sends the same two keys as homereciveCatDetail but with pageLimit first, since Retrofit
     * writes form fields in parameter order.
     */
    @FormUrlEncoded
    @POST("/api/goods_spu/list")
    Call<CategoryDetail> reciveCatDetail2(@Field("pageLimit") String lim,
                                         @Field("labelId") String labelId);

    @FormUrlEncoded
    @POST("/api/goods_spu/get")
    Call<ProductDetail> reciveDetail(@Field("spuId") String spuId);

    /**
     * The single type key is sent as a form field; reciveRxAd posts the same key to the same
     * route.
     */
    @FormUrlEncoded
    @POST("/api/ad/get")
    Call<Ad> reciveAd(@Field("type") String type);

    /**
     * The key each value goes out under comes from the annotation, not the Java parameter name,
     * and passing null for a field leaves that key out of the body instead of sending an empty
     * value.
     */
    @FormUrlEncoded
    @POST("/api/cart/list")
    Call<CartList> reciveCartList(@Field("sign") String sign,
                                  @Field("token") String token,
                                  @Field("time") String time);

    /**
     * The value passed as unit goes out under the key num.
     */
    @FormUrlEncoded
    @POST("/api/cart/add")
    Call<CartAdd> addCart(@Field("num") String unit,
                                @Field("sign") String sign,
                                @Field("skuId") String skuId,
                                @Field("time") String time,
                                  @Field("token") String token);

    /**
     * Key spelling differs between routes: this login sends countryCode, while phonepwdLogin,
     * phoneRegister and sendSms send country_code, so each key must match its own route exactly.
     */
    @FormUrlEncoded
    @POST("/api/main/loginByPhone")
    Call<Phone> phoneLogin(@Field("countryCode") String code,
                                 @Field("password") String pass,
                                 @Field("phone") String phone);

    /**
     * Both password and rePassword are sent as given; nothing in this declaration checks that they
     * match.
     */
    @FormUrlEncoded
    @POST("/api/main/registerByEmail")
    Call<RegisterOle> registerEmail(@Field("email") String email,
                                 @Field("password") String pass,
                                 @Field("rePassword") String repass);
    /**
     * Parses into LoginEmail, the same type phonepwdLogin uses, so a change to that model affects
     * both login routes.
     */
    @FormUrlEncoded
    @POST("/api/main/loginByEmail")
    Call<LoginEmail> emailLogin(@Field("email") String email,
                           @Field("password") String pass);

    @FormUrlEncoded
    @POST("/api/main/loginPwd")
    Call<LoginEmail> phonepwdLogin(@Field("country_code") String code,
                                @Field("phone") String phone,
                                @Field("password") String pass);

    @FormUrlEncoded
    @POST("/api/main/verifyEmailCode")
    Call<VerifyCode> verifyEmail(@Field("email") String email,
                                     @Field("code") String cod);

    /**
     * phoneRegister and recoverPwd send the same four keys and differ only in route and Java name.
     */
    @FormUrlEncoded
    @POST("/api/main/register")
    Call<RegisterOle> phoneRegister(@Field("phone") String phone,
                                     @Field("code") String cod,
                                    @Field("country_code") String code,
                                    @Field("password") String pass);
    @FormUrlEncoded
    @POST("/api/main/recoverPwd")
    Call<RegisterOle> recoverPwd(@Field("phone") String phone,
                                    @Field("code") String cod,
                                    @Field("country_code") String code,
                                    @Field("password") String pass);

    /**
     * sendSms and PhoneCode send the same phone and country_code pair to different routes, and
     * both parse into RegisterSmsBean.
     */
    @FormUrlEncoded
    @POST("/api/main/sendSms")
    Call<RegisterSmsBean> sendSms(@Field("phone") String phone,
                                    @Field("country_code") String code);

    @FormUrlEncoded
    @POST("/api/main/getPhoneCode")
    Call<RegisterSmsBean> PhoneCode(@Field("phone") String phone,
                                  @Field("country_code") String code);

    /**
     * Parses into AddressL, the same type getListAddress returns.
     */
    @FormUrlEncoded
    @POST("/api/address/delete")
    Call<AddressL> deleteAddress(@Field("addressId") String id,
                                 @Field("sign") String sign,
                                 @Field("time") String time,
                                 @Field("token") String token);
    @FormUrlEncoded
    @POST("/api/address/list")
    Call<AddressL> getListAddress(@Field("sign") String sign,
                                   @Field("time") String time,
                                   @Field("token") String token);

    /**
     * Sends the same three keys as getListAddress but parses into a single Address rather than
     * AddressL.
     */
    @FormUrlEncoded
    @POST("/api/address/getDefault")
    Call<Address> getDefaultAddress(@Field("sign") String sign,
                                    @Field("time") String time,
                                    @Field("token") String token);


    @FormUrlEncoded
    @POST("/api/coupon/list")
    Call<Coupon> getCoupon(@Field("sign") String sign,
                           @Field("time") String time,
                           @Field("token") String token);

    /**
     * Each subscription to the returned Observable sends a new request. With the adapter from
     * RxJava2CallAdapterFactory.create(), the request runs on the subscribing thread unless
     * subscribeOn moves it, and a non-2xx status arrives as an HttpException in onError.
     * prepareOrderAddressRx posts to the same route and adds only addressId.
     */
    @FormUrlEncoded
    @POST("/api/order/prepare")
    Observable<Pay> prepareOrderRx(@Field("carts") String carts,
                                   @Field("sign") String sign,
                                   @Field("time") String time,
                                   @Field("token") String token);
    @FormUrlEncoded
    @POST("/api/order/prepare")
    Observable<Pay> prepareOrderAddressRx(@Field("addressId") String addressId,
                                   @Field("carts") String carts,
                                   @Field("sign") String sign,
                                   @Field("time") String time,
                                   @Field("token") String token);

    /**
     * Sends only order_id; PaytoOrder posts the same key to processOrder along with sign, time,
     * token and type.
     */
    @FormUrlEncoded
    @POST("/api/order/payto")
    Call<RegisterOle> Payto(@Field("order_id") String id);

    @FormUrlEncoded
    @POST("/api/order/processOrder")
    Call<RegisterOle> PaytoOrder(@Field("order_id") String orderId,
                                  @Field("sign") String sign,
                                  @Field("time") String time,
                                  @Field("token") String token,
                                  @Field("type") String type);

    /**
     * Returns an Observable, so no request is sent until something subscribes.
     */
    @FormUrlEncoded
    @POST("/api/area/list")
    Observable<AreaAddress> areaListRx(@Field("sign") String sign,
                                         @Field("time") String time,
                                         @Field("token") String token);


    /**
     * payOrderRx posts the same route with the same keys and differs only in returning an
     * Observable.
     */
    @FormUrlEncoded
    @POST("/api/order/readyToPay")
    Call<Pay> payOrder(@Field("orderId") String id,
                                 @Field("sign") String sign,
                                 @Field("time") String time,
                                 @Field("token") String token);



    @GET("/api/category/list")
    Observable<Category> reciveRxCategory();

    /**
     * Unlike reciveCatDetail, sends no pageLimit.
     */
    @FormUrlEncoded
    @POST("/api/goods_spu/list")
    Observable<CategoryDetail> reciveRxCatDetail(@Field("categoryId") String categoryId,
                                                 @Field("order") String order);

    @FormUrlEncoded
    @POST("/api/goods_spu/get")
    Observable<ProductDetail> reciveRxDetail(@Field("spuId") String spuId);

    @FormUrlEncoded
    @POST("/api/ad/get")
    Observable<Ad> reciveRxAd(@Field("type") String type);

    /**
     * Keeps reciveCartList's key order of sign, token, time, while addRxCart below puts time
     * before token.
     */
    @FormUrlEncoded
    @POST("/api/cart/list")
    Observable<CartList> reciveRxCartList(@Field("sign") String sign,
                                  @Field("token") String token,
                                  @Field("time") String time);

    @FormUrlEncoded
    @POST("/api/cart/add")
    Observable<CartAdd> addRxCart(@Field("num") String unit,
                          @Field("sign") String sign,
                          @Field("skuId") String skuId,
                          @Field("time") String time,
                          @Field("token") String token);

    /**
     * Posts to registerByPhone, a different route from phoneRegister's register, and uses the
     * camel-case countryCode key.
     */
    @FormUrlEncoded
    @POST("/api/main/registerByPhone")
    Observable<RegisterPhone> registerRx(@Field("countryCode") String countryCode,
                                              @Field("name") String name,
                                              @Field("password") String password,
                                              @Field("phone") String phone,
                                              @Field("rePassword") String rePassword);

    /**
     * Paging values are strings, so page "2" with pageLimit "10" is sent as page=2&pageLimit=10.
     */
    @FormUrlEncoded
    @POST("/api/goods_spu/search")
    Observable<Search> searchRx(@Field("keyword") String keyword,
                                @Field("page") String page,
                                @Field("pageLimit") String pageLimit,
                                @Field("sign") String sign,
                                @Field("time") String time,
                                @Field("token") String token);

    @FormUrlEncoded
    @POST("/api/user/getInfo")
    Observable<User> getUserRx(@Field("sign") String sign,
                               @Field("time") String time,
                               @Field("token") String token);

    @Multipart
    @POST("/api/upload/avatar")
    Call<ResponseBody> upload(@Field("avatar") String avatar,
                              @Field("sign") String sign,
                              @Field("time") String time,
                              @Field("token") String token,
                                    @Part MultipartBody.Part file);

    /**
     * Three methods post to order/list: this one adds refoundFlag, reciveRxListPendingPay adds
     * flag, and reciveRxListPendingPayNoFlag sends neither; all parse into PendingPay.
     */
    @FormUrlEncoded
    @POST("/api/order/list")
    Observable<PendingPay> reciveRxListPendingPayReturn(@Field("page") String page,
                                                        @Field("pageLimit") String pageLimit,
                                                        @Field("refoundFlag") String refoundFlag,
                                                        @Field("sign") String sign,
                                                        @Field("time") String time,
                                                        @Field("token") String token);

    @FormUrlEncoded
    @POST("/api/order/list")
    Observable<PendingPay> reciveRxListPendingPay(@Field("flag") String flag,
                                                  @Field("page") String page,
                                                  @Field("pageLimit") String pageLimit,
                                                  @Field("sign") String sign,
                                                  @Field("time") String time,
                                                  @Field("token") String token);

    /**
     * Passing null as flag to reciveRxListPendingPay sends the same body as this method, because
     * null fields are omitted.
     */
    @FormUrlEncoded
    @POST("/api/order/list")
    Observable<PendingPay> reciveRxListPendingPayNoFlag(@Field("page") String page,
                                                  @Field("pageLimit") String pageLimit,
                                                  @Field("sign") String sign,
                                                  @Field("time") String time,
                                                  @Field("token") String token);
    @FormUrlEncoded
    @POST("/api/order/get")
    Observable<OrderGet> reciveRxOrder(@Field("orderId") String orderId,
                                       @Field("sign") String sign,
                                       @Field("time") String time,
                                       @Field("token") String token);

    @FormUrlEncoded
    @POST("/api/order/readyToPay")
    Observable<Pay> payOrderRx(@Field("orderId") String id,
                               @Field("sign") String sign,
                               @Field("time") String time,
                               @Field("token") String token);

    /**
     * The cancel reply is parsed into PendingPay, the same type the order list routes use.
     */
    @FormUrlEncoded
    @POST("/api/order/cancel")
    Observable<PendingPay> cancelRxPendingPay(@Field("orderId") String id,
                               @Field("sign") String sign,
                               @Field("time") String time,
                               @Field("token") String token);

    @FormUrlEncoded
    @POST("/api/article/list")
    Observable<Help> helpRx(@Field("page") String page,
                            @Field("pageLimit") String pageLimit,
                            @Field("sign") String sign,
                            @Field("time") String time,
                            @Field("token") String token);


    /**
     * Sends only articleId, with no sign, time or token.
     */
    @FormUrlEncoded
    @POST("/api/article/get")
    Observable<HelpDetail> helpDetailRx(@Field("articleId") String articleId);

    /**
     * Sends only the three shared keys and no content of its own.
     */
    @FormUrlEncoded
    @POST("/api/article/getAboutUs")
    Observable<About> aboutRx(@Field("sign") String sign,
                              @Field("time") String time,
                            @Field("token") String token);

    /**
     * The keys run alphabetically, content, sign, time, title, token, and reach the body in that
     * order.
     */
    @FormUrlEncoded
    @POST("/api/feedback/add")
    Observable<Feedback> feedbackRx(@Field("content") String content,
                                    @Field("sign") String sign,
                                    @Field("time") String time,
                                    @Field("title") String title,
                                    @Field("token") String token);

    @FormUrlEncoded
    @POST("/api/share/create")
    Observable<Codigo> reciveRxQr(@Field("sign") String sign,
                               @Field("time") String time,
                               @Field("token") String token);

    /**
     * Three methods post to user/update, each with one profile key: gender here, name and age
     * below; all parse into User.
     */
    @FormUrlEncoded
    @POST("/api/user/update")
    Observable<User> updateUserRx(@Field("gender") String gender,
                                  @Field("sign") String sign,
                                            @Field("time") String time,
                                            @Field("token") String token);

    @FormUrlEncoded
    @POST("/api/user/update")
    Observable<User> updateUserNameRx(@Field("name") String name,
                                  @Field("sign") String sign,
                                  @Field("time") String time,
                                  @Field("token") String token);

    @FormUrlEncoded
    @POST("/api/user/update")
    Observable<User> updateUserAgeRx(@Field("age") String age,
                                      @Field("sign") String sign,
                                      @Field("time") String time,
                                      @Field("token") String token);

    /**
     * updateAddressRx and createAddressRx post to the same route and differ only in addressId;
     * because a null field is omitted, calling this with a null addressId produces exactly the
     * body createAddressRx sends.
     */
    @FormUrlEncoded
    @POST("/api/address/update")
    Observable<Address> updateAddressRx(@Field("address") String address,
                                     @Field("addressId") String addressId,
                                     @Field("cityId") String cityId,
                                     @Field("city_name") String cityName,
                                     @Field("defaultFlag") String defaultFlag,
                                     @Field("man") String man,
                                     @Field("phone") String phone,
                                     @Field("postcode") String postcode,
                                     @Field("provinceId") String provinceId,
                                     @Field("sign") String sign,
                                     @Field("time") String time,
                                     @Field("token") String token);

    @FormUrlEncoded
    @POST("/api/address/update")
    Observable<Address> createAddressRx(@Field("address") String address,
                                        @Field("cityId") String cityId,
                                        @Field("city_name") String cityName,
                                        @Field("defaultFlag") String defaultFlag,
                                        @Field("man") String man,
                                        @Field("phone") String phone,
                                        @Field("postcode") String postcode,
                                        @Field("provinceId") String provinceId,
                                        @Field("sign") String sign,
                                        @Field("time") String time,
                                        @Field("token") String token);

    /**
     * Posts limit and label to index/recommend and parses into TjBean, a type from the category
     * model package.
     */
    @FormUrlEncoded
    @POST("/api/index/recommend")
    Call<TjBean> tjList(@Field("limit") String limit,
                        @Field("label") String label);

}
