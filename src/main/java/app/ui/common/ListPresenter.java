/*
 * Runs paged list loading for a ListView. refresh and loadPage post messages to a background
 * handler, which fetches one page through PagedListRequest. That handler posts the result or the
 * failure back as a UI message, which is forwarded to the view. Pages after the first are
 * requested by cursor, using the last id of the previously fetched page held in lastListData.
 * Subclasses choose the command, item class and page size, and may transform each page in
 * convertData.
 */
package app.ui.common;

import app.api.request.PagedListRequest;
import app.data.PageResult;

import android.os.Message;
import android.text.TextUtils;

import com.brivivia.framework.base.BaseWorkerPresenter;

public abstract class ListPresenter<V extends ListPresenter.ListView, M> extends BaseWorkerPresenter<V> {

    public static final int MSG_BACKGROUND_REQ_MORE = 8193; // 自定义后台消息-加载分页
    public static final int MSG_BACKGROUND_REQ_REFRESH = 8194; // 自定义后台消息-刷新

    public static final int MSG_UI_START_REFRESH = 4101; // 开始刷新
    public static final int MSG_UI_REQ_MORE = 4099; // 请求更多
    public static final int MSG_UI_REQ_PAGE_FAILED = 4100; // 页面加载失败
    public static final int MSG_UI_REFRESH = 65537; // 刷新消息
    public static final int MSG_UI_REFRESH_FAILED = 65538; // 刷新失败

    /**
     * Holds the raw result of the most recent fetch, before convertData. Every fetch overwrites
     * it, null included, and it is read only for its last id.
     */
    public PageResult<M> lastListData;

    public ListPresenter() {
        this(null);
    }

    public ListPresenter(V view) {
        super(view);
    }

    @Override
    public void handleUiMessage(Message msg) {
        switch (msg.what) {
            case MSG_UI_START_REFRESH:
                if (mView != null) {
                    mView.onRefreshStart();
                }
                break;
            // 刷新事件
            case MSG_UI_REFRESH:
                if (mView != null) {
                    Object dataTem = msg.obj;
                    if (dataTem instanceof PageResult) {
                        PageResult<M> dataResult = (PageResult<M>) dataTem;
                        // The view gets isAllDataLoaded true when hasNext is 0; for example,
                        // hasNext 1 gives false, so loading more stays possible.
                        mView.onRefreshData(dataResult, dataResult.getHasNext() != 0 ? false : true);
                    }
                }
                break;
            // 刷新失败
            case MSG_UI_REFRESH_FAILED:
                if (mView != null) {
                    mView.onRefreshFailed();
                }
                break;
            // 加载更多事件
            case MSG_UI_REQ_MORE:
                if (mView != null) {
                    Object dataTem = msg.obj;
                    if (dataTem instanceof PageResult) {
                        PageResult<M> dataResult = (PageResult<M>) dataTem;
                        mView.onLoadMoreData(dataResult, dataResult.getHasNext() != 0 ? false : true);
                    }
                }
                break;
            // 页面加载失败
            case MSG_UI_REQ_PAGE_FAILED:
                if (mView != null) {
                    // arg1 carries the index of the page that failed, as set in
                    // handleBackgroundMessage.
                    mView.onPageFailed(msg.arg1);
                }
                break;
        }
    }

    @Override
    public void handleBackgroundMessage(Message msg) {
        switch (msg.what) {
            // 加载分页数据
            case MSG_BACKGROUND_REQ_MORE:
                int pageIndex = msg.arg1;
                // A first-page load also tells the view to show loading; a refresh through
                // MSG_BACKGROUND_REQ_REFRESH does not.
                if (pageIndex == 1) {
                    sendEmptyUiMessage(MSG_UI_START_REFRESH);
                }
                PageResult<M> listInfo = loadData(false, pageIndex);
                if (listInfo != null) {
                    Message newMsg = obtainUiMessage();
                    newMsg.what = MSG_UI_REQ_MORE;
                    // The UI gets the converted page, while lastListData keeps the unconverted one
                    // for the cursor.
                    newMsg.obj = convertData(listInfo);
                    newMsg.sendToTarget();
                } else {
                    Message newMsg = obtainUiMessage();
                    newMsg.what = MSG_UI_REQ_PAGE_FAILED;
                    newMsg.arg1 = pageIndex;
                    sendUiMessage(newMsg);
                }
                break;
            // 刷新数据
            case MSG_BACKGROUND_REQ_REFRESH:
                // Refresh always fetches page 1 with cursor "0", and it reports through the
                // refresh messages rather than the page ones.
                PageResult<M> firstPage = loadData(true, 1);
                if (firstPage != null) {
                    Message newMsg = obtainUiMessage();
                    newMsg.what = MSG_UI_REFRESH;
                    newMsg.obj = convertData(firstPage);
                    newMsg.sendToTarget();
                } else {
                    sendEmptyUiMessage(MSG_UI_REFRESH_FAILED);
                }
                break;
        }
    }

    /**
     * Chooses the cursor: "0" for a refresh or page 1, otherwise the last id of the previous fetch
     * when it has one. For example, page 1 returning last id "57" makes a page-2 load call
     * fetchPage(2, "57"). If that previous fetch was null or had no last id, "0" is sent.
     */
    public final PageResult<M> loadData(boolean isRefresh, int listIndex) {
        String lastMid = "0";
        if (!isRefresh) {
            if (listIndex != 1) {
                if (lastListData != null && !TextUtils.isEmpty(lastListData.getLastId())) {
                    lastMid = lastListData.getLastId();
                }
            }
        }
        lastListData = fetchPage(
                listIndex, lastMid);
        return lastListData;
    }

    public void refresh() {
        // Returns at once; the result arrives later through handleUiMessage.
        sendEmptyBackgroundMessage(ListPresenter.MSG_BACKGROUND_REQ_REFRESH);
    }

    public void loadPage(int pageIndex) {
        Message msg = obtainBackgroundMessage();
        msg.what = MSG_BACKGROUND_REQ_MORE;
        msg.arg1 = pageIndex;
        sendBackgroundMessage(msg);
    }

    public PageResult<M> convertData(PageResult<M> listInfo) {
        return listInfo;
    }

    public int getPageSize() {
        return 10;
    }

    public PageResult<M> fetchPage(int pageIndex, String lastId) {
        // The outcome is read as soon as request returns. An unsuccessful request gives null,
        // which handleBackgroundMessage turns into a failure message.
        PagedListRequest task = new PagedListRequest<M>().request(getListCmd(), pageIndex, lastId, getPageSize(), getItemClass());
        if (task.isSuccess()) {
            return task.getListInfo();
        }
        return null;
    }

    /**
     * Defaults are 0 here and null in getItemClass; subclasses override both to choose what
     * PagedListRequest fetches.
     */
    public int getListCmd() {
        return 0;
    }

    public Class getItemClass() {
        return null;
    }

    public interface ListView<M> {

        void onRefreshStart();

        void onPageFailed(int pageIndex);

        void onLoadMoreData(PageResult<M> data, boolean isAllDataLoaded);

        void onRefreshData(PageResult<M> data, boolean isAllDataLoaded);

        void onRefreshFailed();

        void onItemClicked(int position, M itemInfo);
    }


}
