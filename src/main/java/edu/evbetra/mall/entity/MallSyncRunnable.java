/*
 * Waits on a worker thread until both product adapters report their data, then hands the combined
 * result to a consumer on the main thread. The constructor installs a listener on each adapter
 * that stores its list in a shared SyncResult and counts down the latch. run blocks on that latch,
 * so it must run off the main thread.
 */
package edu.evbetra.mall.entity;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import edu.evbetra.callback.ValueConsumer;
import edu.evbetra.mall.ui.adapter.ProductAdapter;

import java.util.List;
import java.util.concurrent.CountDownLatch;

public class MallSyncRunnable implements Runnable {
   /**
    * Listeners write here before counting down, so the values they set are visible once await
    * returns in run.
    */
   private final SyncResult syncResult=new SyncResult();

   // released once both the goods and the course adapters have reported their data
   private final CountDownLatch countDownLatch=new CountDownLatch(2);

   private final ProductAdapter goodsAdapter;

   private final ProductAdapter courseAdapter;

   private final ValueConsumer<SyncResult> syncResultConsumer;

   public MallSyncRunnable(ProductAdapter goodsAdapter,ProductAdapter courseAdapter,ValueConsumer<SyncResult> syncResultConsumer)
   {
       this.goodsAdapter=goodsAdapter;
       this.courseAdapter=courseAdapter;
       this.syncResultConsumer=syncResultConsumer;
       this.goodsAdapter.setMUpdateListener(new ProductAdapter.UpdateListener() {
           @Override
           public void complete(List<?> data) {
               Log.i(TAG, "MallSyncRunnable: goodsAdapter");
               syncResult.setGoods(data);
               countDownLatch.countDown();
           }
       });
       this.courseAdapter.setMUpdateListener(new ProductAdapter.UpdateListener() {
           @Override
           public void complete(List<?> data) {
               Log.i(TAG, "MallSyncRunnable: courseAdapter");
               syncResult.setCourses(data);
               countDownLatch.countDown();
           }
       });
   }

    @Override
    public void run() {
        try {
            Log.i(TAG, "run:  countDownLatch.await() start");
            // If interrupted, the exception is only printed and the possibly incomplete result is
            // still delivered below.
            countDownLatch.await();
            Log.i(TAG, "run:  countDownLatch.await() end;");
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (syncResultConsumer!=null) {
            // Posting to the main looper lets the consumer update UI. With a null consumer, the
            // thread just exits.
            new Handler(Looper.getMainLooper()).post(()->syncResultConsumer.accept(syncResult));
        }
        Log.i(TAG, "run: exit");
    }

    private static final String TAG = "====_MallSyncRunnable";
}
