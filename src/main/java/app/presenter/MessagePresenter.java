/*
 * Loads the paged message list and, with each first page, the system-message state. For page 1,
 * fetchPage posts background message 17. That handler queries QuerySysMsgStateTask from the stored
 * system-message time and sends the state to UI message 1 for showSysMsgState, or shows a toast on
 * failure. Every page is fetched from QueryMessageListTask with all message types. Login and
 * logout broadcasts call refresh.
 */
package app.presenter;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;

import app.api.request.QueryMessageListTask;
import app.api.request.QuerySysMsgStateTask;
import app.data.PageResult;
import app.ui.common.ListPresenter;
import app.util.AccountManager;

import com.brivivia.sdk.common.entity.MessageInfo;
import com.brivivia.sdk.common.entity.SysMsgStateInfo;

import java.util.ArrayList;

/**
 * 描述: 消息列表P
 */
public class MessagePresenter
        extends ListPresenter<MessagePresenter.MessageView, MessageInfo> {

    public MessagePresenter(MessageView view) {
        super(view);
    }

    @Override
    public void handleUiMessage(Message msg) {
        super.handleUiMessage(msg);
        if (msg.what == 1) {
            mView.showSysMsgState((SysMsgStateInfo) msg.obj);
        }
    }

    @Override
    public void handleBackgroundMessage(Message msg) {
        super.handleBackgroundMessage(msg);

        if (msg.what == 17) {
            // 查询系统消息是否有最新消息
            long sTime = AccountManager.getInstance().getSysMsgTime();
            QuerySysMsgStateTask task = new QuerySysMsgStateTask().queryStateSince(sTime);
            if (task.isSuccess()) {
                Message message = obtainUiMessage();
                message.what = 1;
                message.obj = task.getSysMsgState();
                sendUiMessage(message);
            } else {
                showToast(task.getMessage());
            }
        }
    }

    @Override
    public PageResult<MessageInfo> fetchPage(int pageIndex, String lastId) {
        // Page 1 marks a fresh load, so the state query is posted once per reload rather than once
        // per page. Because it is posted as a separate message, the list request below proceeds
        // without waiting for it.
        if (pageIndex == 1) {
            sendEmptyBackgroundMessage(17);
        }
        QueryMessageListTask task = new QueryMessageListTask()
                .queryMessagePage(pageIndex, lastId, getPageSize(), QueryMessageListTask.OPT_ALL);
        // Null stands for a null or failed request.
        return (task != null && task.isSuccess()) ? task.getListInfo() : null;
    }

    @Override
    public void setupActions(ArrayList<String> actions) {
        // super runs first so the base class keeps its own actions; the two account actions are
        // appended after them.
        super.setupActions(actions);
        actions.add("com.brivivia.sdk.LOGIN_SUCCESS");
        actions.add("com.brivivia.sdk.LOGOUT_SUCCESS");
    }

    @Override
    public void handleBroadcast(Context context, Intent intent) {
        super.handleBroadcast(context, intent);
        String action = intent.getAction();
        if (TextUtils.equals("com.brivivia.sdk.LOGIN_SUCCESS", action)
                || TextUtils.equals("com.brivivia.sdk.LOGOUT_SUCCESS", action)) {
            // Either account change calls refresh so that the list matches the current login
            // state.
            refresh();
        }
    }

    public interface MessageView extends ListView<MessageInfo> {

        void showSysMsgState(SysMsgStateInfo sysMsgStateInfo);
    }
}
