/*
 * Unchecked exception with only the implicit no-argument constructor.
 */
package edu.evbetra.mall.exception;

public class InvalidProxyUserExeception extends RuntimeException {
}
