package edu.evbetra.base;

import edu.evbetra.student.module.main.entity.BaseResponse;

/**
 * A response that carries one value.
 */
public class BaseData<T> extends BaseResponse {

    private T data;

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
