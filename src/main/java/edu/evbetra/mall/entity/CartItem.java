/*
 * Cart entry that wraps a Product and adds a count, create and update times, and a selection flag.
 * It extends Product but overrides the product getters and setters to delegate to the wrapped
 * product, so those reads and writes go to the wrapped instance. Its id and name are both derived
 * from the wrapped product's id, which matches the key Cart uses.
 */
package edu.evbetra.mall.entity;

import edu.evbetra.mall.api.output.PricePacakge;
import edu.evbetra.mall.api.output.Product;
import edu.evbetra.student.module.main.entity.IdAndName;

import java.io.Serializable;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;

@NoArgsConstructor
@Data
@EqualsAndHashCode(callSuper = true)
@Accessors(chain = true)
public class CartItem extends Product implements IdAndName, Serializable {

  /**
   * Required for nearly every override below; a CartItem made through the no-args constructor
   * throws on those calls until this is set.
   */
  private Product product;
  private int count;
  private long createTime;
  private long updateTime;
  private boolean selected;

  /**
   * New items start selected, and create and update times take the same instant.
   */
  public CartItem(Product product, int count) {
    this.product = product;
    this.count = count;
    this.selected = true;
    this.createTime = this.updateTime = System.currentTimeMillis();
  }

  /**
   * Goes through the overridden getProductId, so the id comes from the wrapped product, e.g.
   * product id 42 gives "product_42".
   */
  @Override
  public String getId() {
    return parseProductId(this);
  }

  @Override
  public String getName() {
    return getId();
  }

  /**
   * Builds the cart key by prefixing the product id; a CartItem passed in yields the same key as
   * its wrapped product.
   */
  public static String parseProductId(Product product) {

    return "product_" + product.getProductId();
  };

  @Override public int getProductId() {
    return getProduct().getProductId();
  }

  @Override public String getSubject_name() {
    return getProduct().getSubject_name();
  }

  @Override public int getSubject_id() {
    return getProduct().getSubject_id();
  }

  @Override public List<PricePacakge> getPrice_pacakge() {
    return getProduct().getPrice_pacakge();
  }

  /**
   * The delegating setters return the wrapped product's result, not this CartItem, so a chain
   * started here continues on the product.
   */
  @Override public Product setPrice_pacakge(List<PricePacakge> price_pacakge) {
    return getProduct().setPrice_pacakge(price_pacakge);
  }

  @Override public int getProducttype() {
    return getProduct().getProducttype();
  }

  @Override public Product setProducttype(int producttype) {
    return getProduct().setProducttype(producttype);
  }

  @Override public Product setSubject_id(int subject_id) {
    return getProduct().setSubject_id(subject_id);
  }

  @Override public Product setSubject_name(String subject_name) {
    return getProduct().setSubject_name(subject_name);
  }

  @Override public int getTrialDays() {
    return getProduct().getTrialDays();
  }

  @Override public Product setTrialDays(int trialDays) {
    return getProduct().setTrialDays(trialDays);
  }

  @Override public Product setProductId(int productId) {
    return getProduct().setProductId(productId);
  }

  @Override public int getStatus() {
    return getProduct().getStatus();
  }

  @Override public Product setStatus(int status) {
    return getProduct().setStatus(status);
  }

  @Override public String getDescription() {
    return getProduct().getDescription();
  }

  @Override public Product setDescription(String description) {
    return getProduct().setDescription(description);
  }

  @Override public String getImg() {
    return getProduct().getImg();
  }

  @Override public Product setImg(String img) {
    return getProduct().setImg(img);
  }

  @Override public String getImages_des() {
    return getProduct().getImages_des();
  }

  @Override public Product setImages_des(String images_des) {
    return getProduct().setImages_des(images_des);
  }

  @Override public int getTotal_count() {
    return getProduct().getTotal_count();
  }

  @Override public Product setTotal_count(int total_count) {
    return getProduct().setTotal_count(total_count);
  }

  @Override public int getTotal_sold() {
    return getProduct().getTotal_sold();
  }

  @Override public Product setTotal_sold(int total_sold) {
    return getProduct().setTotal_sold(total_sold);
  }

  @Override public PricePacakge getDefaultPricePacakge() {
    return getProduct().getDefaultPricePacakge();
  }

  @Override public int getDefaultPPI() {
    return getProduct().getDefaultPPI();
  }
}
