package com.selsadex.controller.network.communication;

import android.content.Context;

import com.selsadex.model.ErrorHandler;

/**
 * A reply whose msgToClient is not a success; the message is the user text for that code.
 */
public class ServerException extends Exception {

	private static final long serialVersionUID = 1L;

	public ServerException(String msgToClient, Context ctx) {
		super(ErrorHandler.getErrorHandlerInstance(ctx).getMessage(msgToClient));
	}
}
