/*
 * Holds the short link read from the answer's url field.
 */
package com.zaltatro.ktv.android.request.shorturl.entity;

/**
 * 短链接
 */
public class ShortUrlEntity {

    public String url;
}
