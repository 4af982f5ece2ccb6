package edu.evbetra.student.module.main.entity;

import edu.evbetra.student.module.main.api.input.Input;

// 分页信息接口 ,分页的方法
public interface PageSupport extends Input {

    /**
     * Paging operations for request inputs. Each returns a page number.
     */
    int nextPage();

    int previousPage();

    int currentPage();

    void resetPage();

}
