/*
 * Paging contract for inputs: nextPage and resetPage are required, previousPage and currentPage
 * default to 0.
 */
package edu.evbetra.student.module.main.entity;

import edu.evbetra.student.module.main.api.input.Input;

// 分页信息接口 ,分页的方法
public interface PageSupport extends Input {

    int nextPage();

    default int previousPage() {
        return 0;
    }

    default int currentPage() {
        return 0;
    }

    void resetPage();

}
