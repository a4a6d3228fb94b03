/* Stand-in for the old VK Android SDK (not served by any registry): only the members this app calls. */
package com.vk.sdk.api;

import org.json.JSONObject;

public class VKApi {
    private static int sLastPostId = 0;

    public static Wall wall() {
        return new Wall();
    }

    public static class Wall {
        /**
         * VK's API can't be reached here: the post is accepted when it names its wall and has a
         * message or an attachment, and gets the next post id.
         */
        public VKRequest post(final VKParameters parameters) {
            return new VKRequest() {
                @Override
                VKResponse perform() throws Exception {
                    Object owner = parameters.get("owner_id");
                    if (owner == null || (parameters.get("message") == null && parameters.get("attachments") == null))
                        return null;
                    VKResponse response = new VKResponse();
                    response.json = new JSONObject().put("response", new JSONObject().put("post_id", ++sLastPostId));
                    return response;
                }
            };
        }
    }
}
