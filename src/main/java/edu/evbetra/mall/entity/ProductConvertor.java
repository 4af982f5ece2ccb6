/*
 * Builds a Product from a GetProductOutput, copying scalar fields directly and the rest from the
 * JSON string in its content field.
 */
package edu.evbetra.mall.entity;

import com.google.gson.Gson;

import edu.evbetra.base.Converter;
import edu.evbetra.mall.api.output.GetProductOutput;
import edu.evbetra.mall.api.output.PricePacakge;
import edu.evbetra.mall.api.output.Product;

import java.util.List;

public class ProductConvertor implements Converter<GetProductOutput,Product> {
    @Override
    public Product convert(GetProductOutput getProductOutput) {
        Product product=new Product();
        product.setSubject_id(getProductOutput.getSubject_id());
        product.setTotal_count(getProductOutput.getTotal_count());
        product.setTotal_sold(getProductOutput.getTotal_sold());
        product.setProductId(getProductOutput.getId());
        product.setProducttype(getProductOutput.getProducttype());
        product.setStatus(getProductOutput.getStatus());
        // Gson matches JSON keys to field names as written, for example images_url. For null
        // content, fromJson returns null.
        ProductContent productContent=new Gson().fromJson(getProductOutput.getContent(),ProductContent.class);
        product.setImg(productContent.getImages_url());
        product.setImages_des(productContent.getImages_des());
        product.setDescription(productContent.getDescription());
        product.setSubject_name(productContent.getSubject_name());
        product.setTrialDays(productContent.getTrialDays());
        List<PricePacakge> priceList=productContent.getPrice_package();
        // A missing price_package leaves the list null and it is passed on unchanged. Otherwise
        // each package's current price starts equal to its listed price, so price 99 gives
        // current_price 99.
        if (priceList!=null) {
            for (PricePacakge pricePacakge : priceList) {
                pricePacakge.setCurrent_price(pricePacakge.getPrice());
            }
        }
        product.setPrice_pacakge(priceList);
        return product;
    }
}
