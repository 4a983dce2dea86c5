/*
 * Holder for a stored card token's ids and profile tokens, with merchant entity 0 by default.
 */
package com.cyridor.common.data.peach;

public class PeachCardToken {
  public String id;
  public String app_id;
  public String profile_token;
  public String app_profile_token;
  public int merchant_entity_id = 0;
}
