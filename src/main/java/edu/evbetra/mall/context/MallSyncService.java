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
      // A one-off executor for this run; it is shut down once the sync has been queued, so its
      // thread ends after the sync finishes.
      ExecutorService ownExecutor = Executors.newSingleThreadExecutor();
      ownExecutor.execute(
            new MallSyncRunnable(goodsAdapter, courseAdapter, syncResultConsumer)
      );
      ownExecutor.shutdown();
      return;
    }
    executorService.execute(
          new MallSyncRunnable(goodsAdapter, courseAdapter, syncResultConsumer)
    );
  }
}
