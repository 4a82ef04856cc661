/*
 * Queries a paged coupon list with command 303, filtered by an optype value that is put before
 * paging is added.
 */
package app.api.request;

import com.brivivia.sdk.common.entity.CouponInfo;

/**
 * 代金券列表请求
 */
public class CouponListRequest extends PagedListRequest<CouponInfo> {

	public CouponListRequest query(int page, String lastId, int pageSize,
			int optType) {
		putParam("optype", optType);
		return (CouponListRequest) super.request(303, page, lastId, pageSize, CouponInfo.class);
	}

}
