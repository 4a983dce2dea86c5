/*
 * Route node action for a client going in or out at an item sequence; defaults to in.
 */
package com.cyridor.common.data.order.action;

public class ClientNodeAction extends RouteNodeAction {

	public static enum ClientAction {
		in, out
	}
	
	public int item_seq;
	
	public ClientAction action;

	public ClientNodeAction() {
		action = ClientAction.in;
	}
	
	
}
