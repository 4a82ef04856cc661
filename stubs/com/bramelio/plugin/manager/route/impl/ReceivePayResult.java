// Stand-in for the Bramelio payment plug-in SDK (vendor library, not available): the receiver of a transaction result.
package com.bramelio.plugin.manager.route.impl;

import com.bramelio.plugin.manager.route.dto.ResponseParams;

public interface ReceivePayResult {
    void onBramelioTransResult(ResponseParams resp);
}
