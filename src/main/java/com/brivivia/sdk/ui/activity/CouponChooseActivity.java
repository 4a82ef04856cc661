/*
 * Shows a dialog-sized list of coupons for a payment amount and returns the one the user picks.
 * The presenter gets the "money" extra and the adapter marks the coupon whose id came in as
 * "couponid". Picking a coupon sets RESULT_OK with the coupon under "couponinfo" and closes. The
 * close button finishes without setting a result, so the caller gets Android's default canceled
 * result.
 */
package com.brivivia.sdk.ui.activity;

import app.config.SdkContext;
import app.list.adapter.CouponAdapter;
import app.presenter.CouponPresenter;
import app.util.DeviceInfo;
import app.util.ResIds;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.brivivia.framework.base.BaseRecyclerAdapter;
import com.brivivia.sdk.common.base.BaseListActivity;
import com.brivivia.sdk.common.entity.CouponInfo;

public class CouponChooseActivity extends BaseListActivity<CouponPresenter, CouponInfo>
		implements CouponPresenter.CouponView, View.OnClickListener, CouponAdapter.OnCouponSelectListener {

  public ImageView closeButton;

  @Override
  public CouponPresenter initPresenter() {
    // A missing "money" extra gives 0.
    int money = getIntent().getIntExtra("money", 0);
    return new CouponPresenter(this, money);
  }

  @Override
  public BaseRecyclerAdapter createAdapter() {
    CouponAdapter adapter = new CouponAdapter();
    adapter.setListener(this);
    String couponid = getIntent().getStringExtra("couponid");
    adapter.setChosenCouponId(couponid);
    return adapter;
  }

  @Override
  public int getLayoutResId() {
    return ResIds.LayoutRes.activity_coupon_choose;
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    initCloseButton();
    initWindowSize();
  }

  public final void initCloseButton() {
    closeButton = findViewById(ResIds.IdRes.iv_close);
    closeButton.setOnClickListener(this);
  }

  /**
   * Sizes the window from the orientation reported by SdkContext. In portrait the width is 80% of
   * the shorter side and the height 1.5 times that; on 1080×1920 this gives 864×1296. Otherwise
   * the width is half the longer side and the height 80% of the shorter; on 1920×1080 this gives
   * 960×864. Using min and max keeps the result independent of which screen side comes first in
   * the array.
   */
  public final void initWindowSize() {
    // Outside taps do not close this screen; only the close button or a selection does.
    setFinishOnTouchOutside(false);
    final Window window = getWindow();
    window.setGravity(Gravity.CENTER_VERTICAL);
    final WindowManager.LayoutParams lp = window.getAttributes();
    final int[] screenSize = DeviceInfo.getScreenSize();
    int layoutWidth;
    int layoutHeight;
    int orientation = SdkContext.getOrientation();
    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
      layoutWidth = (int) (Math.min(screenSize[0], screenSize[1]) * 0.8);
      layoutHeight = (int) (layoutWidth * 1.5);
    } else {
      layoutWidth = (int) (Math.max(screenSize[0], screenSize[1]) * 0.5);
      layoutHeight = (int) (Math.min(screenSize[0], screenSize[1]) * 0.8);
    }
    lp.width = layoutWidth;
    lp.height = layoutHeight;
    window.setAttributes(lp);
  }

  @Override
  public boolean isPullRefreshEnabled() {
    return false;
  }

  /**
   * A row tap runs the base list handling and then selects the coupon at once, so a single tap
   * ends the screen.
   */
  @Override
  public void onItemClicked(int position, CouponInfo couponInfo) {
    super.onItemClicked(position, couponInfo);
    onCouponSelected(couponInfo);
  }

  @Override
  public void onClick(View view) {
    if (view == closeButton) {
      finish();
    }
  }

  @Override
  public void onCouponSelected(CouponInfo couponInfo) {
    Intent data = new Intent();
    data.putExtra("couponinfo", couponInfo);
    setResult(RESULT_OK, data);
    finish();
  }
}
