package edu.evbetra.persistent;

import java.io.Serializable;

/**
 * 作为路径来存储，包含所有要实例化出对象所要的信息
 */

public interface QueryKey extends Serializable {
    /**
     * 根据所有信息生成一个key，作为文件的索引
     */
    String getKey();
}
