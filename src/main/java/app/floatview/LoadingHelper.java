/*
 * Shows loading and error status views in place of a content view. A StatusViewBuilder inflates
 * one layout chosen by view type, applies the optional tips text, click listener, top padding,
 * height and image, and returns the layout root. LoadingHelper's show methods build such a view
 * and pass it to the ViewHelper's showLayout, and hide delegates to the ViewHelper's hide. Every
 * LoadingHelper method does nothing when the ViewHelper or the view to show is null.
 */
package app.floatview;

import app.util.DeviceInfo;
import app.util.ResIds;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivivia.framework.FwManager;
import com.brivivia.sdk.ui.widget.LoadingView;

import sdk.view.loading.ViewHelper;
import sdk.view.loading.ViewHelperImpl;

/**
 * 界面上各种状态帮助类
 * Uses:
 * <code>
 * LoadingHelper mLoadingHelper = new LoadingHelper(mListView);
 * mLoadingHelper.showLoading();
 * </code>
 */
public class LoadingHelper
{
    /**
     * May be null when built from the ViewHelper constructor; each method checks it before use.
     */
    public ViewHelper viewHelper;

    /**
     * Wraps the given content view in ViewHelperImpl, which does the actual swapping of layouts.
     */
    public LoadingHelper(View view)
    {
        this(new ViewHelperImpl(view));
    }

    public LoadingHelper(ViewHelper viewHelper)
    {
        this.viewHelper = viewHelper;
    }

    public void hide()
    {
        if (null != viewHelper)
        {
            viewHelper.hide();
        }
    }

    /**
     * No tips are set, so the loading layout keeps its own text.
     */
    public void showLoading()
    {
        View loadingView = StatusViewBuilder.create(StatusViewBuilder.VIEW_TYPE_LOADING).build();
        showLoadingView(loadingView);
    }

    /**
     * A null or empty tips string keeps the layout's own text, because build only sets non-empty
     * text.
     */
    public void showLoading(String tips)
    {
        View loadingView = StatusViewBuilder.create(StatusViewBuilder.VIEW_TYPE_LOADING)
                .setTips(tips).build();
        showLoadingView(loadingView);
    }

    /**
     * A null view is ignored; build returns null for an unknown view type.
     */
    public void showLoadingView(View view)
    {
        if (null != viewHelper && null != view)
        {
            viewHelper.showLayout(view);
        }
    }

    /**
     * The retry listener goes on the whole error layout; a null listener leaves the layout without
     * one.
     */
    public void showError(View.OnClickListener onRetryClickListener)
    {
        View errorView = StatusViewBuilder.create(StatusViewBuilder.VIEW_TYPE_ERROR)
                .setClickListener(onRetryClickListener).build();
        showErrorView(errorView);
    }

    public void showError(String errorTips, View.OnClickListener onRetryClickListener)
    {
        View errorView = StatusViewBuilder.create(StatusViewBuilder.VIEW_TYPE_ERROR)
                .setTips(errorTips).setClickListener(onRetryClickListener).build();
        showErrorView(errorView);
    }

    public void showErrorView(View errorView)
    {
        if (null != viewHelper && null != errorView)
        {
            viewHelper.showLayout(errorView);
        }
    }

    /**
     * Fields are public. topPadding, height and imageRes have no setters and are assigned
     * directly, and their zero defaults mean the layout's own values are kept.
     */
    public static class StatusViewBuilder
    {

        /**
         * The three type constants choose the layout in build; any other value makes build return
         * null.
         */
        public static final int VIEW_TYPE_LOADING = 0;
        public static final int VIEW_TYPE_EMPTY = 1;
        public static final int VIEW_TYPE_ERROR = 2;

        public int viewType;
        public String tips;
        public View.OnClickListener clickListener;
        /**
         * In dp; build converts it with DeviceInfo.dpToPx and, when it is above zero, switches
         * gravity from centred to top-centred.
         */
        public int topPadding;
        /**
         * In pixels, written to the layout params only by the empty and loading types, and only
         * when those params exist.
         */
        public int height;
        /**
         * Null unless setParent is called; it decides both the layout params and, for
         * View.inflate, whether the layout is attached.
         */
        public ViewGroup parent;
        /**
         * Zero keeps the image defined in the layout.
         */
        public int imageRes;

        public StatusViewBuilder(int viewType)
        {
            this.viewType = viewType;
        }

        public static StatusViewBuilder create(int viewType)
        {
            return new StatusViewBuilder(viewType);
        }

        public StatusViewBuilder setParent(ViewGroup parent)
        {
            this.parent = parent;
            return this;
        }

