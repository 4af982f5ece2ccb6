/*
 * Unchecked exception whose only state is the constructor's message.
 */
package edu.evbetra.mall.exception;

public class InvalidAddressExeception extends RuntimeException {

    public InvalidAddressExeception(String s){
        super(s);
    }
}
