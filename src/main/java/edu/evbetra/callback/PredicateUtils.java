/*
 * Factories for the package-private NotPredicate, AndPredicate and OrPredicate. Only the second
 * operand is null-checked, so a null first fails later, at test time.
 */
package edu.evbetra.callback;

import java.util.Objects;

public abstract class PredicateUtils {

    public static ChainablePredicate not(ChainablePredicate predicate) {
        return new NotPredicate(predicate);
    }

    public static ChainablePredicate and(ChainablePredicate first, ChainablePredicate second) {
        Objects.requireNonNull(second);
        return new AndPredicate(first, second);
    }

    public static ChainablePredicate or(ChainablePredicate first, ChainablePredicate second) {
         Objects.requireNonNull(second);
        return new OrPredicate(first, second);
    }


}
