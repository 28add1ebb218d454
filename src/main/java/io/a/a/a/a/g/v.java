/*
 * Declares one method that turns a u into a JSONObject.
 */
package io.a.a.a.a.g;

import org.json.JSONObject;

public interface v {
  JSONObject a(u body);
}
