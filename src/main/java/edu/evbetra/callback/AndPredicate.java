/*
 * Short-circuit conjunction of two predicates, where second is tested only when first passes;
 * and() wraps this in a further AndPredicate, building a left-nested chain.
 */
package edu.evbetra.callback;

final  class AndPredicate implements ChainablePredicate{

    private final ChainablePredicate first;
    private final ChainablePredicate second;

    AndPredicate(ChainablePredicate first, ChainablePredicate second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public ChainablePredicate and(ChainablePredicate other) {
        return  PredicateUtils.and(this,other);
    }

    @Override
    public boolean test(Object value) {
        return first.test(value)&&second.test(value);
    }
}
