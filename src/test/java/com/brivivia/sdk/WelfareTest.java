/*
 * Exercises the welfare screens against the test server: my gifts, the coupon centre with transfer
 * and share claims, the rebate list with its form, history and detail, the get-rebate tip, and the
 * tab widgets the screens use. Tests seed server data first, call startGame to init and put a game
 * activity in front, log in, open a screen through JumpHelper, and poll with await until rows
 * show. Looking up rows by their text needs a laid-out window, so await conditions call layout
 * first. page finds fragments nested inside the rebate tabs, and server.received(cmd) shows what
 * each request sent.
 */
package com.brivivia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import app.account.ui.CouponFragment;
import app.account.ui.FaqFragment;
import app.account.ui.RebateFragment;
import app.config.ConfigStore;
import app.config.SdkContext;
import app.floatview.JumpHelper;
import app.tabs.ui.BadgeTab;
import app.tabs.ui.CountTab;
import app.tabs.ui.DividerLinearLayout;
import app.tabs.ui.PlainTab;
import app.util.AppUtils;
import app.util.ResIds;

import com.brivivia.sdk.common.entity.CouponInfo;
import com.brivivia.sdk.common.entity.RebateInfo;
import com.brivivia.sdk.ui.activity.ApplyDetailActivity;
import com.brivivia.sdk.ui.activity.ApplyRebateActivity;
import com.brivivia.sdk.ui.activity.CouponActivity;
import com.brivivia.sdk.ui.activity.GetRebateTipActivity;
import com.brivivia.sdk.ui.activity.MyGiftListActivity;
import com.brivivia.sdk.ui.activity.RebateHistoryActivity;
import com.brivivia.sdk.ui.activity.RebateListActivity;
import com.brivivia.sdk.ui.widget.SimpleViewPagerIndicator;
import com.brivivia.sdk.ui.widget.container.RebateTipsCollectionView;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

public class WelfareTest extends SdkTestBase {

    /** Noon (UTC) of a day, in seconds: rebates two minutes after it fall on one local day in usual time zones. */
    private static final long NOON = 1700006400L;

