/*
 * Holds the application id, with Lombok-generated accessors, plus two constant flags.
 */
package edu.evbetra.mall;

import lombok.Data;

@Data
public class MallConfig {

    public static final boolean LOCAL_MODE = true;

    public static final boolean LOCAL_PAY_RESULT_ALWAYS_SUCCESS = true;

    private String applicationId;

}
