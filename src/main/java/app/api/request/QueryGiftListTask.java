/*
 * Requests one page of gift entries with cmd 601. It puts the qtype filter into the shared
 * parameters before PagedListRequest sends the page request.
 */
package app.api.request;

import com.brivivia.sdk.common.entity.GiftInfo;

/**
 * 查询礼包列表
 */
public class QueryGiftListTask extends PagedListRequest<GiftInfo> {

    public static int TYPE_ALL = 0;

    public QueryGiftListTask queryGiftPage(int pageIndex, String lastId, int pageSize, int giftType) {
        putParam("qtype", giftType);
        return (QueryGiftListTask) super.request(601, pageIndex, lastId, pageSize, GiftInfo.class);
    }

}
