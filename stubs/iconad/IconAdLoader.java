// Stand-in for the icon-ad SDK (its vendor is not named by the project): loads and shows no ad.
package iconad;

import android.content.Context;

public class IconAdLoader {
    public IconAdLoader() {
    }

    public void loadAd(Context pContext) {
    }
}
