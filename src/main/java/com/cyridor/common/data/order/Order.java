/*
 * Order record with ids, created and updated values, items and a route; the constructor creates
 * the item list and route so neither starts null.
 */
package com.cyridor.common.data.order;

import com.cyridor.common.data.order.item.OrderItem;
import com.cyridor.common.data.order.route.Route;

import java.util.ArrayList;

public class Order {
	public String order_id;
	public int company_id;
	public int provider_id;
	
	public int created;
	public int updated;
	
	public ArrayList<OrderItem> items;
	public Route route;
	
	public Order() {
		items = new ArrayList<OrderItem>();
		route = new Route();
	}
}
