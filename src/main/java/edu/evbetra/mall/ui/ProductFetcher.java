/*
 * Loads the product list for the adapter's product type and puts at most maxCount products into
 * that adapter. The adapter must be set through the fluent setter before fectch is called, because
 * fectch reads its product type first. A failed load replaces the adapter's contents with an empty
 * list.
 */
package edu.evbetra.mall.ui;

import edu.evbetra.base.CommonSubscriber;
import edu.evbetra.mall.api.input.ListInput;
import edu.evbetra.mall.api.input.ListInputBuilder;
import edu.evbetra.mall.api.output.ListOutput;
import edu.evbetra.mall.api.output.Product;
import edu.evbetra.mall.context.MallContext;
import edu.evbetra.mall.ui.adapter.ProductAdapter;

import io.reactivex.Observable;

import java.util.Collections;
import java.util.List;

class ProductFetcher {

  private ProductAdapter mProductAdapter;
  /**
   * Integer.MAX_VALUE works as "no limit".
   */
  private int maxCount = Integer.MAX_VALUE;

  void fectch() {
    final ListInput listInput =
        new ListInputBuilder().setProducttype(mProductAdapter.getMProductType())
            .build();
    final CommonSubscriber<ListOutput> commonSubscriber = new CommonSubscriber.Builder<ListOutput>()
        .setOnNextListener(listOutout -> {
          // Trims the products of one response: with maxCount 4 and 10 products, the first 4 are
          // kept. blockingGet returns at once because fromIterable emits synchronously.
          final List<Product> products = Observable.fromIterable(listOutout.getProducts())
              .take(maxCount)
              .toList()
              .blockingGet();
          mProductAdapter.update(products);
        })
        .setOnPostErrorListener(throwable -> mProductAdapter.update(Collections.<Product>emptyList()))
        .build();
    // This second take limits how many list responses are handled, not products. maxCount 0
    // handles none, so the adapter is never updated, and a negative maxCount makes RxJava's take
    // throw IllegalArgumentException.
    MallContext.get()
        .getMDataSource()
        .list(listInput)
        .take(maxCount)
        .subscribe(commonSubscriber);
  }

  public ProductAdapter getMProductAdapter() {
    return mProductAdapter;
  }

  public int getMaxCount() {
    return maxCount;
  }

  /**
   * Returns this so the calls can be chained with setMaxCount.
   */
  public ProductFetcher setMProductAdapter(ProductAdapter mProductAdapter) {
    this.mProductAdapter = mProductAdapter;
    return this;
  }

  public ProductFetcher setMaxCount(int maxCount) {
    this.maxCount = maxCount;
    return this;
  }
}
