/* Stand-in for the old VK Android SDK (not served by any registry): only the members this app calls. */
package com.vk.sdk.api;

import java.util.HashMap;

public class VKParameters extends HashMap<String, Object> {
    /** Pairs of key and value: from("owner_id", id, "message", text). */
    public static VKParameters from(Object... pairs) {
        VKParameters parameters = new VKParameters();
        for (int i = 0; i + 1 < pairs.length; i += 2)
            parameters.put(String.valueOf(pairs[i]), pairs[i + 1]);
        return parameters;
    }
}
