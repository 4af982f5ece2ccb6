/*
 * One price option of a product, held in Product's price_pacakge list, as a serializable bean with
 * chaining setters.
 */
package edu.evbetra.mall.api.output;

import java.io.Serializable;

import lombok.Data;
import lombok.ToString;
import lombok.experimental.Accessors;

@Data
@ToString
@Accessors(chain = true)
public class PricePacakge implements Serializable {
    private double discount;
    private double price;
    private double current_price;
    private String name;
    private int days;
    private int integral;
}
