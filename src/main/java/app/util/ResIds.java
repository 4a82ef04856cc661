/*
 * Holds resource ids as static fields in nested holder classes that start at 0 (null for the
 * array) and are filled by reflection. addPackage walks the TYPES pairs, loads the package's
 * matching R inner class and each holder, and copies a static value found by find into every
 * holder field still unset. Because set fields are skipped, the first package that supplies a
 * value wins and later addPackage calls only fill gaps; init is that call for the context's own
 * package name. A field that no R class provides stays 0.
 */
package app.util;

import android.content.Context;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/** Resource ids the SDK's code names, filled by name at init from the R classes of the registered packages. */
public class ResIds {
    /**
     * A plain setting, not a resource id: addPackage reads only the nested holders, so this value
     * is never overwritten.
     */
    public static int PAGE_SIZE = 10;

    /**
     * Names are tried as written and then in snake case against R$id, so a camelCase entry like
     * tvAccount resolves to tv_account when R has no tvAccount.
     */
    public static final class IdRes {
        public static int agreeCheckBox, backButton, bindPhoneButton, btnApply, btnJump, btn_app_download, btn_back,
                btn_bind_phone, btn_call, btn_cancel, btn_confirm, btn_contact_qq, btn_contact_service,
                btn_copy_wechat, btn_left, btn_link, btn_login, btn_mailing_download, btn_negative, btn_open_wechat,
                btn_pay, btn_positive, btn_quick_login, btn_rebate_cancel, btn_rebate_confirm, btn_receive,
                btn_register, btn_right, btn_search, btn_share, btn_submit, btn_title_help, btn_title_history,
                btn_title_service, btn_update, callButton, cancel_button, cb_agree, cb_choose, closeImage,
                confirmButton, content_text, divider, divider_qq, divider_qq_group, divider_rebate_qq, et_code,
                et_contact, et_content, et_id_card, et_idcard, et_name, et_new_code, et_new_phone, et_new_pwd,
                et_old_code, et_old_pwd, et_phone, et_pwd, et_remark, et_role_id, et_role_name, et_server_name,
                et_sms_code, et_username, expandArrow, failLayout, firstMenuItemId, fragment_container,
                ib_toggle_pwd, ibtn_new_pwd_eye, ibtn_old_pwd_eye, ibtn_pwd_eye, idCardInput, id_card_edit,
                indicator_coupon, ivDelete, ivDiscount, ivGrade, ivIcon, ivMessageIcon, ivRecommend, ivStatus,
                iv_account_arrow, iv_arrow, iv_avatar, iv_clear_phone, iv_clear_pwd, iv_clear_username, iv_close,
                iv_icon, iv_qq, iv_qrcode, iv_question, iv_service, iv_service_icon, iv_sys_msg_badge, iv_vip_card,
                iv_wx, k, layoutItem, layoutJump, layout_account, layout_app, layout_buttons, layout_code,
                layout_content, layout_coupon, layout_detail, layout_faq, layout_feedback, layout_form,
                layout_mailing, layout_main, layout_open_game, layout_phone, layout_progress, layout_qq,
                layout_qq_group, layout_question, layout_rebate_qq, layout_record, layout_remain, layout_service,
                layout_sub_account, layout_tips, layout_title, layout_title_bar, layout_title_content,
                layout_toolbar, layout_warning, layout_wechat, layout_wx, licenseText, loadingLayout, loginButton,
                messageText, nameInput, name_edit, notice_text, passwordInput, passwordToggle, phoneLayout,
                phoneText, progress_bar, protocolText, qqButton, qqLayout, qqText, realNameContainer,
                realNameSection, recycler_view, recycler_view_option, recycler_view_privilege, root_layout,
                rvButtons, scrollView, scroll_view, secondMenuItemId, serviceButton, serviceMainLayout,
                submit_button, successLayout, swipe_refresh_layout, t4, thirdMenuItemId, tip_text, title,
                title_service, tvAccount, tvContent, tvDesc, tvMoney, tvName, tvOldPrice, tvPrice, tvRebateCoin,
                tvRoleName, tvStatus, tvSubtitle, tvTime, tvTitle, tvVipTitle, tv_account, tv_add_sub_account,
                tv_answer, tv_app_name, tv_app_never_show, tv_app_tips, tv_back, tv_back_login, tv_bonus, tv_code,
                tv_condition, tv_content, tv_copy_wx, tv_desc, tv_dialog_qq, tv_discount, tv_expire, tv_get_code,
                tv_get_new_code, tv_get_old_code, tv_get_sms_code, tv_gift_content, tv_gift_name, tv_help, tv_intro,
                tv_license, tv_mailing_never_show, tv_mailing_tips, tv_message, tv_money, tv_note, tv_notice,
                tv_open_qq, tv_order_id, tv_pay_time, tv_pay_type, tv_phone, tv_phone_tip, tv_points, tv_price,
                tv_primary, tv_privilege_title, tv_progress, tv_qq, tv_qq_group, tv_qq_group_tip, tv_qq_tip,
                tv_question, tv_range, tv_rebate_history_intro, tv_rebate_intro, tv_rebate_qq, tv_rebate_qq_tip,
                tv_rebate_tip, tv_register, tv_remain, tv_remark, tv_retry, tv_role, tv_role_name, tv_rule,
                tv_send_code, tv_server, tv_service_name, tv_service_phone, tv_service_qq, tv_service_tips,
                tv_service_wx, tv_sub_account, tv_sub_account_hint, tv_sub_account_intro, tv_sub_account_note,
                tv_switch_login_mode, tv_sys_msg_content, tv_sys_msg_title, tv_target, tv_time, tv_tip, tv_tips,
                tv_title, tv_toolbar_title, tv_user_name, tv_value, tv_vip_title, tv_warning, tv_wechat,
                usernameInput, viewDivider, view_button_divider, view_divider, view_indicator, view_pager,
                view_qq_line, view_rebate_tips, view_rebate_tips_container, view_status_bar, view_transparent_bar,
                web_view;
    }

