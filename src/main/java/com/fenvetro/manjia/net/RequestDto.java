/*
 * Request parameters that an implementing type flattens into a string map.
 */
package com.fenvetro.manjia.net;

import java.util.Map;

/**
 * 网络请求参数。
 */
public interface RequestDto {

    Map<String, String> toMap();
}
