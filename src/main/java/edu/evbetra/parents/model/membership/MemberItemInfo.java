/*
 * Model for one membership product record, with private fields reached through getters and setters
 * and no other logic. The setters store values unchanged, and nothing here checks status,
 * purchasetype or the dates for consistency.
 */
package edu.evbetra.parents.model.membership;

/**
 * Description: 会员列表
 */
public class MemberItemInfo {

    private int product_producttype;
    /**
     * cid is the only long id here; product_id is an int.
     */
    private long cid;
    private int product_id;
    private int status;
    private String product_name;
    private int purchasetype;
    /**
     * Field and accessors share this spelling, so a rename must change all three together to keep
     * the getEffctivedays/setEffctivedays property name matching.
     */
    private int effctivedays;
    /**
     * The end date stays raw text; nothing here parses or checks it, so callers that compare dates
     * must parse it first.
     */
    private String effectiveenddate;

    public long getCid() {
        return cid;
    }

    public int getEffctivedays() {
        return effctivedays;
    }

    public String getEffectiveenddate() {
        return effectiveenddate;
    }

    public int getProduct_id() {
        return product_id;
    }

    public String getProduct_name() {
        return product_name;
    }

    public int getProduct_producttype() {
        return product_producttype;
    }

    public int getPurchasetype() {
        return purchasetype;
    }

    public int getStatus() {
        return status;
    }

    public void setCid(long cid) {
        this.cid = cid;
    }

    public void setEffctivedays(int effctivedays) {
        this.effctivedays = effctivedays;
    }

    public void setEffectiveenddate(String effectiveenddate) {
        this.effectiveenddate = effectiveenddate;
    }

    public void setProduct_id(int product_id) {
        this.product_id = product_id;
    }

    public void setProduct_name(String product_name) {
        this.product_name = product_name;
    }

    public void setProduct_producttype(int product_producttype) {
        this.product_producttype = product_producttype;
    }

    public void setPurchasetype(int purchasetype) {
        this.purchasetype = purchasetype;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
