/*
 * Part of the backend stand-in (see StandInServer): orders, refunds, ticket codes, reviews, trips, favourites, check-in.
 */
package com.bravavan.haha.server;

class OrderOps {

    void register(final StandInServer s) {
    }
}
