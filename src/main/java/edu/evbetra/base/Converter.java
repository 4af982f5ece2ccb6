/*
 * A single-method conversion from an F to a T, usable as a lambda.
 */
package edu.evbetra.base;

@FunctionalInterface
public interface Converter<F, T> {
    T convert(F from);
}
