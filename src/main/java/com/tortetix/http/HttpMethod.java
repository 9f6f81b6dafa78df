/*
 * The methods a Request.Builder can be set to; Http offers shortcuts only for GET and POST.
 */
package com.tortetix.http;

public enum HttpMethod {
    GET, POST, HEAD, PUT
}
