/*
 * Single-value test that can be combined with and() into composite predicates.
 */
package edu.evbetra.callback;

public interface ChainablePredicate<T> {

    default ChainablePredicate<T> and(ChainablePredicate<? super T> other) {
        return PredicateUtils.and(this, other);
    }

    boolean test(T value);
}
