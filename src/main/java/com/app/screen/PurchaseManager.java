/*
 * Holds a catalogue of seven consumable product ids and builds a gdx-pay PurchaseManagerConfig
 * with one offer per id. Purchase requests go to a platform-specific PlatformResolver. The most
 * recently constructed or initialised manager is kept in a static field for global lookup.
 * setPlatformResolver must be called before init, requestPurchase or dispose, because each of them
 * dereferences the resolver. dispose clears the static instance.
 */
package com.app.screen;

import com.badlogic.gdx.pay.Offer;
import com.badlogic.gdx.pay.OfferType;
import com.badlogic.gdx.pay.PurchaseManagerConfig;
import com.badlogic.gdx.pay.PurchaseObserver;

public final class PurchaseManager {
    /**
     * The constructor and init overwrite this and dispose sets it to null, so getInstance can
     * return null.
     */
    private static PurchaseManager instance;
    private PlatformResolver platformResolver;
    /**
     * Created during field initialisation, before the constructor body assigns productIds. The
     * listener reads the ids only later, through containsProduct.
     */
    public PurchaseObserver purchaseObserver = new PurchaseListener(this);
    private PurchaseManagerConfig purchaseConfig;
    private String[] productIds;

    public PurchaseManager() {
        productIds = new String[] {
                "com.example.game.pack1",
                "com.example.game.pack2",
                "com.example.game.pack3",
                "com.example.game.pack4",
                "com.example.game.pack5",
                "com.example.game.pack6",
                "com.example.game.pack7"
        };
        instance = this;
        // Must come after productIds is assigned, because configureOffers iterates over the ids.
        configureOffers();
    }

    public static PurchaseManager getInstance() {
        return instance;
    }

    private void configureOffers() {
        purchaseConfig = new PurchaseManagerConfig();

        // Each id is registered as CONSUMABLE, the gdx-pay type for items that can be bought
        // again.
        for (String id : productIds)
            purchaseConfig.addOffer(new Offer().setType(OfferType.CONSUMABLE).setIdentifier(id));
    }

    public final String getProductId(int index) {
        // An out-of-range index returns null instead of throwing; for example, index 7 with seven
        // ids returns null.
        if (index < 0 || index >= productIds.length)
            return null;
        return productIds[index];
    }

    public final void setPlatformResolver(PlatformResolver pr) {
        this.platformResolver = pr;
        System.out.println("setPlatformResolver: " + platformResolver);
    }

    protected final boolean containsProduct(String productId) {
        boolean result = false;

        // A linear scan with String.equals. The entries are non-null literals, so a null productId
        // never matches and the method returns false.
        for (String str : productIds) {
            if (str.equals(productId)) {
                result = true;
                break;
            }
        }
        return result;
    }

    public final void init() {
        // The handler outlives an activity that dispose() left, so a new activity registers it again.
        instance = this;
        platformResolver.install();
        System.out.println("------installIAP  mPlatformResolver: " + platformResolver);
    }

    public final void requestPurchase(String id) {
        System.out.println("------requestPurchase" + id + ", mPlatformResolver: " + platformResolver);
        platformResolver.purchase(id);
    }

    public final PurchaseManagerConfig getPurchaseManagerConfig() {
        return purchaseConfig;
    }

    public final void dispose() {
        System.out.println(">>>>>>>>> dispose: " + platformResolver);
        // Requires a resolver; called on a manager without one, this throws before instance is
        // cleared.
        platformResolver.dispose();
        instance = null;
    }

}
