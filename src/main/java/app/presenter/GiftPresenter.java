/*
 * Presents the gift list through ListPresenter paging and loads the details of a single gift on
 * request. requestGiftDetail queues background message 17 with the id; the background handler
 * queries it and passes the result as UI message 1 to onGiftDetailLoaded.
 */
package app.presenter;

import android.os.Message;

import app.api.request.GiftDetailRequest;
import app.api.request.QueryGiftListTask;
import app.data.PageResult;
import app.ui.common.ListPresenter;

import com.brivivia.sdk.common.entity.GiftInfo;

public class GiftPresenter extends ListPresenter<GiftPresenter.GiftView, GiftInfo> {

    public GiftPresenter(GiftView view) {
        super(view);
    }

    //请求礼包详情
    public void requestGiftDetail(String giftInfoId){
        Message message = obtainBackgroundMessage();
        message.what = 17;
        message.obj = giftInfoId;
        sendBackgroundMessage(message);
    }

    @Override
    public void handleUiMessage(Message msg) {
        // The parent handles its own list messages first; this class adds only code 1.
        super.handleUiMessage(msg);
        if (msg.what == 1){
            mView.onGiftDetailLoaded((GiftInfo) msg.obj);
        }

    }

    @Override
    public void handleBackgroundMessage(Message msg) {
        super.handleBackgroundMessage(msg);
        if (msg.what == 17){
            GiftDetailRequest task = new GiftDetailRequest().queryGiftDetail((String) msg.obj);
            if (task.isSuccess()){
                Message message = obtainUiMessage();
                message.what = 1;
                message.obj = task.getGiftInfo();
                sendUiMessage(message);
            }else {
                // A failed detail query only shows a toast; the view gets no callback.
                showToast(task.getMessage());
            }
        }
    }

    @Override
    public PageResult<GiftInfo> fetchPage(int pageIndex, String lastId) {
        QueryGiftListTask task = new QueryGiftListTask().queryGiftPage(pageIndex, lastId,
                getPageSize(), QueryGiftListTask.TYPE_ALL);
         return task.isSuccess()? task.getListInfo():null;
    }

    public interface GiftView extends ListView<GiftInfo> {

        void onGiftDetailLoaded(GiftInfo giftInfo);
    }
}
