/*
 * Base for fragments that inflate a layout, build their views and run loadData at most once, the
 * first time the view exists and the fragment is marked visible. It also connects each subclass to
 * a RequestManager and a MemberApi client, and it acts as the RequestCallback, with empty hooks
 * that subclasses override. onCreateView calls initViews before viewCreated is set and calls
 * initHelpers before lazyLoad. So initViews can use findView but not requestManager or apiClient.
 * The request, requestWithTag and requestWithFlag methods do nothing while requestManager is still
 * null.
 */
package com.zz2020.ztbclient.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zz2020.ztbclient.utils.api.MemberApi;
import com.zz2020.ztbclient.utils.api.exception.RequestException;
import com.zz2020.ztbclient.utils.api.request.RequestCallback;
import com.zz2020.ztbclient.utils.api.request.RequestManager;

public abstract class BaseAsyncLazyFragment extends Fragment implements RequestCallback {

    private boolean visibleToUser = false;
    private boolean viewCreated = false;
    /**
     * Cleared after the first loadData. Setting it back to true lets the next visible event load
     * again.
     */
    public boolean needsLoad = true;
    protected Context activity;
    private View rootView;
    /**
     * Maps view ids to views found under rootView. It is rebuilt on every onCreateView, so cached
     * views never outlive the layout they came from.
     */
    private SparseArray<View> viewCache;
    public RequestManager requestManager;
    protected MemberApi apiClient;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        rootView = inflater.inflate(getLayoutId(), container, false);
        viewCache = new SparseArray<>();
        initViews();
        viewCreated = true;
        initHelpers();
        // Covers the case where setUserVisibleHint(true) arrived before the view existed: that
        // earlier call returned early in lazyLoad, and this call retries it.
        lazyLoad();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            visibleToUser = true;
            lazyLoad();
        } else {
            visibleToUser = false;
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    //视图已创建且对用户可见时，只加载一次数据
    private void lazyLoad() {
        // All three conditions must hold. For example, visible but not yet created returns here,
        // and onCreateView tries again once the view is built.
        if (!needsLoad || !visibleToUser || !viewCreated) {
            return;
        }
        loadData();
        needsLoad = false;
    }

    /**
     * Returns null before onCreateView. A miss is stored as null, and get returns null for it, so
     * the lookup simply runs again next time. The cast is unchecked, so a wrong view type fails
     * with ClassCastException at the caller's assignment.
     */
    protected <E extends View> E findView(int id) {
        View view;
        if (rootView != null) {
            view = viewCache.get(id);
            if (view == null) {
                view = rootView.findViewById(id);
                viewCache.put(id, view);
            }
        } else {
            return null;
        }
        return (E) view;
    }

    public void initHelpers() {
        activity = getActivity();
        // getActivity is non-null here because onCreateView only runs while the fragment is
        // attached. The manager is obtained with the application context, not the activity.
        requestManager = RequestManager.getInstance(activity.getApplicationContext());
        apiClient = new MemberApi(activity);
    }

    public void request(int requestCode) {
        if (requestManager != null)
            requestManager.request(requestCode, this);
    }

    public void requestWithTag(String tag, int requestCode) {
        if (requestManager != null)
            requestManager.requestWithTag(tag, requestCode, this);
    }

    public void requestWithFlag(int requestCode, boolean checkNetwork) {
        if (requestManager != null)
            requestManager.requestWithFlag(requestCode, checkNetwork, this);
    }

    public void cancelRequests() {
        if (requestManager != null) {
            requestManager.cancelAll();
        }
    }

    /**
     * These defaults do nothing, and fetchData returns null. Subclasses override the ones their
     * request codes need.
     */
    @Override
    public void onError(int requestCode, int statusCode, Object key) {
    }

    @Override
    public Object fetchData(int requestCode, String type) throws RequestException {
        return null;
    }

    @Override
    public void onResult(int requestCode, final Object object) {
    }

    protected abstract int getLayoutId();

    protected abstract void initViews();

    protected abstract void loadData();

}