    /**
     * Filled from R$layout; camelCase names such as floatBallLayout fall back to
     * float_ball_layout.
     */
    public static final class LayoutRes {
        public static int activity_apply_detail, activity_apply_rebate, activity_bind_phone,
                activity_choose_sub_account, activity_coupon, activity_coupon_choose, activity_download_app_tip,
                activity_feedback, activity_game_web, activity_get_rebate_tip, activity_identity_collect_new,
                activity_identity_guide, activity_list, activity_login, activity_message, activity_modify_pwd,
                activity_modify_pwd_by_phone, activity_personal_msg, activity_rebate_list, activity_rebind_phone,
                activity_service_center, activity_service_faq, activity_service_msg, activity_update, activity_vip,
                dialog_base, dialog_bind_phone, dialog_identity_collect, dialog_offline_force, dialog_online_control,
                dialog_service, floatBallLayout, floatMenuLayout, fragment_coupon, fragment_faq_list, fragment_login,
                fragment_login_name, fragment_login_retry, fragment_phone_login, fragment_rebate_tab,
                fragment_reset_password, fragment_tip, header_rebate, header_rebate_history, header_sys_msg,
                itemMessage, itemRebate, itemRebateRecord, itemSimpleMessage, itemSubAccount, itemUser,
                itemVipOption, itemVipPrivilege, item_coupon, item_coupon_choose, item_faq, item_gift,
                item_msg_button, item_pay_record, rechargeResultDialog, registerFragment, serviceDialog, fragment_list;
    }

    /**
     * Filled from R$string, e.g. insufficientSpace falls back to insufficient_space.
     */
    public static final class StringIds {
        public static int brandType, coinName, coupon_usage_tips, download_app, faq_title, feedback_title,
                insufficientSpace, networkErrorRetry, noSdCard, open_app, real_name_auth_title, sub_account_hint,
                title_vip;
    }

    /**
     * Filled from R$drawable; names already in snake case, like ic_vip_grade_0, are unchanged by
     * the snake-case step.
     */
    public static final class DrawableRes {
        public static int arrowCollapsed, arrowExpanded, bg_coupon_disabled, bg_coupon_normal, bg_msg_button,
                bg_msg_button_last, bg_single_button, defaultIcon, defaultMessageIcon, dialog_background, grayBadge,
                ic_account_arrow_collapsed, ic_account_arrow_expanded, ic_arrow_collapsed, ic_arrow_down,
                ic_arrow_expanded, ic_arrow_up, ic_coupon_mark_expired, ic_coupon_mark_used, ic_default_avatar,
                ic_gift_default, ic_pwd_hidden, ic_pwd_hide, ic_pwd_show, ic_pwd_visible, ic_service_female,
                ic_service_male, notifyIcon, passwordHidden, passwordVisible, redBadge, subAccountLoginBg, ic_vip_grade_0,
                ic_vip_grade_1, ic_vip_grade_2, ic_vip_grade_3;
    }

    /**
     * Filled from R$color; statusLogin falls back to status_login.
     */
    public static final class ColorRes {
        public static int color_primary, coupon_content_disabled, coupon_content_normal, coupon_value_disabled,
                coupon_value_normal, divider, indicator, itemBackground, loading_background, statusLogin,
                statusNormal, textNormal, textSelected, text_highlight, white;
    }

