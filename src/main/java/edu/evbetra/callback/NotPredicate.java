/*
 * Inverts a wrapped predicate's result; chaining with and() wraps it in an AndPredicate evaluated
 * left to right.
 */
package edu.evbetra.callback;

final class NotPredicate implements ChainablePredicate{

    private final ChainablePredicate predicate;

    NotPredicate(ChainablePredicate predicate) {
        this.predicate = predicate;
    }

    @Override
    public  ChainablePredicate and(ChainablePredicate other) {
        return  PredicateUtils.and(this,other);
    }


    @Override
    public boolean test(Object value) {
        return !predicate.test(value);
    }
}
