package com.evrarel.shareplus.utils;

import java.util.UUID;

public class IdUtil {
    /** A unique id, safe as a file name. */
    public static String generateId() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
