/*
 * Collects the fields of a multi-product payment request and turns them into a MultiProductInput.
 * Plain request fields live on the builder. Order lines and delivery fields live in one
 * ProductDetail that the builder owns and exposes through delegating getters and setters. build()
 * checks paytype and buyer_type, copies the plain fields across, and serializes the ProductDetail
 * into the detail string, so units must be added before build().
 */
package edu.evbetra.payment.api.input;

import com.google.gson.Gson;

import edu.evbetra.base.Builder;
import edu.evbetra.base.Objects;

import java.util.List;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class MultiProductInputBuilder implements Builder<MultiProductInput> {
    /**
     * Unless overridden, check_price is sent as 0 and mweb and payfrom as 1; the other request
     * fields start null.
     */
    private Integer check_price = 0;
    private String detail;
    private Integer paytype;
    private Integer mweb = 1;
    private String openid;
    private Integer payfrom = 1;
    private String buyer_type;
    private String uid;
    /**
     * Every addProductUnit call and delegating setter mutates this one instance; replacing it
     * through the generated setProductDetail discards units added before.
     */
    private ProductDetail productDetail = new ProductDetail();

    /**
     * Whichever of fromStudent or fromParent is called last sets buyer_type, which build()
     * requires.
     */
    public MultiProductInputBuilder fromStudent() {
        buyer_type = "student";
        return this;
    }

    public MultiProductInputBuilder fromParent() {
        buyer_type = "parent";
        return this;
    }

    public MultiProductInputBuilder addProductUnit(ProductUnit unit) {
        productDetail.getOrder_detail().add(unit);
        return this;
    }

    /**
     * The four values go to the ProductUnit constructor in field order: productid, ppi, discount,
     * count.
     */
    public MultiProductInputBuilder addProductUnit(Integer productid, Integer ppi, Double discount, Integer count) {
        addProductUnit(new ProductUnit(productid, ppi, discount, count));
        return this;
    }

    /**
     * Reads through to productDetail, so it reflects whatever that object currently holds.
     */
    public List<ProductUnit> getOrder_detail() {
        return getProductDetail().getOrder_detail();
    }

    public String getPrice_package_index() {
        return getProductDetail().getPrice_package_index();
    }

    public String getAddress() {
        return getProductDetail().getAddress();
    }

    public String getPhone() {
        return getProductDetail().getPhone();
    }

    public String getNickname() {
        return getProductDetail().getNickname();
    }

    public String getProvince_code() {
        return getProductDetail().getProvince_code();
    }

    public String getCity_code() {
        return getProductDetail().getCity_code();
    }

    public String getDistrict_code() {
        return getProductDetail().getDistrict_code();
    }

    public String getInvite_code() {
        return getProductDetail().getInvite_code();
    }

    /**
     * Returns the ProductDetail rather than the builder, so further chained calls act on the
     * detail object; this also replaces the list that addProductUnit appends to.
     */
    public ProductDetail setOrder_detail(List<ProductUnit> order_detail) {
        return getProductDetail().setOrder_detail(order_detail);
    }

    public ProductDetail setPrice_package_index(String price_package_index) {
        return getProductDetail().setPrice_package_index(price_package_index);
    }

    public ProductDetail setAddress(String address) {
        return getProductDetail().setAddress(address);
    }

    public ProductDetail setPhone(String phone) {
        return getProductDetail().setPhone(phone);
    }

    public ProductDetail setNickname(String nickname) {
        return getProductDetail().setNickname(nickname);
    }

    public ProductDetail setProvince_code(String province_code) {
        return getProductDetail().setProvince_code(province_code);
    }

    public ProductDetail setCity_code(String city_code) {
        return getProductDetail().setCity_code(city_code);
    }

    public ProductDetail setDistrict_code(String district_code) {
        return getProductDetail().setDistrict_code(district_code);
    }

    public ProductDetail setInvite_code(String invite_code) {
        return getProductDetail().setInvite_code(invite_code);
    }

    /**
     * With one unit (7, 2, 0.9, 1) and no other detail fields set, Gson skips the null fields by
     * default, giving detail {"order_detail":[{"productid":7,"ppi":2,"discount":0.9,"count":1}]}.
     */
    @Override
    public MultiProductInput build() {
        Objects.requireNonNull(paytype, "paytype == null");
        Objects.requireNonNull(buyer_type, "buyer_type == null");
        // the product detail is sent as a JSON string
        return new MultiProductInput()
                .setCheck_price(check_price)
                .setPaytype(paytype)
                .setMweb(mweb)
                .setOpenid(openid)
                .setPayfrom(payfrom)
                .setBuyer_type(buyer_type)
                .setUid(uid)
                .setDetail(new Gson().toJson(productDetail));
    }
}
