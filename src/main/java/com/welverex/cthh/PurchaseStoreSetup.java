/*
 * Configures Google Play billing. It picks the license key by package name, adds it as the
 * GooglePlay store parameter in the purchase handler's config, and starts IAP from within the
 * constructor.
 */
package com.welverex.cthh;

import com.badlogic.gdx.pay.PurchaseManagerConfig;
import com.game.GameApp;
import com.app.screen.PlatformResolver;

public final class PurchaseStoreSetup extends PlatformResolver {
    private String licenseKey;

    public PurchaseStoreSetup(GameApp gameApp, String packageName) {
        super(gameApp);

        // Only two package names set a key; any other package leaves licenseKey null when it is
        // added below.
        if (packageName.equals("com.welverex.caithehaohiep"))
            licenseKey = "YOUR_GOOGLE_PLAY_LICENSE_KEY";
        else if (packageName.equals("com.vgame.publish.trutien"))
            licenseKey = "YOUR_GOOGLE_PLAY_LICENSE_KEY";

        PurchaseManagerConfig config = gameApp.purchaseHandler.getPurchaseManagerConfig();

        config.addStoreParam("GooglePlay", licenseKey);

        initializeIAP(null, gameApp.purchaseHandler.purchaseObserver, config);
    }
}
