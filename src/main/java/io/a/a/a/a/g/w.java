/*
 * Subclass of a_2 that forwards its arguments and adds the fixed value c.c.
 */
package io.a.a.a.a.g;

import io.a.a.a.a.e.c;
import io.a.a.a.m;

public final class w extends a_2 {

  public w(m config, String url, String filePath, io.a.a.a.a.e.a_2 listener) {
    super(config, url, filePath, listener, c.c);
  }

}
