/*
 * Mutable holder for the goods and courses lists that MallSyncRunnable fills.
 */
package edu.evbetra.mall.entity;

import java.util.List;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class SyncResult {
    private List<?> goods;

    private List<?> courses;
}
