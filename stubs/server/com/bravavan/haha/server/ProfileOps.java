/*
 * Part of the backend stand-in (see StandInServer): the member area: profile, children, travellers, addresses, messages, sign-in.
 */
package com.bravavan.haha.server;

class ProfileOps {

    void register(final StandInServer s) {
    }
}
