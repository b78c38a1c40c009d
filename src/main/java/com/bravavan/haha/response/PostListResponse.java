/*
 * Wraps the post array under the lowercase key list.
 */
package com.bravavan.haha.response;

import java.util.List;

public class PostListResponse {

    public List<PostResponse> list;
}
