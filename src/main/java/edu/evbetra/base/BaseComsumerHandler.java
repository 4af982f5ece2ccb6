/*
 * Pairs a success consumer with a failure consumer for one result type; Lombok adds chained
 * setters that return this.
 */
package edu.evbetra.base;

import edu.evbetra.callback.ValueConsumer;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
@AllArgsConstructor
@NoArgsConstructor
public class BaseComsumerHandler<T> {

    private ValueConsumer<T> success;

    private ValueConsumer<Throwable> failed;

    /**
     * With only a success consumer given, failures go to DefaultErrorComsumer.handle.
     */
    public static <T> BaseComsumerHandler<T> of(ValueConsumer<T> success) {
        return BaseComsumerHandler.of(success,DefaultErrorComsumer::handle);
    }

    public static <T> BaseComsumerHandler<T> of(ValueConsumer<T> success, ValueConsumer<Throwable> failed) {
        return new BaseComsumerHandler<>(success, failed);
    }

}
