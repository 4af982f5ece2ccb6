/*
 * Drives pull-to-refresh and load-more for an IRecyclerView. Its listeners take pages from a
 * RefreshIterator, subscribe to them and merge each response into the adapter. refreshMode is one
 * busy flag shared by both listeners (0 idle, 1 refreshing, 2 loading more). The listeners set it
 * before a request, and resetStatus clears it on success or failure, so a trigger that arrives
 * while busy is ignored. After each response the helper marks the iterator finished when no more
 * pages exist and hands the last item's id back to it for id-based paging.
 */
package edu.evbetra.recyclerview;

import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

import edu.evbetra.base.CommonSubscriber;
import edu.evbetra.callback.ValueConsumer;
import edu.evbetra.library.model.RefreshMode;
import edu.evbetra.library.view.recyclerview.IRecyclerView;
import edu.evbetra.library.view.recyclerview.LoadMoreFooterView;
import edu.evbetra.library.view.recyclerview.OnLoadMoreListener;
import edu.evbetra.library.view.recyclerview.OnRefreshListener;
import edu.evbetra.library.view.recyclerview.WrappedAdapterProvider;
import edu.evbetra.student.module.main.entity.BaseResponse;
import edu.evbetra.student.module.main.ui.adapter.BaseRecyclerAdapter;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 封装RecycleView的刷新
 *
 * @param <T> response 的类型
 */
public class RefreshHelper<T extends BaseResponse & Listable> {

    private static final String TAG = "====_RefreshHelper";
    private final IRecyclerView mRecyclerView;
    private final BaseRecyclerAdapter mAdapter;
    private final RefreshIterator<T> mRefreshIterator;
    private final LoadMoreFooterView mLoadMoreFooterView;
    private final OnLoadMoreListener mOnLoadMoreListener;
    private final OnRefreshListener mOnRefreshListener;

    /**
     * Also passed to refrsh as the request type, so it must still hold the mode when the response
     * arrives.
     */
    private int refreshMode = 0;

    /**
     * Annotated id field found on the first list item inspected; it is cached and reused for every
     * later item.
     */
    private Field lastIdFiled;
    /**
     * Turned off for good once list items prove to have no IdProvider field, so the reflective
     * lookup is not repeated.
     */
    private boolean supportIdProvider = true;
    private ValueConsumer<T> onRefresh;
    private ValueConsumer<T> onLoadMore;
    private ValueConsumer<T> mSuccessConsumer;
    private ValueConsumer<Throwable> mThrowableConsumer;

    public RefreshHelper(RecyclerView recyclerView, RefreshIterator<T> iterator) {
        // Takes the adapter from inside the RecyclerView's adapter, which must be a
        // WrappedAdapterProvider wrapping a BaseRecyclerAdapter; otherwise a ClassCastException is
        // thrown.
        this(recyclerView, ((BaseRecyclerAdapter) ((WrappedAdapterProvider) recyclerView.getAdapter()).getWrappedAdapter()), iterator);
    }


