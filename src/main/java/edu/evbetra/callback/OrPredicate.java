/*
 * Short-circuit disjunction, where second is tested only when first fails, e.g. a true first
 * returns true without calling second; and() nests it inside an AndPredicate.
 */
package edu.evbetra.callback;

final class OrPredicate implements  ChainablePredicate{

    private final ChainablePredicate first;
    private final ChainablePredicate second;

    OrPredicate(ChainablePredicate first, ChainablePredicate second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public ChainablePredicate and(ChainablePredicate other) {
        return  PredicateUtils.and(this,other);
    }

    @Override
    public boolean test(Object value) {
        return first.test(value)||second.test(value);
    }
}
