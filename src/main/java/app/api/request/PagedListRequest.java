/*
 * Base for paged list queries. Subclasses put extra fields with putParam, then call request with a
 * command, paging values and an item class. That single params table is added to requestList and
 * sent. A reply with the same command is parsed into a PageResult of that class, while other
 * replies go to onOtherResponse. An error for this command stores its message and clears success.
 */
package app.api.request;

import android.text.TextUtils;

import app.api.ApiHost;
import app.data.PageResult;
import app.ui.common.ApiRequest;
import app.ui.common.ApiRequester;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * 常用的带分页列表的数据请求
 */
public class PagedListRequest<M> extends ApiRequester {

    /**
     * Kept so that handleSuccess and handleError can tell this query's replies apart from the
     * others in the batch.
     */
    public int cmd;
    public Class classType;
	public PageResult<M> listInfo;
	/**
	 * Both tables live as long as the object, so a second call to request adds the same params
	 * table to the list again.
	 */
	public ArrayList<Hashtable<String, Object>> requestList = null;
	public Hashtable<String, Object> params;

    public PagedListRequest() {
        requestList = new ArrayList<Hashtable<String, Object>>();
        params = new Hashtable<String, Object>();
    }

    public PagedListRequest request(int cmd, int page, String lastId, int pageSize, Class clz) {
        this.cmd = cmd;
        this.classType = clz;
        params.put("cmd", cmd);
		params.put("page", page);                    // 页码
        params.put("lastid", lastId);
		params.put("pagesize", pageSize);
        requestList.add(params);
        request(new PagedListRequestConfig(), requestList);
        return this;
    }

    public void putParam(String key, Object object) {

        params.put(key, object);
    }

    @Override
    public boolean handleSuccess(int cmd, String dataStr, String message) {
        if (cmd == this.cmd && !TextUtils.isEmpty(dataStr)) {
            setListInfo(PageResult.parse(dataStr, classType));
            setSuccess(true);
        } else {
            onOtherResponse(cmd, dataStr, message);
        }
        return true;
    }

    public void onOtherResponse(int cmd, String dataStr, String message) {

    }

    @Override
    public boolean handleError(int cmd, int errorCode, String errorMsg) {
        if (cmd == this.cmd) {
            setMessage(errorMsg);
            setSuccess(false);
            return false;
        }
        return true;
    }

    public PageResult<M> getListInfo() {
		return listInfo;
	}

	public void setListInfo(PageResult<M> listInfo) {
		this.listInfo = listInfo;
	}

    public static class PagedListRequestConfig extends ApiRequest {

        @Override
        public String getBaseUrl() {
            return ApiHost.getBaseUrl();    // API 地址
        }
    }

}
