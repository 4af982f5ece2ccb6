/*
 * Declares a single conversion from any number of objects to one value of type T.
 */
package edu.evbetra.parents.model;

public interface Converter<T> {
    T convert(Object... jsonObj);
}
