/*
 * Lists coupons usable for a given money amount, page by page. fetchPage sends the session's user
 * name and token, the stored amount and the paging values, and it returns the page's list info.
 */
package app.presenter;

import com.brivivia.sdk.common.entity.CouponInfo;

import app.api.request.CouponListByMoneyRequest;
import app.data.PageResult;
import app.ui.common.ListPresenter;
import app.user.UserSession;

/**
 * 优惠券
 */
public class CouponPresenter extends ListPresenter<CouponPresenter.CouponView, CouponInfo> {

    /**
     * Set once in the constructor and sent with every page request.
     */
    public int money;

    public CouponPresenter(CouponView view, int money) {
        super(view);
        this.money = money;
    }

    @Override
    public PageResult<CouponInfo> fetchPage(int pageIndex, String lastId) {
        CouponListByMoneyRequest task = new CouponListByMoneyRequest().query(UserSession.getUserName(),
                UserSession.getUserToken(), money, pageIndex, lastId, getPageSize());

        // Returns null when the request does not succeed, instead of returning an empty page.
        if (task != null && task.isSuccess()) {
            return task.getListInfo();
        }
        return null;
    }

    @Override
    public Class getItemClass() {
        return CouponInfo.class;
    }

    public interface CouponView extends ListView<CouponInfo> {

    }
}