    /**
     * Filled from R$style; tabCountStyle falls back to tab_count_style.
     */
    public static final class StyleRes {
        public static int tabCountStyle, tabTitleStyle;
    }

    /**
     * Filled from R$anim; skipped entirely when the package has no R$anim class.
     */
    public static final class AnimRes {
        public static int dialogEnter, loading;
    }

    /**
     * SwitchButton receives the R$styleable int[] of the same name; the int fields are attribute
     * indices found by find's suffix search, e.g. thumbColor takes a field such as
     * SwitchButton_thumbColor. An int[] counts as set once it is non-null.
     */
    public static final class StyleableRes {
        public static int[] SwitchButton;
        public static int animate, offColor, onColor, padding, thumbColor, thumbOffColor;
    }

    /**
     * Also filled from R$id, independently of IdRes; a name present in both, like iv_avatar, gets
     * the same value in each.
     */
    public static final class id {
        public static int btn_base_dialog_left, btn_base_dialog_right, btn_float_switch, btn_gift_code_copy, btn_pay,
                btn_vip_pay, cb_alipay, cb_coinpay, cb_wxpay, closeBtn, emptyImage, errorImage, et_sub_account_input,
                imageView, iv_alipay, iv_avatar, iv_close, iv_float_tip, iv_logo, iv_red_point, iv_user_vip,
                iv_vip_level, iv_wxpay, layout_alipay, layout_change_phone, layout_coinpay, layout_float,
                layout_game_record, layout_identity, layout_logout, layout_message, layout_modify_pwd,
                layout_pay_content, layout_pay_way, layout_security, layout_sub_account, layout_switch_account,
                layout_wxpay, ll_alipay, ll_base_dialog_button, ll_base_dialog_content, ll_wechat, loadingView,
                recyclerview_accounts, rl_base_dialog_root, sdk_btn_pay, sdk_charge_tip, sdk_et_custom,
                sdk_iv_title_action, sdk_ll_alipay, sdk_ll_amount_10, sdk_ll_amount_100, sdk_ll_amount_1000,
                sdk_ll_amount_10000, sdk_ll_amount_2000, sdk_ll_amount_30, sdk_ll_amount_3000, sdk_ll_amount_50,
                sdk_ll_amount_500, sdk_ll_amount_5000, sdk_ll_amount_custom, sdk_ll_wechat, sdk_tv_amount_10,
                sdk_tv_amount_100, sdk_tv_amount_1000, sdk_tv_amount_10000, sdk_tv_amount_2000, sdk_tv_amount_30,
                sdk_tv_amount_3000, sdk_tv_amount_50, sdk_tv_amount_500, sdk_tv_amount_5000, sdk_tv_balance,
                sdk_tv_custom_label, sdk_tv_gold_label, sdk_tv_rate, sdk_tv_user_name, statusTips, tv_account,
                tv_alipay, tv_balance, tv_base_dialog_title, tv_coin_balance, tv_coin_pay_name, tv_coin_title,
                tv_coupon, tv_dialog_content, tv_float_label, tv_game_name, tv_gift_code_content,
                tv_gift_code_method, tv_nickname, tv_order_money, tv_pay_money, tv_phone, tv_real_name, tv_recharge,
                tv_recharge_record, tv_user_name, tv_vip_dialog_close, tv_vip_original_price, tv_vip_pay_price,
                tv_wxpay, view_base_dialog_button_divider, view_sub_account_divider;
    }

    /**
     * The lower-case holders from here on read the same R classes as the holders above; TYPES
     * gives the pairing.
     */
    public static final class layout {
        public static int activity_pay_landscape, activity_pay_portrait, activity_personal_center,
                dialog_account_lists, emptyStatus, errorStatus, loadingStatus, sdk_activity_charge,
                sdk_activity_charge_history, xxsdk_base_dialog, xxsdk_dialog_add_sub_account, xxsdk_dialog_card,
                xxsdk_dialog_htmlmessage, xxsdk_dialog_image, xxsdk_dialog_message, xxsdk_dialog_vip_pay;
    }

    public static final class string {
        public static int apkInstalling, apkParseError, coin_name, coupon_disabled_for_coin, fileNotExist,
                no_available_coupon, personal_coin_title, sdk_charge_tip, sdk_game_gold, sdk_text_inputamount,
                xxsdk_message_dialog_content;
    }

