/*
 * Contract for serializable request inputs, which must produce string parameters.
 */
package edu.evbetra.student.module.main.api.input;

import java.io.Serializable;
import java.util.Map;

public interface Input extends Serializable {

    /**
     * 统一将bean转为map，方便向server传递参数
     */
    Map<String, String> toMap();
}
