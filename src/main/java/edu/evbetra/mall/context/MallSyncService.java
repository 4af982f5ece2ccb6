package edu.evbetra.mall.context;

import android.support.annotation.Nullable;

import edu.evbetra.base.Objects;
import edu.evbetra.callback.ValueConsumer;
import edu.evbetra.mall.entity.MallSyncRunnable;
import edu.evbetra.mall.entity.SyncResult;
import edu.evbetra.mall.ui.adapter.ProductAdapter;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class MallSyncService implements Runnable{

  private ProductAdapter goodsAdapter;
  private ProductAdapter courseAdapter;
  private ValueConsumer<SyncResult> syncResultConsumer;
  @Nullable
  private ExecutorService executorService;

  @Override
  public void run() {
    // All three collaborators must be set before run; a missing one fails here, before anything is
    // queued.
    Objects.requireNonNull(goodsAdapter, "");
    Objects.requireNonNull(courseAdapter, "");
    Objects.requireNonNull(syncResultConsumer, "");
    // falls back to a single-thread executor when none was supplied
    if ( executorService == null ){
      // Stored back into the field, so later runs reuse this executor rather than creating
      // another.
      executorService = Executors.newSingleThreadExecutor();
    }
    executorService.execute(
          new MallSyncRunnable(goodsAdapter, courseAdapter, syncResultConsumer)
    );
  }
}
