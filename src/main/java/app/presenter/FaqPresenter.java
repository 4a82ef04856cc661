/*
 * Supplies pages of hot FAQ entries to ListPresenter by querying FaqListRequest with the page
 * index, the last id and the page size.
 */
package app.presenter;

import app.api.request.FaqListRequest;
import app.data.PageResult;
import app.ui.common.ListPresenter;

import com.brivivia.sdk.common.entity.FaqInfo;

/**
 * 描述：热门问题 P
 */
public class FaqPresenter extends ListPresenter<FaqPresenter.FaqView, FaqInfo> {

    public FaqPresenter(FaqView view) {
        super(view);
    }

    @Override
    public PageResult<FaqInfo> fetchPage(int pageIndex, String lastId) {
        FaqListRequest task = new FaqListRequest().query(pageIndex, lastId, getPageSize(), FaqListRequest.FAQ_TYPE_HOT);
        // Null stands for a null or failed request; a successful one yields its page result.
        return (task != null && task.isSuccess()) ? task.getListInfo() : null;
    }

    public interface FaqView extends ListPresenter.ListView<FaqInfo> {
    }
}
