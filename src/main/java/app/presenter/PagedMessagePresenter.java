/*
 * Supplies pages of messages to the inherited list logic. fetchPage runs QueryMessageListTask with
 * the current paging values and returns its list info, or null when the task did not succeed.
 */
package app.presenter;

import com.brivivia.sdk.common.entity.MessageInfo;

import app.api.request.QueryMessageListTask;
import app.data.PageResult;
import app.ui.common.ListPresenter;

/**
 * 消息中心
 */
public class PagedMessagePresenter extends ListPresenter<PagedMessagePresenter.MessageView, MessageInfo> {

    public PagedMessagePresenter(MessageView view) {
        super(view);
    }

    @Override
    public PageResult<MessageInfo> fetchPage(int pageIndex, String lastId) {
        // Always passes OPT_UNREAD, so optype 1 is sent and OPT_ALL is never used here.
        QueryMessageListTask task = new QueryMessageListTask()
                .queryMessagePage(pageIndex, lastId, getPageSize(), QueryMessageListTask.OPT_UNREAD);
        if (task != null && task.isSuccess()) {
            return task.getListInfo();
        }
        return null;
    }

    public interface MessageView extends ListView<MessageInfo> {

    }

}
