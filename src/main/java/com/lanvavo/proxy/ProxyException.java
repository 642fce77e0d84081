/*
 * Marks a distinct kind of IOException; it adds no fields, constructors or behaviour beyond its
 * parent.
 */
package com.lanvavo.proxy;

import java.io.IOException;

public class ProxyException extends IOException {
}
