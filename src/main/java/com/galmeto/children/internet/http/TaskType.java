/*
 * Integer request type codes; HTTP_LOGIN is sent as FuncTag in the login request.
 */
package com.galmeto.children.internet.http;

public class TaskType {
    public static final int HTTP_LOGIN = 20110103;
    public static final int HTTP_GET_CHANNEL = 2000;
}
