/*
 * One product a user owns, with its progress and validity fields. getImg reads the image URL out
 * of the JSON string stored in product__content.
 */
package edu.evbetra.mall.api.output;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.Map;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * 默认生成的共有方法
 */

@Data
@Accessors(chain = true)
public class ListProductInUserItem implements Serializable {

	private double percent;
	private Object complete_exam;
	private int status;//课程状态 0未开通，1已开通
	private String effectiveenddate;//购买课程的截止日期
	private int effctivedays;
	private int product_id;
	private int purchasetype;
	private int product__producttype;//0表示课程，1表示考试，2获取学习币
	private String product__name;//课程商品名
	private int product__resource_id;//课程包id
	private String product__content;//具体属性包括id公告图片地址，题目长度

	public String getImg() {
		Gson gson = new Gson();
		// Parses into a raw Map. Gson returns null when the string is null or empty, and malformed
		// JSON throws JsonSyntaxException.
		Map map = gson.fromJson(product__content, Map.class);
		// no content means no image
		if (map == null) {
			return "";
		}
		Object imgUrl = map.get("images_url");
		// Non-string values are turned into text; for example a bare number 5, which Gson reads as
		// a Double, yields "5.0".
		return imgUrl != null ? imgUrl.toString() : "";
	}
}
