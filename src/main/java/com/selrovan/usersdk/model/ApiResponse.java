/*
 * ApiResult with a typed data payload, filled by parsers such as Account.parseResponse.
 */
package com.selrovan.usersdk.model;

public class ApiResponse<T> extends ApiResult {
    public T data;
}