        public StatusViewBuilder setTips(String tips)
        {
            this.tips = tips;
            return this;
        }

        public StatusViewBuilder setClickListener(View.OnClickListener clickListener)
        {
            this.clickListener = clickListener;
            return this;
        }

        /**
         * Each case inflates its layout, then applies height, padding, image, tips and listener,
         * skipping any value still at its default.
         */
        public View build()
        {
            LinearLayout statusLayout = null;
            switch (viewType)
            {
                case StatusViewBuilder.VIEW_TYPE_EMPTY:
                {
                    // Inflated with attachToRoot false, so the layout root is returned unattached.
                    // Its layout params come from parent, so with no parent they are null and
                    // height is skipped.
                    statusLayout = (LinearLayout) LayoutInflater.from(FwManager.getContext())
                            .inflate(ResIds.layout.emptyStatus, parent, false);
                    ImageView imageView = statusLayout.findViewById(ResIds.id.emptyImage);
                    TextView textView = statusLayout.findViewById(ResIds.id.statusTips);
                    ViewGroup.LayoutParams lp = statusLayout.getLayoutParams();
                    // For example, height 300 with a parent sets the params height to 300 px; with
                    // no parent or height 0 the layout's value stays.
                    if (null != lp && height > 0)
                    {
                        lp.height = height;
                    }
                    // For example, topPadding 40 gives gravity TOP|CENTER_HORIZONTAL and a top
                    // padding of dpToPx(40); 0 keeps the layout centred.
                    if (topPadding > 0)
                    {
                        statusLayout.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                        statusLayout.setPadding(0, DeviceInfo.dpToPx(topPadding), 0, 0);
                    }
                    else
                    {
                        statusLayout.setGravity(Gravity.CENTER);
                    }
                    if (imageRes != 0)
                    {
                        imageView.setImageResource(imageRes);
                    }
                    if (!TextUtils.isEmpty(tips))
                    {
                        textView.setText(tips);
                    }
                    if (null != clickListener)
                    {
                        statusLayout.setOnClickListener(clickListener);
                    }
                    break;
                }
                case StatusViewBuilder.VIEW_TYPE_ERROR:
                {
                    // View.inflate attaches to parent when one is given and then returns the
                    // parent; with the default null parent it returns the inflated root.
                    statusLayout = (LinearLayout) View.inflate(FwManager.getContext(),
                            ResIds.layout.errorStatus, parent);
                    // The error type never applies height, unlike the empty and loading types.
                    ImageView imageView = statusLayout.findViewById(ResIds.id.errorImage);
                    TextView textView = statusLayout.findViewById(ResIds.id.statusTips);
                    if (topPadding > 0)
                    {
                        statusLayout.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                        statusLayout.setPadding(0, DeviceInfo.dpToPx(topPadding), 0, 0);
                    }
                    else
                    {
                        statusLayout.setGravity(Gravity.CENTER);
                    }
                    if (imageRes != 0)
                    {
                        imageView.setImageResource(imageRes);
                    }
                    if (!TextUtils.isEmpty(tips))
                    {
                        textView.setText(tips);
                    }
                    if (null != clickListener)
                    {
                        statusLayout.setOnClickListener(clickListener);
                    }
                    break;
                }
                case StatusViewBuilder.VIEW_TYPE_LOADING:
                {
                    statusLayout = (LinearLayout) View.inflate(FwManager.getContext(),
                            ResIds.layout.loadingStatus, parent);
                    LoadingView imageView = statusLayout.findViewById(ResIds.id.loadingView);
                    TextView textView = statusLayout.findViewById(ResIds.id.statusTips);
                    // With the default null parent, View.inflate returns a root without layout
                    // params, so height is skipped here.
                    ViewGroup.LayoutParams lp = statusLayout.getLayoutParams();
                    if (null != lp && height > 0)
                    {
                        lp.height = height;
                    }
                    if (topPadding > 0)
                    {
                        statusLayout.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                        statusLayout.setPadding(0, DeviceInfo.dpToPx(topPadding), 0, 0);
                    }
                    else
                    {
                        statusLayout.setGravity(Gravity.CENTER);
                    }
                    if (imageRes != 0)
                    {
                        // imageRes replaces the image shown by the LoadingView.
                        imageView.setImageResource(imageRes);
                    }
                    if (!TextUtils.isEmpty(tips))
                    {
                        textView.setText(tips);
                    }
                    if (null != clickListener)
                    {
                        statusLayout.setOnClickListener(clickListener);
                    }
                    break;
                }
                default:
                    break;
            }
            // Null when viewType matched no case; the show methods then do nothing.
            return statusLayout;
        }

    }

}
