/*
 * Holds a product response parsed from JSON, with retcode and msg beside the product fields, and
 * formatProduct turns it into a Product. productId is read from the JSON key "id" and carries the
 * IdProvider annotation with type int. The numeric fields are always copied to the Product, while
 * the name, price packages, image and description come from the nested Content.
 */
package edu.evbetra.parents.model;

import com.google.gson.annotations.SerializedName;

import edu.evbetra.mall.api.output.PricePacakge;
import edu.evbetra.mall.api.output.Product;
import edu.evbetra.recyclerview.IdProvider;

import java.util.List;

public class ProductInfo {

    public int retcode;
    public String msg;
    @IdProvider(type = int.class)
    @SerializedName("id")
    public int productId;
    public int producttype;
    public int subject_id;
    public int status;
    public int total_sold;
    public Content content;
    public int trialDays;
    public int total_count;

    public Product formatProduct(){
        Product product = new Product();
        product.setTrialDays(trialDays);
        product.setTotal_sold(total_sold);
        product.setTotal_count(total_count);
        product.setSubject_id(subject_id);
        product.setStatus(status);
        product.setProducttype(producttype);
        product.setProductId(productId);
        // When content is null, the name, price packages, image and description are left unset on
        // the new Product, but the numeric fields above are still copied.
        if (content != null){
            product.setSubject_name(content.subject_name);
            product.setPrice_pacakge(content.price_package);
            product.setImg(content.images_url);
            product.setDescription(content.description);
        }
        return product;
    }

    class Content {
        public String subject_name;
        public List<PricePacakge> price_package;
        public String images_url;
        public String description;
    }

}
