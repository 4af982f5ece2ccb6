/*
 * Unchecked exception whose message CommonSubscriber can toast directly.
 */
package edu.evbetra.base;

public class ArgumentsException extends RuntimeException {

    public ArgumentsException(String s) {
        super(s);
    }
}
