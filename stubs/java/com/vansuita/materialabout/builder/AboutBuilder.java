/*
 * Stand-in for the about-page library's builder (not served): keeps what the app sets and
 * builds an AboutView from it. Layout-only settings (dash sizes, columns, card, animation) are
 * kept but change nothing.
 */
package com.vansuita.materialabout.builder;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.vansuita.materialabout.util.IntentUtil;
import com.vansuita.materialabout.views.AboutView;

import java.util.ArrayList;
import java.util.List;

public class AboutBuilder {

    private static class Item {
        final int icon;
        final CharSequence label;
        final View.OnClickListener listener;

        Item(int icon, CharSequence label, View.OnClickListener listener) {
            this.icon = icon;
            this.label = label;
            this.listener = listener;
        }
    }

    private final Context context;
    private final IntentUtil intents;
    private int photo;
    private int cover;
    private int appIcon;
    private CharSequence appName;
    private String name;
    private String subTitle;
    private String appSubTitle;
    private String brief;
    private final List<Item> links = new ArrayList<>();
    private final List<Item> actions = new ArrayList<>();
    boolean linksAnimated;
    boolean showAsCard = true;
    boolean wrapScrollView;
    int dividerDashWidth;
    int dividerDashGap;
    int linksColumnsCount;

    private AboutBuilder(Context context) {
        this.context = context;
        this.intents = new IntentUtil(context);
    }

    public static AboutBuilder with(Context context) {
        return new AboutBuilder(context);
    }

    public AboutBuilder setPhoto(int photo) {
        this.photo = photo;
        return this;
    }

    public AboutBuilder setCover(int cover) {
        this.cover = cover;
        return this;
    }

    public AboutBuilder setAppIcon(int appIcon) {
        this.appIcon = appIcon;
        return this;
    }

    public AboutBuilder setAppName(int appName) {
        this.appName = context.getString(appName);
        return this;
    }

    public AboutBuilder setName(String name) {
        this.name = name;
        return this;
    }

    public AboutBuilder setSubTitle(String subTitle) {
        this.subTitle = subTitle;
        return this;
    }

    public AboutBuilder setBrief(String brief) {
        this.brief = brief;
        return this;
    }

    public AboutBuilder setVersionNameAsAppSubTitle() {
        try {
            appSubTitle = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            appSubTitle = null;
        }
        return this;
    }

    public AboutBuilder setLinksAnimated(boolean animated) {
        linksAnimated = animated;
        return this;
    }

    public AboutBuilder setDividerDashWidth(int width) {
        dividerDashWidth = width;
        return this;
    }

    public AboutBuilder setDividerDashGap(int gap) {
        dividerDashGap = gap;
        return this;
    }

    public AboutBuilder setLinksColumnsCount(int count) {
        linksColumnsCount = count;
        return this;
    }

    public AboutBuilder setShowAsCard(boolean showAsCard) {
        this.showAsCard = showAsCard;
        return this;
    }

    public AboutBuilder setWrapScrollView(boolean wrap) {
        wrapScrollView = wrap;
        return this;
    }

    private View.OnClickListener open(Intent intent) {
        return v -> context.startActivity(intent);
    }

    public AboutBuilder addLink(int icon, String label, String url) {
        links.add(new Item(icon, label, open(intents.view(url))));
        return this;
    }

    public AboutBuilder addFacebookLink(String user) {
        return addLink(0, "Facebook", "https://www.facebook.com/" + user);
    }

    public AboutBuilder addTwitterLink(String user) {
        return addLink(0, "Twitter", "https://twitter.com/" + user);
    }

    public AboutBuilder addInstagramLink(String user) {
        return addLink(0, "Instagram", "https://www.instagram.com/" + user);
    }

    public AboutBuilder addWebsiteLink(String url) {
        return addLink(0, "Web", url);
    }

    public AboutBuilder addGooglePlayStoreLink(String appPackage) {
        links.add(new Item(0, "Google Play", open(intents.openPlayStore(appPackage))));
        return this;
    }

    public AboutBuilder addEmailLink(String email, String subject, String text) {
        links.add(new Item(0, "E-mail", open(intents.sendEmail(email, subject, text))));
        return this;
    }

    public AboutBuilder addAction(int icon, int label, Intent intent) {
        actions.add(new Item(icon, context.getString(label), open(intent)));
        return this;
    }

    public AboutBuilder addFiveStarsAction(int label) {
        actions.add(new Item(0, context.getString(label), open(intents.openPlayStore(context.getPackageName()))));
        return this;
    }

    public AboutBuilder addShareAction(View.OnClickListener listener) {
        actions.add(new Item(0, "Compartir", listener));
        return this;
    }

    public AboutBuilder addFeedbackAction(String email, String subject, String text) {
        actions.add(new Item(0, "Feedback", open(intents.sendEmail(email, subject, text))));
        return this;
    }

    public AboutView build() {
        AboutView view = new AboutView(context);
        view.addImage(cover);
        view.addImage(photo);
        view.addText(name);
        view.addText(subTitle);
        view.addText(brief);
        view.addImage(appIcon);
        view.addText(appName);
        view.addText(appSubTitle);
        LinearLayout linkRow = view.addRow();
        for (Item link : links) {
            view.addButton(linkRow, link.icon, link.label, link.listener);
        }
        LinearLayout actionRow = view.addRow();
        for (Item action : actions) {
            view.addButton(actionRow, action.icon, action.label, action.listener);
        }
        return view;
    }
}
