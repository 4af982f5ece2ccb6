package edu.evbetra.callback;

/**
 * A test on one value whose and() builds a combined predicate.
 */
public interface ChainablePredicate<T> {

    ChainablePredicate<T> and(ChainablePredicate<? super T> other);

    boolean test(T value);
}
