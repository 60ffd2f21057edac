/*
 * Error code and description from a server reply, read-only with no setters; status remains -1
 * unless something sets it.
 */
package com.obvatia.app.data;

/**
 * 服务端返回的错误信息。
 */
public class ErrorRest {
	/**
	 * -1 means no error: a normal reply has no "status" key and keeps this value.
	 */
	private int status = -1;  // 错误码
	private String message;   // 错误描述

	public int getStatus() {
		return status;
	}
	public String getMessage() {
		return message;
	}
}
