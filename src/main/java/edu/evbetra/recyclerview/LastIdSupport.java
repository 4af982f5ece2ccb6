package edu.evbetra.recyclerview;

/**
 * 表示 {@link edu.evbetra.student.module.main.entity.PageSupport} 支持了lastid的传递
 */
public interface LastIdSupport {
    /**
     * 设置这次要请求的data id
     *
     * @param lastId 这次请求的last id
     */
    void setLastId(long lastId);
}
