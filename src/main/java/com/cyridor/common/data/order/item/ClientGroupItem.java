/*
 * Passenger order item with contact, client id, optional account, seat requirements and payment
 * instructions; Jackson reads it under the type name passengers declared on OrderItem.
 */
package com.cyridor.common.data.order.item;

import com.cyridor.common.data.job.extra.ClientAccountExtra;
import com.cyridor.common.data.payment.instruction.PaymentInstruction;

import java.util.ArrayList;

public class ClientGroupItem extends OrderItem {
	public static class Contact {
		public String name;
		public String phone;
		public String email;
		
		public Contact() {
			name = "";
			phone = "";
			email = "";
		}
	}
	
	public static class CustomerAccount {
		public int id;
		public ClientAccountExtra extra;
	}

	public static class Require {
		public int seats;
		public int wc;
		public int bags;
		
		/**
		 * Defaults require one seat and zero wc and bags.
		 */
		public Require() {
			seats = 1;
	        wc = 0;		
	        bags = 0;
		}
	}	
	
	public Contact passenger;
	
	public long client_id;
	public CustomerAccount account;
	
	public Require require;
	
	public ArrayList<PaymentInstruction> pay_info;
	
	public ClientGroupItem() {
		passenger = new Contact();
		client_id = 0;
		// account starts null, unlike the other object fields, so code reading it must check for
		// null first.
		account = null;
		require = new Require();
		pay_info = new ArrayList<PaymentInstruction>();
	}
	
}
