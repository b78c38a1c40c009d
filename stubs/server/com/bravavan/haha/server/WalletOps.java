/*
 * Part of the backend stand-in (see StandInServer): coins, beans and goods, coupons, gift cards, invoices.
 */
package com.bravavan.haha.server;

class WalletOps {

    void register(final StandInServer s) {
    }
}
