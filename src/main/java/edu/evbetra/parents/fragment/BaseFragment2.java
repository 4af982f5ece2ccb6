/*
 * Provides a lifecycle skeleton for fragments. onCreate reads arguments through initArgs and then
 * calls onPrepare. onCreateView inflates getLayoutId() and runs initListeners and then initViews,
 * and onStart calls loadData. Because setRetainInstance(true) is set, fields built in initArgs
 * outlive view recreation, while rootView and the loading dialog are dropped in onDestroyView. A
 * single LoadingDialog per view is created lazily by showLoading and dismissed by hideLoading.
 */
package edu.evbetra.parents.fragment;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import edu.evbetra.R;
import edu.evbetra.library.view.LoadingDialog;

/**
 * Base for fragments that inflate one layout, keep that view until the view is destroyed, and
 * load data on start.
 */
public abstract class BaseFragment2 extends com.trello.rxlifecycle.components.support.RxFragment {

  protected View rootView;
  private LoadingDialog loadingDialog;
  protected boolean dataLoaded; // loadData() 已经执行过

  @Nullable
  @Override
  public View onCreateView(
      LayoutInflater inflater,
      ViewGroup container,
      @Nullable Bundle savedInstanceState) {

    // The view is inflated once per view lifecycle and released in onDestroyView, so initListeners
    // and initViews run once for each new view.
    if (rootView == null) {
      rootView = inflater.inflate(getLayoutId(), container, false);
      initListeners();
      initViews();
    }
    return rootView;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    if (savedInstanceState != null) {
      restoreState(savedInstanceState);
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // A retained instance keeps subclass fields across configuration changes, so onCreate, and
    // with it initArgs, is not repeated when the activity is recreated.
    setRetainInstance(true);
    initArgs(getArguments());
    onPrepare(savedInstanceState);
  }

  protected void onPrepare(Bundle savedInstanceState) {

  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    saveState(outState);
  }

  public void saveState(Bundle outState) {

  }

  public void restoreState(Bundle savedInstanceState) {

  }

  @Override
  public void onStart() {
    super.onStart();
    // With the default shouldReload returning true, loadData runs on every start. A subclass
    // returning false gets a single load, since dataLoaded is never reset here.
    if (!dataLoaded || shouldReload()) {
      loadData();
      dataLoaded = true;
    }
  }

  protected boolean shouldReload() {
    return true;
  }

  protected abstract void loadData();

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // The dialog is dismissed before its reference is cleared, so a showing dialog is not left on
    // the window of a destroyed view; the next showLoading builds a new one.
    hideLoading();
    loadingDialog = null;
    rootView = null;
  }

  protected abstract void initArgs(Bundle arguments);

  protected abstract void initListeners();

  public abstract void initViews();

  @LayoutRes
  public abstract int getLayoutId();

  public synchronized void showDialog() {
    showLoading(false);
  }

  public synchronized void showLoading(boolean cancelable) {
    if (loadingDialog == null) {
      LoadingDialog pd = new LoadingDialog(getActivity(), R.style.loadingdialogstyle, R.drawable.loading_dialjog_anim);
      // The back key can always cancel the dialog; the cancelable argument only controls whether a
      // touch outside dismisses it.
      pd.setCancelable(true);
      loadingDialog = pd;
    }
    loadingDialog.setCanceledOnTouchOutside(cancelable);
    // Showing is skipped when the dialog is already visible or the fragment is detached, so
    // repeated calls do not stack dialogs.
    if (!loadingDialog.isShowing() && !isDetached()) {
      try {
        loadingDialog.show();
      } catch (WindowManager.BadTokenException e) {
        // 窗口已失效，忽略
      }

    }
  }

  public void hideLoading() {
    if (loadingDialog != null && loadingDialog.isShowing()) {
      loadingDialog.dismiss();
    }
  }

}
