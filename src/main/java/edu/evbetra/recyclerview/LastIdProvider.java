package edu.evbetra.recyclerview;

/**
 * 表示response实现了lastid传递
 */
public interface LastIdProvider {
    /**
     * get the last data id
     *
     * @return last data id.
     */
    long getLastId();
}