    public RefreshHelper(RecyclerView recyclerView, BaseRecyclerAdapter adapter, RefreshIterator<T> iterator) {

        // Only an IRecyclerView offers the header, footer and listener hooks used below.
        if (!IRecyclerView.class.isAssignableFrom(recyclerView.getClass())) {
            throw new RuntimeException(" recyclerView  is not a IRecyclerView");
        }
        mRecyclerView = IRecyclerView.class.cast(recyclerView);


        mAdapter = adapter;
        mRefreshIterator = iterator;


        // The footer must be a LoadMoreFooterView, because its status is set throughout.
        mLoadMoreFooterView = (LoadMoreFooterView) mRecyclerView.getLoadMoreFooterView();

        refreshMode = 0;

        mOnLoadMoreListener = () -> {
            Log.i(TAG, "RefreshHelper: mOnLoadMoreListener");
            // Ignored while a refresh or another load-more is running.
            if (refreshMode != 0) {
                Log.e(TAG, "OnLoadMoreListener refreshMode=" + refreshMode);
                return;
            }
            // Once the iterator is finished, the footer shows the end marker and no request is
            // made.
            if (mRefreshIterator.hasNext()) {
                refreshMode = 2;
                mLoadMoreFooterView.setStatus(LoadMoreFooterView.Status.LOADING);
                mRecyclerView.setRefreshing(false);
                mRefreshIterator.next()
                        .subscribe(CommonSubscriber.<T>create(response -> onResponse(response, this.onLoadMore), throwable -> {
                            if (mThrowableConsumer != null) {
                                mThrowableConsumer.accept(throwable);
                            }
                            resetStatus();
                        }));
            } else {
                mLoadMoreFooterView.setStatus(LoadMoreFooterView.Status.THE_END);
                Log.i(TAG, "RefreshHelper: no more data");
            }
        };

        mRecyclerView.setOnLoadMoreListener(mOnLoadMoreListener);

        mOnRefreshListener = () -> {
            Log.i(TAG, "RefreshHelper: mOnRefreshListener ");

            if (refreshMode != 0) {
                Log.e(TAG, "mOnRefreshListener refreshMode=" + refreshMode);

                return;
            }
            // The mode is set before refreshQuiet, so refrsh replaces the list and stops the
            // header spinner.
            refreshMode = 1;
            mLoadMoreFooterView.setStatus(LoadMoreFooterView.Status.GONE);
            // The spinner is shown only when a refresh header exists.
            if (mRecyclerView.getRefreshHeaderView() != null) {
                mRecyclerView.setRefreshing(true);
            }
            refreshQuiet();
        };
        mRecyclerView.setOnRefreshListener(mOnRefreshListener);
    }

    /**
     * 读取字段值并转为Long
     */
    private Long getFromFiled(Object object, Field field) throws IllegalAccessException {
        // Goes through toString, so both long fields and numeric String fields work; for example,
        // a String "105" gives 105.
        return Long.valueOf(field.get(object).toString());
    }

    @Nullable
    private Field getLastIdFiled(Object response) {
        Class<?> responseCls = response.getClass();
        Field resultField = null;
        // Searches from the response's class up through its superclasses, stopping before Object
        // or at the first class that declares an IdProvider field. setAccessible lets private
        // fields be read later. Returns null when no such field is found.
        while (!Object.class.equals(responseCls) && resultField == null) {
            for (Field field : responseCls.getDeclaredFields()) {
                field.setAccessible(true);
                IdProvider annotation = field.getAnnotation(IdProvider.class);
                if (annotation != null) {
                    resultField = field;
                    break;
                }
            }
            responseCls = responseCls.getSuperclass();
        }

        return resultField;
    }

    private long getLastIdFromList(List result) throws IllegalAccessException {
        Log.i(TAG, "getLastIdFromList: ");

        // Only the last item matters, since the next page starts after it; callers check that the
        // list is not empty.
        Object lastT = result.get(result.size() - 1);

        if (lastIdFiled == null) {
            lastIdFiled = getLastIdFiled(lastT);
        }
        // -1 signals that no annotated field exists.
        return lastIdFiled != null ? getFromFiled(lastT, lastIdFiled) : -1;
    }

