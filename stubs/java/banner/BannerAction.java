/* Stand-in for the banner library's banner interface (not served): what an action's listener gets. */
package banner;

public interface BannerAction {

    interface BannerActionListener {
        void onClick(BannerAction banner);
    }

    void dismiss();
}