    public static final class drawable {
        public static int ic_alipay, ic_alipay_disabled, ic_channel_logo, ic_default_avatar, ic_wxpay,
                ic_wxpay_disabled, sdk_img_alipay_n, sdk_img_alipay_unable, sdk_img_wechat_n, sdk_img_wechat_unable,
                sdk_shape_98, sdk_shape_sel, sdk_shape_unable, xxsdk_dialog_btn_selector, xxsdk_ic_alipay,
                xxsdk_ic_alipay_no, xxsdk_ic_wxpay, xxsdk_ic_wxpay_disable;
    }

    public static final class color {
        public static int bg_content, bg_loading, coupon_count, coupon_count_alt, coupon_none, sdk_black,
                sdk_color_i, text_disabled, text_normal, xxsdk_color_99_text, xxsdk_color_ccc_text,
                xxsdk_color_orange;
    }

    public static final class style {
        public static int DialogTheme, ImageTheme;
    }

    /**
     * Pairs a holder's simple name with the R inner class it is filled from, and two holders may
     * share one R class. A holder missing from this table is never filled, so adding a holder
     * class needs a row here.
     */
    private static final String[][] TYPES = {{"IdRes", "id"}, {"LayoutRes", "layout"}, {"StringIds", "string"},
            {"DrawableRes", "drawable"}, {"ColorRes", "color"}, {"StyleRes", "style"}, {"AnimRes", "anim"},
            {"StyleableRes", "styleable"}, {"id", "id"}, {"layout", "layout"}, {"string", "string"},
            {"drawable", "drawable"}, {"color", "color"}, {"style", "style"}};

    /**
     * Fills from R classes under the context's package name. If the R classes are declared under
     * another package, addPackage with that name fills what is left, and it leaves fields already
     * set untouched.
     */
    public static void init(Context context) {
        addPackage(context.getPackageName());
    }

    /** Fills every holder field that is still unset from {@code pkg.R}. */
    public static void addPackage(String pkg) {
        // Each row is handled on its own, so a missing R class for one type does not stop the
        // others.
        for (String[] type : TYPES) {
            Class<?> r;
            Class<?> holder;
            try {
                // Nested classes load by binary name with '$', e.g. pkg.R$layout and
                // app.util.ResIds$LayoutRes.
                r = Class.forName(pkg + ".R$" + type[1]);
                holder = Class.forName(ResIds.class.getName() + "$" + type[0]);
            } catch (ClassNotFoundException e) {
                // A package without resources of this type has no such R class, so the row is
                // skipped and its holder fields keep their values.
                continue;
            }
            for (Field field : holder.getFields()) {
                try {
                    Object current = field.get(null);
                    // A field counts as unset when null (the int[]) or boxed 0 (the ints); any
                    // other value was filled by an earlier package or an assignment and is kept.
                    if (current != null && !Integer.valueOf(0).equals(current)) {
                        continue;
                    }
                    // The suffix search is enabled only for the styleable row.
                    Field source = find(r, field.getName(), "styleable".equals(type[1]));
                    // Instance fields are skipped because get(null) on them would throw
                    // NullPointerException, which the catch below does not cover.
                    if (source != null && Modifier.isStatic(source.getModifiers())) {
                        // A type mismatch, such as an int holder field matched to an int[] in R,
                        // throws IllegalArgumentException; it is caught below and the field stays
                        // unset.
                        field.set(null, source.get(null));
                    }
                } catch (IllegalAccessException | IllegalArgumentException ignored) {
                }
            }
        }
    }

    /** The field of that name, else its snake-case form, else (styleable attribute indices) {@code <Styleable>_<name>}. */
    private static Field find(Class<?> r, String name, boolean styleable) {
        // Inserts an underscore before each capital that follows a lower-case letter or digit,
        // then lower-cases everything: agreeCheckBox becomes agree_check_box and tvAccount becomes
        // tv_account, while a name with no capitals is unchanged.
        String snake = name.replaceAll("([a-z0-9])([A-Z])", "$1_$2").toLowerCase();
        // The exact name is tried before the snake form, so an R field spelled exactly like the
        // holder field wins.
        for (String candidate : new String[]{name, snake}) {
            try {
                return r.getField(candidate);
            } catch (NoSuchFieldException ignored) {
            }
        }
        // Only for styleable: the first field whose name ends in _<name>, e.g.
        // SwitchButton_animate for animate. getFields returns fields in no fixed order, so if two
        // styleables share that attribute name either one may be taken.
        for (Field f : styleable ? r.getFields() : new Field[0]) {
            if (f.getName().endsWith("_" + name)) {
                return f;
            }
        }
        // null leaves the holder field unset.
        return null;
    }
}
