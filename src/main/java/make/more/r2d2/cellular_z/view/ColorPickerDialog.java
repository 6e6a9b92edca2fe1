/*
 * A dialog that lets the user choose a color, starting from an initial one, and reports the choice
 * only when the right button is pressed. The constructor inflates the layout and passes it to
 * ColorPickerDialogBinder, which fills picker and sv_bar and sends button clicks back to
 * btn_alert_left and btn_alert_right. Each picker change passes through onColorChanged into
 * currentColor. show() places the inflated layout into the window.
 */
package make.more.r2d2.cellular_z.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.Window;

import inject.view.bind.api.OnClick;
import inject.view.bind.api.ViewInject;

import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.SVBar;

import make.more.r2d2.cellular_z.R;

public class ColorPickerDialog extends AlertDialog implements ColorPicker.OnColorChangedListener {

    View contentView;

    @ViewInject(R.class)
    ColorPicker picker;

    @ViewInject(R.class)
    SVBar sv_bar;

    private int oldColor;
    /**
     * Latest color from the picker; it starts as initColor, so confirming with no change returns
     * the initial color.
     */
    private int currentColor;

    ColorPicker.OnColorChangedListener listener;

    public ColorPickerDialog(Activity activity, int initColor, ColorPicker.OnColorChangedListener listener) {
        super(activity);
        this.listener = listener;
        this.oldColor = initColor;
        this.currentColor = initColor;
        contentView = View.inflate(activity, R.layout.layout_alert_color, null);
        // Must come before the next lines, because the binder is what assigns picker and sv_bar.
        new ColorPickerDialogBinder().bindFrom(this, contentView);
        picker.addSVBar(sv_bar);
        picker.setOldCenterColor(initColor);
        picker.setOnColorChangedListener(this);
        // Shows initColor as the old color in the center, next to the current selection.
        picker.setShowOldCenterColor(true);
    }

    @OnClick(R.class)
    void btn_alert_left() {
        this.dismiss();
    }

    @OnClick(R.class)
    void btn_alert_right() {
        this.dismiss();
        if (listener != null) {
            // The listener receives one value, on confirm only; intermediate picker changes stay
            // inside this dialog.
            listener.onColorChanged(currentColor);
        }
    }

    @Override
    public void onColorChanged(int color) {
        currentColor = color;
    }

    @Override
    public void show() {
        super.show();
        Window window = getWindow();
        if (window != null) {
            // The content is set after super.show(). The transparent background leaves only the
            // layout's own drawing visible.
            window.setContentView(contentView);
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }
    }
}
