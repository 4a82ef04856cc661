/*
 * Supplies pages of FAQ entries to the inherited list logic. Each fetchPage call runs a
 * FaqListRequest of type FAQ_TYPE_NORMAL and returns its list info, or null on failure.
 */
package app.presenter;

import com.brivivia.sdk.common.entity.FaqInfo;

import app.api.request.FaqListRequest;
import app.data.PageResult;
import app.ui.common.ListPresenter;

/**
 * 常见问题
 */
public class PagedFaqPresenter extends ListPresenter<PagedFaqPresenter.FaqView, FaqInfo> {

    public PagedFaqPresenter(FaqView view) {
        super(view);
    }

    @Override
    public PageResult<FaqInfo> fetchPage(int pageIndex, String lastId) {
        // pageIndex, lastId and the page size from ListPresenter pass straight through.
        FaqListRequest task = new FaqListRequest()
                .query(pageIndex, lastId, getPageSize(), FaqListRequest.FAQ_TYPE_NORMAL);
        if (task != null && task.isSuccess()) {
            return task.getListInfo();
        }
        return null;
    }

    public interface FaqView extends ListView<FaqInfo> {

    }

}
