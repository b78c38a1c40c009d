/*
 * Part of the backend stand-in (see StandInServer): home tab: products, packages, prices, orders, payment.
 */
package com.bravavan.haha.server;

class HomeOps {

    void register(final StandInServer s) {
    }
}
