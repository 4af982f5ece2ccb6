/*
 * Turns a key into its class name, an underscore and its hashCode; for example, class a.b.K with
 * hash 42 gives a.b.K_42.
 */
package edu.evbetra.persistent;

/**
 * 实现了key转化为固定字符串的方法
 */
public abstract class QueryKeyNames {

    /**
     * 类名_hash值
     */
    public static String toKeyString(QueryKey queryKey) {
        return queryKey.getClass().getName() + '_' + queryKey.hashCode();
    }

}
