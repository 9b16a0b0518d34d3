/*
 * Stand-in for the banner library (not served): an icon, a message and up to two text buttons,
 * added to the given container, removed by dismiss().
 */
package banner;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ErrorBanner extends LinearLayout implements BannerAction {

    private ErrorBanner(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    @Override
    public void dismiss() {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    public static class Builder {
        private final Context context;
        private ViewGroup container;
        private int icon;
        private CharSequence message;
        private CharSequence actionText;
        private BannerActionListener action;
        private CharSequence secondaryText;
        private BannerActionListener secondary;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setContainer(ViewGroup container) {
            this.container = container;
            return this;
        }

        public Builder setIcon(int icon) {
            this.icon = icon;
            return this;
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setAction(CharSequence text, BannerActionListener listener) {
            actionText = text;
            action = listener;
            return this;
        }

        public Builder setSecondaryAction(CharSequence text, BannerActionListener listener) {
            secondaryText = text;
            secondary = listener;
            return this;
        }

        public ErrorBanner build() {
            ErrorBanner banner = new ErrorBanner(context);
            LinearLayout row = new LinearLayout(context);
            row.setGravity(Gravity.CENTER_VERTICAL);
            ImageView iconView = new ImageView(context);
            iconView.setImageResource(icon);
            row.addView(iconView);
            TextView text = new TextView(context);
            text.setText(message);
            row.addView(text);
            banner.addView(row);
            LinearLayout buttons = new LinearLayout(context);
            buttons.setGravity(Gravity.END);
            addButton(banner, buttons, secondaryText, secondary);
            addButton(banner, buttons, actionText, action);
            banner.addView(buttons);
            if (container != null) {
                container.addView(banner);
            }
            return banner;
        }

        private void addButton(ErrorBanner banner, LinearLayout buttons, CharSequence text, BannerActionListener listener) {
            if (text == null) {
                return;
            }
            Button button = new Button(context);
            button.setText(text);
            button.setOnClickListener(v -> listener.onClick(banner));
            buttons.addView(button);
        }
    }
}
