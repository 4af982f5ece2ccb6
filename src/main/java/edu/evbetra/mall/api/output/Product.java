/*
 * Describes a product together with its list of price packages. getDefaultPricePacakge takes the
 * package at index getDefaultPPI and substitutes an empty PricePacakge if that lookup fails.
 */
package edu.evbetra.mall.api.output;

import com.google.gson.annotations.SerializedName;

import edu.evbetra.recyclerview.IdProvider;

import java.io.Serializable;
import java.util.List;

import lombok.Data;
import lombok.ToString;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
@ToString
public class Product implements Serializable {
    private int status;
    private String img;
    private int producttype;
    private int subject_id;
    private int trialDays;
    /**
     * Gson reads the JSON key id into productId, and the field carries IdProvider with type int.
     */
    @IdProvider(type = int.class)
    @SerializedName("id")
    private int productId;
    private String subject_name;
    private String description;
    private List<PricePacakge> price_pacakge;

    private int total_sold;
    private int total_count;
    private String images_des;

    /**
     * Fixed at 0, so the first entry in price_pacakge is the default.
     */
    public int getDefaultPPI() {
        return 0;
    }

    // Falls back to an empty package when the list is missing or too short
    public PricePacakge getDefaultPricePacakge() {
        PricePacakge re = null;
        try {
            // A null list throws NullPointerException and an empty list IndexOutOfBoundsException;
            // both reach the catch below.
            re = getPrice_pacakge().get(getDefaultPPI());
        } catch (Exception ex) {
            ex.printStackTrace();
            re = new PricePacakge();
        }
        return re;
    }
}
