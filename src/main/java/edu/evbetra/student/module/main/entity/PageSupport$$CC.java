package edu.evbetra.student.module.main.entity;

/**
 * Static helpers taking a PageSupport. Both ignore the argument and always return 0.
 */
public abstract class PageSupport$$CC {
	public static int currentPage(PageSupport _this) {
        return 0;
    }
	public static int previousPage(PageSupport _this) {
        return 0;
    }
}
