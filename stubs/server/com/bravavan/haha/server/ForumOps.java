/*
 * Part of the backend stand-in (see StandInServer): the forum: boards, posts, replies, likes.
 */
package com.bravavan.haha.server;

class ForumOps {

    void register(final StandInServer s) {
    }
}
