/*
 * Builds a paged coupon query with command 302. It adds the user name, the RSA-encrypted token and
 * the order amount, then hands paging to PagedListRequest.
 */
package app.api.request;

import com.brivivia.framework.utils.RSAUtil;
import com.brivivia.sdk.common.entity.CouponInfo;

/**
 * 代金券列表请求（指定订单要求的金额）
 */
public class CouponListByMoneyRequest extends PagedListRequest<CouponInfo> {

	/**
	 * 请求
	 *
	 * @param money 订单的乐币价格
	 */
	public CouponListByMoneyRequest query(String userName, String token,
			int money, int page, String lastId, int pageSize) {
		// These params have to be put before super.request, which adds the shared params table to
		// the request list.
		putParam("username", userName);
		putParam("token", RSAUtil.getRSAEncrypt(token));
		putParam("money", money);
		return (CouponListByMoneyRequest) super.request(302, page, lastId, pageSize, CouponInfo.class);
	}

}
