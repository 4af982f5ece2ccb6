package edu.evbetra.persistent;

/**
 * key转换为文件的路径接口
 */

public interface PathResolver {
    /**
     * 把一个QueryKey转为路径，之后用于存储数据
     */
    String toPath(QueryKey queryKey);
}
