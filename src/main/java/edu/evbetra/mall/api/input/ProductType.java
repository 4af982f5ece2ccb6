package edu.evbetra.mall.api.input;

/**
 * 商城商品类型，value 为接口中 producttype / product_type 的取值。
 */
public enum ProductType {
    /**
     * 精品课程
     */
    EXCELLENT_COURSE(4),
    /**
     * 实物商品
     */
    PHYSICAL_COMMODITY(5);

    private final int value;

    ProductType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