    /**
     * Seeds two gifts: one with 40 of 100 left, shown as 40%, and one with none left, shown as
     * sold out. Claiming the first shows its code in a dialog, copies it, and lowers the server's
     * stock from 40 to 39. Afterwards the row's button only copies the code, with no second claim
     * request.
     */
    @Test
    public void myGiftsClaimShowsTheCodeAndCopiesIt() {
        JsonObject gift = server.welfare.addGift("新手礼包", 100, 40);
        server.welfare.addGift("至尊礼包", 10, 0);
        startGame();
        loggedIn("gifter");

        JumpHelper.openMyGiftList();
        MyGiftListActivity screen = startedActivity(MyGiftListActivity.class);
        await("gift rows", () -> row(screen.recyclerView, "至尊礼包") != null);
        // The first list request is expected to carry qtype 0.
        assertEquals(0, server.received(601).get(0).get("qtype").getAsInt());
        assertTrue(texts(row(screen.recyclerView, "至尊礼包")).contains("已领完"));
        View row = row(screen.recyclerView, "新手礼包");
        assertTrue(texts(row).contains("40%"));
        // The claim button's fill colour differs between a claimable row and a sold-out row.
        assertEquals(0xFFFF7A00, fill(row.findViewById(ResIds.IdRes.btn_receive)));
        assertNotEquals(0xFFFF7A00, fill(row(screen.recyclerView, "至尊礼包").findViewById(ResIds.IdRes.btn_receive)));

        row.findViewById(ResIds.IdRes.btn_receive).performClick();
        await("code dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The server keeps the code it issued per user and gift id, so the dialog text is checked
        // against that stored code.
        String code = server.welfare.giftCodes.get("gifter").get(gift.get("id").getAsString());
        assertEquals(gift.get("id").getAsString(), server.received(602).get(0).get("giftid").getAsString());
        assertEquals(code, ((TextView) dialog.findViewById(ResIds.id.tv_gift_code_content)).getText().toString());
        assertEquals("在游戏设置-兑换码中输入", ((TextView) dialog.findViewById(ResIds.id.tv_gift_code_method)).getText().toString());
        dialog.findViewById(ResIds.id.btn_gift_code_copy).performClick();
        assertEquals(code, clipboard());
        assertEquals(39, gift.get("leftnumber").getAsInt());

        // The row now holds the claimed gift: its code and a copy button.
        clipboardClear();
        row = row(screen.recyclerView, "新手礼包");
        assertTrue(texts(row).contains(code));
        assertEquals("复制", ((TextView) row.findViewById(ResIds.IdRes.btn_receive)).getText().toString());
        row.findViewById(ResIds.IdRes.btn_receive).performClick();
        assertEquals(code, clipboard());
        // Still one claim request: the second tap only copied the code, as the cleared clipboard
        // being filled again shows.
        assertEquals(1, server.received(602).size());
    }

    /**
     * Six coupons are seeded across three states: two, one and three coupons, giving tab counts 2,
     * 1 and 3. The first coupon has amount 1000 and threshold 5000, shown as 10 and 满50. The help
     * button opens the rules dialog.
     */
    @Test
    public void couponCentreShowsThreeTabsWithCountsAndTheHelp() {
        server.welfare.addCoupon("saver", 0, 1000, 5000);
        server.welfare.addCoupon("saver", 0, 500, 0);
        server.welfare.addCoupon("saver", 1, 300, 0);
        server.welfare.addCoupon("saver", 2, 200, 0);
        server.welfare.addCoupon("saver", 2, 100, 0);
        server.welfare.addCoupon("saver", 2, 100, 0);
        startGame();
        loggedIn("saver");

        JumpHelper.openCoupon();
        CouponActivity screen = startedActivity(CouponActivity.class);
        // Each tab's count comes with its own page request, so all three are awaited.
        await("tab counts", () -> layout(screen) && "3".equals(tabCount(screen.tabIndicator, 2))
                && "2".equals(tabCount(screen.tabIndicator, 0)) && "1".equals(tabCount(screen.tabIndicator, 1)));
        assertEquals("代金券\n", texts(screen.findViewById(ResIds.IdRes.tv_toolbar_title)));
        // Collecting optypes in a TreeSet ignores repeats and order. The check therefore passes
        // whenever the tabs asked for exactly optypes 0, 1 and 2.
        Set<Integer> optypes = new TreeSet<>();
        for (JsonObject sent : server.received(303)) {
            optypes.add(sent.get("optype").getAsInt());
        }
        assertEquals("[0, 1, 2]", optypes.toString());
        View row = row(((CouponFragment) screen.fragments.get(0)).recyclerView, "满50可用");
        assertTrue(texts(row).contains("10\n"));
        // The icon is hidden on a row in the first tab and shown on a row in the third.
        assertEquals(View.GONE, row.findViewById(ResIds.IdRes.iv_icon).getVisibility());
        CouponFragment expired = (CouponFragment) screen.fragments.get(2);
        await("expired rows", () -> row(expired.recyclerView, "满0可用") != null);
        assertEquals(View.VISIBLE, row(expired.recyclerView, "满0可用").findViewById(ResIds.IdRes.iv_icon).getVisibility());

        ((ViewGroup) screen.tabIndicator.getChildAt(2)).performClick();
        // Clicking the third indicator child switches the pager to page 2. The help button then
        // opens a dialog with the rules text.
        assertEquals(2, screen.viewPager.getCurrentItem());
        screen.findViewById(ResIds.IdRes.btn_title_help).performClick();
        Dialog help = ShadowDialog.getLatestDialog();
        assertTrue(texts(help.findViewById(ResIds.id.ll_base_dialog_content)).contains("每笔订单限用一张"));
    }

    /**
     * A share coupon is claimed by sharing it. Outside the box app the share button hands over to
     * the installed box app. Inside it, a share sheet opens: backing out sends nothing, and
     * picking a target sends a claim carrying the coupon's tag. A second claim of the same tag is
     * refused.
     */
    @Test
    public void couponClaimedBySharingItsTag() throws Exception {
        server.welfare.addShareCoupon("sharer", "tag-7", 800);
        startGame();
        loggedIn("sharer");
        JumpHelper.openCoupon();
        CouponActivity screen = startedActivity(CouponActivity.class);
        CouponFragment unused = (CouponFragment) screen.fragments.get(0);
        await("share row", () -> layout(screen) && row(unused.recyclerView, "满0可用") != null);
        View share = row(unused.recyclerView, "满0可用").findViewById(ResIds.IdRes.btn_share);
        assertEquals(View.VISIBLE, share.getVisibility());

        // Outside the box app, with the box installed, the share button hands over to the box.
        installBox();
        share.performClick();
        Intent toBox = shadowOf(application).getNextStartedActivity();
        // The hand-over is a gamebox-scheme link whose jumpdata parameter holds JSON with actid 4.
        assertTrue(toBox.getDataString().startsWith("gamebox://gamebox.example/jump?jumpdata="));
        assertTrue(Uri.parse(toBox.getDataString()).getQueryParameter("jumpdata").contains("\"actid\":4"));

        // Inside the box app the button opens the share sheet: backing out claims nothing, a picked target claims it by its tag.
        SdkContext.appContext = new ContextWrapper(application) {
            // getPackageName is the only override. Returning BOX_PACKAGE makes the SDK read its
            // own package as the box app's.
            @Override
            public String getPackageName() {
                return AppUtils.BOX_PACKAGE;
            }
        };
        // The coupon is read before claiming so that its share info can be reused for the second,
        // refused claim.
        CouponInfo coupon = (CouponInfo) unused.adapter.getDataAtIndex(0);
        share.performClick();
        IntentSender sheet = shareSheet();
        // Idling a second with nothing picked must leave no progress dialog and send no claim
        // request.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(unused.progressDialog.isShowing());
        assertTrue(server.received(808).isEmpty());
        // Sending the chooser's sender an intent with a chosen component acts as the user picking
        // a share target. The claim request that follows carries the tag.
        sheet.sendIntent(application, 0, new Intent().putExtra(Intent.EXTRA_CHOSEN_COMPONENT, new ComponentName("chat.app", "chat.app.Share")), null, null);
        await("claim", () -> !server.received(808).isEmpty());
        assertEquals("tag-7", server.received(808).get(0).get("content").getAsString());
        assertTrue(unused.progressDialog.isShowing());
        // Recording the list-request count before the claim lets the refresh await spot a new list
        // request.
        int lists = server.received(303).size();
        // the answer comes on its own time and its result shows 3 s after it
        await("claimed", () -> {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            return "代金券领取成功".equals(ShadowToast.getTextOfLatestToast());
        });
        assertFalse(unused.progressDialog.isShowing());
        // After the refresh, the claimed coupon's share button is gone.
        await("refresh", () -> server.received(303).size() > lists && row(unused.recyclerView, "满0可用") != null
                && row(unused.recyclerView, "满0可用").findViewById(ResIds.IdRes.btn_share).getVisibility() == View.GONE);

        // A second claim of the same tag is refused.
        AppUtils.shareCoupon(coupon.getShareInfo(), coupon.getCouponId());
        // The share is started through AppUtils.shareCoupon directly and answered with an empty
        // intent. The expected toast is the claim refusal.
        shareSheet().sendIntent(application, 0, new Intent(), null, null);
        await("refused", () -> "上传数据失败，请重新分享获取代金券".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Tries three receivers. An unknown name and the giver's own name are refused, and the coupon
     * stays with the giver. The existing friend receives it, after which the first tab's count
     * hides and its row disappears. A row in the used tab opens no transfer dialog.
     */
    @Test
    public void couponTransferChecksTheReceiver() {
        server.addAccount("friend", "pass1234", "13900139000");
        JsonObject coupon = server.welfare.addCoupon("giver", 0, 1000, 0);
        startGame();
        loggedIn("giver");
        JumpHelper.openCoupon();
        CouponActivity screen = startedActivity(CouponActivity.class);
        CouponFragment unused = (CouponFragment) screen.fragments.get(0);
        await("row", () -> layout(screen) && row(unused.recyclerView, "满0可用") != null);

        transfer(unused, "nobody");
        await("refused", () -> "接收账号不存在".equals(ShadowToast.getTextOfLatestToast()));
        // The transfer request carries the coupon's code field.
        assertEquals(coupon.get("coupon").getAsString(), server.received(304).get(0).get("coupon").getAsString());
        transfer(unused, "giver");
        await("refused", () -> "不能转赠给自己".equals(ShadowToast.getTextOfLatestToast()));
        // The giver still holds exactly one coupon after the two refusals.
        assertEquals(1, server.welfare.coupons("giver").size());

        transfer(unused, "friend");
        await("sent", () -> "转赠成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.welfare.coupons("friend").contains(coupon));
        await("list refreshed", () -> tabCount(screen.tabIndicator, 0) == null && row(unused.recyclerView, "满0可用") == null);

        // Used and expired coupons open no transfer.
        server.welfare.addCoupon("giver", 1, 300, 0);
        CouponFragment used = (CouponFragment) screen.fragments.get(1);
        // The used tab is refreshed through its presenter so that it fetches the coupon added just
        // above.
        used.mPresenter.refresh();
        await("used row", () -> row(used.recyclerView, "满0可用") != null);
        // Comparing the latest dialog before and after the tap shows that no transfer dialog
        // opened.
        Dialog last = ShadowDialog.getLatestDialog();
        row(used.recyclerView, "满0可用").performClick();
        assertSame(last, ShadowDialog.getLatestDialog());
    }

    /**
     * Seeds an apply intro, two ticker tips, three rebates and two FAQs. Two rebates of one game
     * two minutes apart share an alt, so applying for either asks whether to combine them. The
     * single rebate opens the form straight away. The FAQ tab lists only the FAQ added with true.
     */
    @Test
    public void rebateListShowsTipsAndChecksBeforeApplying() {
        server.welfare.intro.addProperty("apply", "<b>充值次日可申请</b>");
        server.welfare.tips.add("玩家甲 获得返利10元");
        server.welfare.tips.add("玩家乙 获得返利5元");
        JsonObject single = server.welfare.addRebate("payer", "仙侠传", 10000, NOON);
        JsonObject first = server.welfare.addRebate("payer", "三国志", 3000, NOON + 60);
        JsonObject second = server.welfare.addRebate("payer", "三国志", 2000, NOON + 120);
        JsonObject alt = new JsonObject();
        alt.addProperty("altid", "alt-3");
        alt.addProperty("nickname", "满100%小号");
        // Both rebates share the same alt, whose nickname appears in the combine question below.
        first.add("alt", alt);
        second.add("alt", alt);
        server.message.addFaq("如何申请返利", "充值次日在返利申请中提交", true);
        server.message.addFaq("如何充值", "在充值中心选择金额", false);
        startGame();
        loggedIn("payer");

        JumpHelper.openRebateList();
        RebateListActivity screen = startedActivity(RebateListActivity.class);
        await("rebate rows", () -> layout(screen) && page(screen, RebateFragment.class) != null && row(page(screen, RebateFragment.class).recyclerView, "仙侠传") != null);
        RecyclerView list = page(screen, RebateFragment.class).recyclerView;
        // The intro text shows as a row of its own holding the tips view, which gets one child per
        // tip, in the order the tips were added.
        await("tips", () -> row(list, "充值次日可申请") != null);
        RebateTipsCollectionView tips = row(list, "充值次日可申请").findViewById(ResIds.IdRes.view_rebate_tips);
        assertEquals(View.VISIBLE, tips.getVisibility());
        assertEquals(2, tips.getChildCount());
        assertEquals("玩家乙 获得返利5元", ((TextView) tips.getChildAt(1)).getText().toString());

        // One rebate of the game that day: the form opens for it alone.
        row(list, "仙侠传").findViewById(ResIds.IdRes.btnApply).performClick();
        await("form", () -> shadowOf(application).peekNextStartedActivity() != null);
        Intent form = shadowOf(application).getNextStartedActivity();
        assertEquals(ApplyRebateActivity.class.getName(), form.getComponent().getClassName());
        // KEY_DATA carries the rebate, and KEY_OPT_TYPE 0 marks a single apply. The rebate's order
        // id also went out in a 705 request.
        assertEquals(single.get("orderid").getAsString(), ((RebateInfo) form.getParcelableExtra("KEY_DATA")).getOrderId());
        assertEquals(0, form.getIntExtra("KEY_OPT_TYPE", -1));
        assertEquals(single.get("orderid").getAsString(), server.received(705).get(0).get("orderid").getAsString());

        // Two that day: asked first, and "合并申请" opens the form for both together.
        row(list, "三国志").findViewById(ResIds.IdRes.btnApply).performClick();
        await("ask", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(texts(ask.findViewById(ResIds.id.ll_base_dialog_content)).contains("检测到满100%小号当天在《三国志》中有多笔可申请的返利"));
        // The left button combines the two rebates. Their order ids are joined with a comma in
        // list order, and the money adds up: 3000 + 2000 = 5000, shown as 50, with opt type 1.
        ask.findViewById(ResIds.id.btn_base_dialog_left).performClick();
        form = shadowOf(application).getNextStartedActivity();
        RebateInfo combined = form.getParcelableExtra("KEY_DATA");
        assertEquals(first.get("orderid").getAsString() + "," + second.get("orderid").getAsString(), combined.getOrderId());
        assertEquals("50", combined.getFormattedMoney());
        assertEquals(1, form.getIntExtra("KEY_OPT_TYPE", -1));

        ((ViewGroup) ((ViewGroup) screen.findViewById(ResIds.IdRes.view_indicator)).getChildAt(1)).performClick();
        // Clicking the second indicator child moves to the FAQ tab. Its request has optype 1, and
        // the FAQ added with false is not listed.
        assertEquals(1, ((ViewPager) screen.findViewById(ResIds.IdRes.view_pager)).getCurrentItem());
        await("faq rows", () -> layout(screen) && page(screen, FaqFragment.class) != null
                && row(page(screen, FaqFragment.class).recyclerView, "如何申请返利") != null);
        assertEquals(1, server.received(806).get(0).get("optype").getAsInt());
        assertNull(row(page(screen, FaqFragment.class).recyclerView, "如何充值"));
    }

    /**
     * The rebate needs a role, so the form shows the server and role name from the rebate, marks
     * the role id as required, and shows the alt nickname. Submit checks the role id, then the
     * server, then the role name. A blank or space-only value stops it with its own toast and
     * sends nothing. Once everything is filled in, it sends the inputs, optype 0 and the alt id as
     * stepid, then finishes, and the list reloads without the row.
     */
    @Test
    public void applyRebateChecksTheFormThenSubmitsAndRefreshesTheList() {
        JsonObject rebate = server.welfare.addRebate("applier", "仙侠传", 10000, NOON);
        rebate.addProperty("servername", "一区");
        rebate.addProperty("rolename", "剑客");
        rebate.addProperty("needrole", 1);
        JsonObject alt = new JsonObject();
        alt.addProperty("altid", "alt-5");
        alt.addProperty("nickname", "小号5");
        rebate.add("alt", alt);
        startGame();
        loggedIn("applier");
        JumpHelper.openRebateList();
        RebateListActivity list = startedActivity(RebateListActivity.class);
        await("rebate row", () -> layout(list) && page(list, RebateFragment.class) != null && row(page(list, RebateFragment.class).recyclerView, "仙侠传") != null);
        row(page(list, RebateFragment.class).recyclerView, "仙侠传").findViewById(ResIds.IdRes.btnApply).performClick();
        await("form", () -> shadowOf(application).peekNextStartedActivity() != null);
        ApplyRebateActivity form = startedActivity(ApplyRebateActivity.class);

        assertEquals("仙侠传", form.appNameView.getText().toString());
        assertEquals("applier", form.userNameView.getText().toString());
        // The rebate money 10000 shows as 100元.
        assertEquals("100元", form.amountView.getText().toString());
        assertEquals("一区", form.serverInput.getText().toString());
        assertEquals("剑客", form.roleNameInput.getText().toString());
        assertEquals("必填", form.roleIdInput.getHint().toString());
        assertEquals(View.VISIBLE, form.subAccountRow.getVisibility());
        assertEquals("小号5", form.subAccountView.getText().toString());

        form.serverInput.setText("  ");
        form.submitButton.performClick();
        assertEquals("请填写返利角色ID", ShadowToast.getTextOfLatestToast());
        form.roleIdInput.setText("r-9");
        form.submitButton.performClick();
        assertEquals("请输入游戏区服", ShadowToast.getTextOfLatestToast());
        form.serverInput.setText("二区");
        form.roleNameInput.setText(" ");
        form.submitButton.performClick();
        assertEquals("请输入角色名", ShadowToast.getTextOfLatestToast());
        assertTrue(server.received(704).isEmpty());

        form.roleNameInput.setText("刀客");
        form.remarkInput.setText("谢谢");
        // Counting list requests first lets the last await see the reload.
        int lists = server.received(702).size();
        form.submitButton.performClick();
        await("submitted", form::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        JsonObject sent = server.received(704).get(0);
        assertEquals(rebate.get("orderid").getAsString(), sent.get("orderid").getAsString());
        assertEquals("二区", sent.get("servername").getAsString());
        assertEquals("刀客", sent.get("rolename").getAsString());
        assertEquals("r-9", sent.get("role").getAsString());
        assertEquals("谢谢", sent.get("remark").getAsString());
        assertEquals(0, sent.get("optype").getAsInt());
        assertEquals("alt-5", sent.get("stepid").getAsString());
        await("list refreshed", () -> server.received(702).size() > lists && row(page(list, RebateFragment.class).recyclerView, "仙侠传") == null);
        // The server stored the submitted record with the changed role name.
        assertEquals("刀客", server.welfare.records("applier").get(0).get("rolename").getAsString());
    }

    /**
     * Recreating the rebate list must not add a second tab fragment. A form built with no intent
     * has no rebate, so submit neither finishes nor sends anything.
     */
    @Test
    public void recreatedRebateListKeepsOneTabPageAndAFormWithoutARebateSendsNothing() {
        startGame();
        loggedIn("rebuilt");
        JumpHelper.openRebateList();
        ActivityController<RebateListActivity> screen = Robolectric.buildActivity(RebateListActivity.class,
                shadowOf(application).getNextStartedActivity()).setup();
        screen.recreate();
        idle();
        assertEquals(1, screen.get().getSupportFragmentManager().getFragments().size());

        ApplyRebateActivity form = Robolectric.buildActivity(ApplyRebateActivity.class).setup().get();
        form.submitButton.performClick();
        assertFalse(form.isFinishing());
        assertTrue(server.received(704).isEmpty());
    }

    /**
     * A history record with money 12800 shows as +128元. Tapping the row opens the detail page
     * listing every field, and with no alt the sub-account row is hidden.
     */
    @Test
    public void rebateHistoryRowOpensItsDetail() {
        JsonObject record = new JsonObject();
        record.addProperty("id", "77");
        record.addProperty("username", "veteran");
        record.addProperty("appname", "仙侠传");
        record.addProperty("servername", "一区");
        record.addProperty("role", "r-1");
        record.addProperty("rolename", "剑客");
        record.addProperty("remark", "谢谢");
        record.addProperty("money", 12800);
        record.addProperty("paytimestring", "2023-11-14 12:00");
        record.addProperty("timestring", "2023-11-15 09:30");
        server.welfare.records("veteran").add(record);
        startGame();
        loggedIn("veteran");

        JumpHelper.openRebateHistory();
        RebateHistoryActivity history = startedActivity(RebateHistoryActivity.class);
        await("record row", () -> row(history.recyclerView, "仙侠传") != null);
        String shown = texts(row(history.recyclerView, "仙侠传"));
        assertTrue(shown, shown.contains("角色名称：剑客\n") && shown.contains("+128元\n") && shown.contains("2023-11-14 12:00\n"));

        row(history.recyclerView, "仙侠传").performClick();
        ApplyDetailActivity detail = startedActivity(ApplyDetailActivity.class);
        String page = texts(detail.findViewById(ResIds.IdRes.scroll_view));
        // Each value is matched with the newline that texts puts after a view's text, as "全部\n" in
        // tabWidgetsShowTextCountAndBadge shows. Each value must therefore end a text of its own.
        for (String value : new String[]{"仙侠传", "veteran", "一区", "剑客", "r-1", "128元", "2023-11-14 12:00", "2023-11-15 09:30", "谢谢"}) {
            assertTrue(value + " in " + page, page.contains(value + "\n"));
        }
        assertEquals(View.GONE, detail.subAccountRow.getVisibility());
    }

    /**
     * The start config carries the box package, two messages and a download link. Without the box
     * installed, the tip offers the download and opens the link. Once it is installed, the tip
     * opens the box's launcher activity.
     */
    @Test
    public void getRebateTipOpensTheBoxOrItsDownload() {
        JsonObject other = new JsonObject();
        other.addProperty("android_btgo_pkgname", AppUtils.BOX_PACKAGE);
        other.addProperty("apply_fanli_tips", "请在游戏盒中申请返利");
        other.addProperty("apply_fanli_downloadtips", "请下载游戏盒申请返利");
        server.start.config.add("other_conf", other);
        JsonObject box = new JsonObject();
        box.addProperty("shorturl", "https://box.example/d");
        server.start.config.add("btgo_app", box);
        startGame();
        // The config arrives from the start request after init, so the test waits until the
        // package has been read.
        await("config", () -> ConfigStore.getInstance().getScatteredConfigInfo() != null
                && AppUtils.BOX_PACKAGE.equals(ConfigStore.getInstance().getScatteredConfigInfo().getAppPackageName()));

        JumpHelper.openGetRebateTip();
        GetRebateTipActivity tip = startedActivity(GetRebateTipActivity.class);
        assertEquals("请下载游戏盒申请返利", tip.messageText.getText().toString());
        assertEquals("下载BTGO游戏盒", tip.confirmButton.getText().toString());
        tip.confirmButton.performClick();
        Intent download = shadowOf(application).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("https://box.example/d", download.getDataString());
        assertTrue(tip.isFinishing());

        installBox();
        JumpHelper.openGetRebateTip();
        tip = startedActivity(GetRebateTipActivity.class);
        assertEquals("请在游戏盒中申请返利", tip.messageText.getText().toString());
        assertEquals("打开BTGO游戏盒", tip.confirmButton.getText().toString());
        tip.confirmButton.performClick();
        assertEquals(AppUtils.BOX_PACKAGE, shadowOf(application).getNextStartedActivity().getComponent().getPackageName());
        // Removed so that later tests start without these config entries.
        server.start.config.remove("other_conf");
        server.start.config.remove("btgo_app");
    }

    /**
     * CountTab shows its count in brackets and hides it at 0. BadgeTab shows 150 as 99+ and hides
     * the badge at 0. The divider strip puts a divider before every child but the first, and its
     * measure pass sets each later child's left margin to the divider width.
     */
    @Test
    public void tabWidgetsShowTextCountAndBadge() {
        Activity host = startGame();
        PlainTab plain = new PlainTab(host, "全部");
        assertEquals("全部\n", texts(plain));

        CountTab count = new CountTab(host, "未读", 0);
        assertEquals(1, count.getChildCount());
        count.setCounts(150);
        assertEquals("未读\n(150)\n", texts(count));
        count.setCounts(0);
        assertEquals("未读\n", texts(count));

        BadgeTab badge = new BadgeTab(host, "消息", 150);
        assertEquals("消息\n99+\n", texts(badge));
        assertNotNull(badge.badgeView.getBackground());
        assertEquals(host.getResources().getColor(R.color.ppx_text_white), badge.badgeView.getCurrentTextColor());
        badge.setCounts(0);
        assertEquals("消息\n", texts(badge));

        DividerLinearLayout strip = new DividerLinearLayout(host, android.R.attr.actionBarTabBarStyle);
        strip.addView(plain);
        strip.addView(count);
        strip.addView(badge);
        assertNotNull(strip.divider);
        assertFalse(strip.hasDividerBeforeChild(0));
        assertTrue(strip.hasDividerBeforeChild(1));
        // Measured at exactly 1080 by 100, so the measure pass sets the children's margins.
        strip.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        assertEquals(strip.dividerWidth, ((ViewGroup.MarginLayoutParams) count.getLayoutParams()).leftMargin);
    }

    /** Init, then a game activity in front (the SDK's screens open from the current activity). */
    private Activity startGame() {
        initSdk();
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Taps the coupon row, types the receiver and confirms. */
    private void transfer(CouponFragment fragment, String receiver) {
        // Opens the transfer dialog, whose content's first child is the receiver field. The right
        // button confirms, and the dialog must close at once whether or not the server accepts.
        row(fragment.recyclerView, "满0可用").performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ViewGroup content = dialog.findViewById(ResIds.id.ll_base_dialog_content);
        ((EditText) content.getChildAt(0)).setText(receiver);
        dialog.findViewById(ResIds.id.btn_base_dialog_right).performClick();
        assertFalse(dialog.isShowing());
    }

    /** The count shown on a tab of the indicator, null when hidden. */
    static String tabCount(SimpleViewPagerIndicator indicator, int tab) {
        // The count view is found by the tag "num" inside the tab's child.
        TextView num = ((ViewGroup) indicator.getChildAt(tab)).findViewWithTag("num");
        return num.getVisibility() == View.VISIBLE ? num.getText().toString() : null;
    }

    /** Lays the activity's window out (Robolectric draws no frames by itself); always true. */
    static boolean layout(Activity activity) {
        // Measures and lays out at 1080 by 1920. Returning true lets the call chain with && inside
        // await conditions, so the window is laid out again on every poll.
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        return true;
    }

    /** The system share sheet the SDK opened, and the sender it reports a picked target to. */
    private IntentSender shareSheet() throws IntentSender.SendIntentException {
        // EXTRA_CHOOSER_RESULT_INTENT_SENDER is the sender Android's chooser reports the picked
        // target through, so sending to it mimics a pick.
        Intent sheet = shadowOf(application).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, sheet.getAction());
        return sheet.getParcelableExtra(Intent.EXTRA_CHOOSER_RESULT_INTENT_SENDER);
    }

    /** Registers the box app with a launcher activity. */
    private void installBox() {
        // Without the launcher activity and its MAIN/LAUNCHER filter, a launch intent for the
        // package would resolve to nothing.
        ShadowPackageManager pm = shadowOf(application.getPackageManager());
        PackageInfo box = new PackageInfo();
        box.packageName = AppUtils.BOX_PACKAGE;
        pm.installPackage(box);
        ComponentName main = new ComponentName(AppUtils.BOX_PACKAGE, AppUtils.BOX_PACKAGE + ".MainActivity");
        pm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, filter);
    }

    /** A page of the rebate screen's tabs, once the pager has made its view. */
    private static <T extends Fragment> T page(FragmentActivity screen, Class<T> type) {
        // The rebate screen's tabs hold their pages in child fragment managers, so both levels are
        // searched. Pages without a view yet are skipped.
        for (Fragment tab : screen.getSupportFragmentManager().getFragments()) {
            for (Fragment page : tab.getChildFragmentManager().getFragments()) {
                if (type.isInstance(page) && page.getView() != null) {
                    return type.cast(page);
                }
            }
        }
        return null;
    }

    /**
     * Sets an empty plain clip, so a later read shows whether a copy wrote the code again.
     */
    private void clipboardClear() {
        ((ClipboardManager) application.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText(null, ""));
    }
}
