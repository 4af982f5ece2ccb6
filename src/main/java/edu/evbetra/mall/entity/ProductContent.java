/*
 * Shape of the JSON in a product's content field, parsed by Gson in ProductConvertor. Lombok
 * generates chained accessors, so setters return this.
 */
package edu.evbetra.mall.entity;

import edu.evbetra.mall.api.output.PricePacakge;

import java.io.Serializable;
import java.util.List;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class ProductContent implements Serializable {

    private String images_url;

    private String images_des;

    private String description;

    private String desSm;

    private int trialDays;

    private int subject_id;

    private String subject_name;

    private List<PricePacakge> price_package;
}
