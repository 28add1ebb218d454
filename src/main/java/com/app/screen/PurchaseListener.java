/*
 * Receives purchase-flow callbacks from the gdx-pay library and turns them into game actions.
 * Restore and install errors are rethrown as GdxRuntimeException, and a purchase failure shows a
 * status message on the current screen. A cancel dismisses the current screen's dialog, and a
 * successful purchase of a known product sends its receipt to the server. The listener keeps the
 * PurchaseManager that created it and reads only its product list, through containsProduct.
 */
package com.app.screen;

import com.app.login.PacketHandler;
import com.badlogic.gdx.pay.PurchaseObserver;
import com.badlogic.gdx.pay.Transaction;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.e.network.GameData;
import com.e.network.Packet;
import com.game.bubble.GameUtil;
import com.game.bubble.Strings;

final class PurchaseListener implements PurchaseObserver {
    /**
     * Set once by the constructor. PurchaseManager passes itself from a field initialiser, so this
     * is the manager that is still being constructed.
     */
    private PurchaseManager purchaseManager;

    PurchaseListener(PurchaseManager pm) {
        purchaseManager = pm;
    }

    @Override
    public final void handleRestore(Transaction[] transactions) {
        new StringBuilder("handleRestore() called with: transactions = [")
                .append(transactions)
                .append("]");
        GameUtil.debugTrace();

        for (int i = 0; i < transactions.length; ++i)
            purchaseManager.containsProduct(transactions[i].getIdentifier());

    }

    @Override
    public final void handleRestoreError(Throwable ex) {
        // Rethrowing from the callback sends the failure back to whoever invoked it, so a restore
        // error is not swallowed here.
        throw new GdxRuntimeException(ex);
    }

    @Override
    public final void handleInstallError(Throwable ex) {
        throw new GdxRuntimeException(ex);
    }

    @Override
    public final void handlePurchaseError(Throwable ex) {
        ex.getMessage();
        GameUtil.errorTrace();
        PacketHandler.updateCurrent().showStatus(Strings.purchaseFailedText, -2560);
    }

    @Override
    public final void handlePurchaseCanceled() {
        // A cancel sends nothing to the server; it only closes the current dialog on the active
        // screen.
        GameData.getInstance().getScreen().dismissCurrent();
    }

    @Override
    public final void handleInstall() {
    }

    @Override
    public final void handlePurchase(Transaction transaction) {
        new StringBuilder("handlePurchase() called with: transaction = [").append(transaction).append("]");
        GameUtil.debugTrace();
        // Transactions whose identifiers are not among the manager's configured product ids are
        // ignored: no menu opens and no packet is sent.
        if (purchaseManager.containsProduct(transaction.getIdentifier())) {
            GameData.getInstance().getScreen().openMenu();

            String productId = transaction.getIdentifier();
            String receipt = transaction.getTransactionData();

            // Report the purchase receipt to the server
            Packet packet = null;
            try {
                // The packet carries three strings in this order: a fixed application id, the
                // product id and the receipt data. The order of the writes fixes the layout the
                // server receives.
                packet = Packet.createAction((byte) -84);
                packet.writeString("com.example.game");
                packet.writeString(productId);
                packet.writeString(receipt);
                packet.send();
            } catch (Exception e) {
            } finally {
                // Closing in finally releases the packet even when a write or the send throws. If
                // createAction fails, packet stays null and close is skipped.
                if (packet != null)
                    packet.close();
            }
        }
    }
}
