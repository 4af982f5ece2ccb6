package edu.evbetra.main.model;

import lombok.Data;

/**
 * The common reply of the server: retcode 0 is success, otherwise msg tells why.
 */
@Data
public class BaseResponse {
    public int retcode;
    public String msg;
}
