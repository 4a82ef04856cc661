/*
 * Lets the user pick one of five speed levels and passes the choice to AppUtils.setSpeedLevel.
 * Layout, ids, style and drawables are all looked up by name at run time through getResourceId.
 * The constructor inflates and wires the content first, then sizes the window by the SdkContext
 * orientation. Each click sets all buttons back to normal, marks the tapped one as pressed and
 * sends its level.
 */
package app.payment.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import app.config.SdkContext;
import app.util.AppUtils;

public class SpeedDialog extends Dialog implements View.OnClickListener{

    public Button speed1Button, speed2Button, speed3Button, speed4Button, speed5Button;
    public SpeedDialog(Activity activity) {
        // The theme is found by name; a result of 0 makes Dialog fall back to the context's
        // default dialog theme.
        super(activity, getResourceId("BTGoSpeedTheme", "style", activity));
        // Content is set in the constructor, so all five buttons exist before any click arrives.
        setContentView(createContentView());

        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        DisplayMetrics metrics = activity.getApplicationContext().getResources().getDisplayMetrics();
        int screenWidth = metrics.widthPixels;//屏幕宽度
        double widthRatio = 0;
        // Orientation 0 uses 55% of the screen width; for example, 1920 px gives 1056. Any other
        // orientation sets the ratio to MATCH_PARENT, so the check below leaves lp.width at its
        // theme value.
        if (SdkContext.getOrientation() == 0) {
            widthRatio = 0.55;
        } else {
            widthRatio = WindowManager.LayoutParams.MATCH_PARENT;
        }
        if (widthRatio != WindowManager.LayoutParams.MATCH_PARENT) {
            lp.width = (int) (screenWidth * widthRatio);
        }
        // The attributes are applied in both cases, even when the width is left unchanged.
        getWindow().setAttributes(lp);
    }

    public final View createContentView() {
        // With a null parent, the root view's XML layout parameters are not applied here.
        View view = getLayoutInflater().inflate(getResourceId("ppx_view_sc_controle", "layout", getContext()), null);
        initViews(view);
        return view;
    }

    public final void initViews(View view) {
        speed1Button = view.findViewById(getResourceId("ppx_btn_speed_x1", "id", getContext()));
        speed2Button = view.findViewById(getResourceId("ppx_btn_speed_x2", "id", getContext()));
        speed3Button = view.findViewById(getResourceId("ppx_btn_speed_x3", "id", getContext()));
        speed4Button = view.findViewById(getResourceId("ppx_btn_speed_x4", "id", getContext()));
        speed5Button = view.findViewById(getResourceId("ppx_btn_speed_x5", "id", getContext()));
        speed1Button.setOnClickListener(this);
        speed2Button.setOnClickListener(this);
        speed3Button.setOnClickListener(this);
        speed4Button.setOnClickListener(this);
        speed5Button.setOnClickListener(this);
    }

    /**
     * Resolves the name within the host app's package and returns 0 when no such resource exists.
     */
    public static int getResourceId(String name, String type, Context context) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    @Override
    public void onClick(View v) {

        // Resets all buttons first, so only the tapped button shows as pressed.
        resetSpeedButton();
        // Only the five buttons use this listener, so one branch always replaces this default.
        int level = 1;
        if (v == speed1Button) {
            level = 1;
            speed1Button.setBackgroundResource(getResourceId("ppx_shape_speed_btn_pressed", "drawable", getContext()));
            speed1Button.setTextColor(Color.parseColor("#ffffff"));
        } else if (v == speed2Button) {
            level = 2;
            speed2Button.setBackgroundResource(getResourceId("ppx_shape_speed_btn_pressed", "drawable", getContext()));
            speed2Button.setTextColor(Color.parseColor("#ffffff"));
        } else if (v == speed3Button) {
            level = 3;
            speed3Button.setBackgroundResource(getResourceId("ppx_shape_speed_btn_pressed", "drawable", getContext()));
            speed3Button.setTextColor(Color.parseColor("#ffffff"));
        } else if (v == speed4Button) {
            level = 4;
            speed4Button.setBackgroundResource(getResourceId("ppx_shape_speed_btn_pressed", "drawable", getContext()));
            speed4Button.setTextColor(Color.parseColor("#ffffff"));
        } else if (v == speed5Button) {
            level = 5;
            speed5Button.setBackgroundResource(getResourceId("ppx_shape_speed_btn_pressed", "drawable", getContext()));
            speed5Button.setTextColor(Color.parseColor("#ffffff"));
        }
        // The value sent is always between 1 and 5.
        AppUtils.setSpeedLevel(getContext(), level);
    }

    /**
     * Restores the normal drawable and grey text on all five buttons.
     */
    public final void resetSpeedButton() {
        speed1Button.setBackgroundResource(getResourceId("ppx_shape_speed_btn", "drawable", getContext()));
        speed1Button.setTextColor(Color.parseColor("#666666"));

        speed2Button.setBackgroundResource(getResourceId("ppx_shape_speed_btn", "drawable", getContext()));
        speed2Button.setTextColor(Color.parseColor("#666666"));

        speed3Button.setBackgroundResource(getResourceId("ppx_shape_speed_btn", "drawable", getContext()));
        speed3Button.setTextColor(Color.parseColor("#666666"));

        speed4Button.setBackgroundResource(getResourceId("ppx_shape_speed_btn", "drawable", getContext()));
        speed4Button.setTextColor(Color.parseColor("#666666"));

        speed5Button.setBackgroundResource(getResourceId("ppx_shape_speed_btn", "drawable", getContext()));
        speed5Button.setTextColor(Color.parseColor("#666666"));
    }
}
