package edu.evbetra.base;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One Router entry: the route name and the class name of the Activity it opens.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class Forward implements Bean<String> {
    private String id;
    private String destination;

    @Override
    public String getName() {
        return id;
    }
}
