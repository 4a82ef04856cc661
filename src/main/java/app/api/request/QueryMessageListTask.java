/*
 * Requests one page of messages with cmd 501. It puts the optype filter into the parameters before
 * PagedListRequest sends it, and casts the result back so the fluent call keeps this type.
 */
package app.api.request;

import com.brivivia.sdk.common.entity.MessageInfo;

/**
 * 查询消息列表
 */
public class QueryMessageListTask extends PagedListRequest<MessageInfo> {

    public static int OPT_ALL = 0;
    public static int OPT_UNREAD = 1;

    public QueryMessageListTask queryMessagePage(int pageIndex, String lastId, int pageSize, int opType) {
        putParam("optype", opType);
        return (QueryMessageListTask) super.request(501, pageIndex, lastId, pageSize, MessageInfo.class);
    }

}