    private void handleLastIdSupport(T response, List result) {

        // Id paging needs both a LastIdSupport iterator and a source for the id.
        if (supportIdProvider && this.mRefreshIterator instanceof LastIdSupport) {
            long lastId;
            // A response that reports its own last id takes precedence over reading the list.
            if (response instanceof LastIdProvider) {
                lastId = ((LastIdProvider) response).getLastId();
                Log.i(TAG, "handleLastIdSupport() LastIdProvider= " + lastId);

                ((LastIdSupport) this.mRefreshIterator).setLastId(lastId);

            } else if (!isEmpty(result)) {
                try {
                    long lastIdFromList = getLastIdFromList(result);
                    Log.i(TAG, "handleLastIdSupport() lastIdFromList= " + lastIdFromList);
                    // With no annotated field, id lookup is switched off for all later responses.
                    if (lastIdFromList != -1) {
                        ((LastIdSupport) this.mRefreshIterator).setLastId(lastIdFromList);
                    } else {
                        Log.i(TAG, "handleLastIdSupport: set  supportIdProvider false ");
                        supportIdProvider = false;
                    }
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    private static boolean isEmpty(Collection collection) {
        return collection == null || collection.size() == 0;
    }

    private void onResponse(T response, ValueConsumer<T> success) {
        List result = response.getList();
        // Must run before resetStatus, because refrsh reads refreshMode to decide between
        // replacing and appending.
        refrsh(mRecyclerView, mAdapter, result, mLoadMoreFooterView, refreshMode);

        // resetStatus hides the footer, so the end marker that refrsh sets on an empty load-more
        // remains only if the hashMore() check below sets it again.
        resetStatus();

        if (!response.hashMore()) {
            // This makes hasNext false, so later load-more triggers show the end marker without a
            // request until a refresh resets the iterator.
            mRefreshIterator.setFinished(true);
            mLoadMoreFooterView.setStatus(LoadMoreFooterView.Status.THE_END);
        }

        // The per-request consumer runs first, then the last id is stored, then the general
        // success consumer runs, so the general consumer sees the iterator already updated.
        if (success != null) {
            success.accept(response);
        }

        if (supportIdProvider) {
            handleLastIdSupport(response, result);
        }

        if (mSuccessConsumer != null) {
            mSuccessConsumer.accept(response);
        }

    }


    /**
     * Example: with 20 items shown, a load-more returning 10 items gives 30, while a refresh (1)
     * or a direct refreshQuiet (0) replaces them with the 10. The adapter receives a new list, not
     * the one getDatas returned.
     */
    private static <T> List<T> refrsh(IRecyclerView recyclerView, BaseRecyclerAdapter adapter, List<T> result, LoadMoreFooterView footerView, @RefreshMode int requestType) {
        List<T> temp = adapter.getDatas();
        List<T> newList = new ArrayList<>();
        boolean isResultEmpty = isEmpty(result);
        if (requestType == 2) {
            newList.addAll(temp);
        }
        if (!isResultEmpty) {
            newList.addAll(result);
        }
        if (requestType == 2) {
            if (isResultEmpty) {
                footerView.setStatus(LoadMoreFooterView.Status.THE_END);
            } else {
                footerView.setStatus(LoadMoreFooterView.Status.GONE);
            }
        }
        if (requestType == 1) {
            recyclerView.setRefreshing(false);
        }
        adapter.update(newList);
        return newList;
    }


    /**
     * Returns to idle so the next refresh or load-more is accepted; it also stops the spinner and
     * hides the footer.
     */
    private void resetStatus() {
        mRecyclerView.setRefreshing(false);
        mLoadMoreFooterView.setStatus(LoadMoreFooterView.Status.GONE);
        refreshMode = 0;
    }


    /**
     * 加载更多 模拟下拉到底部触发
     */
    public void loadMore() {
        // Takes the same path as scrolling to the bottom, including the busy check.
        mOnLoadMoreListener.onLoadMore();
    }

    public void refresh() {
        mOnRefreshListener.onRefresh();
    }

    /**
     * Called directly, it skips the busy check and the spinner and leaves refreshMode as it is;
     * when idle, refrsh then replaces the list without touching the footer.
     */
    public void refreshQuiet() {
        mRefreshIterator
                .reset()
                .subscribe(CommonSubscriber.<T>create(
                        response -> onResponse(response,
                                this.onRefresh)
                        , throwable -> {
                            if (mThrowableConsumer != null) {
                                mThrowableConsumer.accept(throwable);
                            }
                            resetStatus();
                        }));
    }

    /**
     * Runs after every successful response, from a refresh or a load-more; returns this for
     * chaining.
     */
    public RefreshHelper setSuccessConsumer(ValueConsumer<T> successConsumer) {
        this.mSuccessConsumer = successConsumer;
        return this;
    }

    /**
     * Runs on every failed request, before the state is reset.
     */
    public RefreshHelper setThrowableConsumer(ValueConsumer<Throwable> throwableConsumer) {
        this.mThrowableConsumer = throwableConsumer;
        return this;
    }
}
