/*
 * Plain holder for one weak point; count defaults to 0.
 */
package edu.evbetra.library.model;

/**
 * 薄弱知识点：id、名称和出错次数。
 */
public class WeakItem {
    public String id;
    public String name;
    public int count;
}
