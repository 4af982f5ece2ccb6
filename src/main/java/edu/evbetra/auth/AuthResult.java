/*
 * Status value object compared by status, with shared SUCCESS (0) and FAILURE (1) instances; a
 * no-arg instance has status 0 and so equals SUCCESS.
 */
package edu.evbetra.auth;

import lombok.EqualsAndHashCode;
import lombok.Getter;

@Getter
@EqualsAndHashCode
public class AuthResult {

    public static final AuthResult SUCCESS=new AuthResult(0);
    public static final AuthResult FAILURE=new AuthResult(1);
    private int status;

    public AuthResult() {
    }

    public AuthResult(int status) {
        this.status = status;
    }

    @Override
    public String toString() {
        return "Result(status=" + getStatus() + ")";
    }

}
