package edu.evbetra.parents.model.membership;

import java.io.Serializable;
import java.util.List;

/**
 * 会员产品（一个学科一个）。单独查询一个产品时 retcode 随对象一起返回。
 * status 为 1 表示在售，producttype 为 1 表示会员产品，member_status 为 1 表示孩子已开通，
 * efficacious_time 为会员到期时间。
 */
public class ProductItem implements Serializable {

    public int retcode;
    public int id;
    public long subject_id;
    public String subject_name;
    public int status;
    public int producttype;
    public int member_status;
    public String img;
    public String description;
    public String efficacious_time;
    public List<PricePacakge> price_pacakge;
}
