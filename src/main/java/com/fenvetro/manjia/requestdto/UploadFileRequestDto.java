/*
 * Collects upload files under parameter names and exposes them through toMap as the live internal
 * map, not a copy.
 */
package com.fenvetro.manjia.requestdto;

import java.io.File;
import java.util.IdentityHashMap;
import java.util.Map;

public class UploadFileRequestDto {
    private Map<String, File> fileMap = new IdentityHashMap<>();

    public UploadFileRequestDto addFile(String paramName, File file) {
        // 新建字符串实例，使同名参数可在 IdentityHashMap 中重复存放
        fileMap.put(new String(paramName), file);
        return this;
    }

    /**
     * Keys match by identity, so get with a literal name returns null.
     */
    public Map<String, File> toMap() {
        return fileMap;
    }
}
