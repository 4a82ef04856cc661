/*
 * Queries a paged FAQ list with command 806, and optType is sent as optype, for example
 * FAQ_TYPE_NORMAL (0) or FAQ_TYPE_HOT (1).
 */
package app.api.request;

import com.brivivia.sdk.common.entity.FaqInfo;

/**
 * 常见问题列表请求
 */
public class FaqListRequest extends PagedListRequest<FaqInfo> {

	public static int FAQ_TYPE_NORMAL = 0;
	public static int FAQ_TYPE_HOT = 1;

	public FaqListRequest query(int page, String lastId, int pageSize,
			int optType) {
		putParam("optype", optType);
		return (FaqListRequest) super.request(806, page, lastId, pageSize, FaqInfo.class);
	}

}
