/*
 * A HashSet that stores each string normalised by StringUtil.toLowerRoot, and normalises String
 * arguments to add, remove and contains the same way, so entries differing only in case collapse
 * into one. Null is passed through unchanged to remove and contains, and any other non-String
 * argument is never found or removed.
 */
package com.lanvavo.util;

import java.util.HashSet;

@SuppressWarnings({"squid:MaximumInheritanceDepth", "squid:S2160"})
public class CaseInsensitiveSet extends HashSet {

  public CaseInsensitiveSet() {
  }

  public CaseInsensitiveSet(int initialCapacity) {
    super(initialCapacity);
  }

  @Override
  @SuppressWarnings("rawtypes")
  public boolean add(Object o) {
    // The cast makes adding a non-String throw ClassCastException.
    return addIgnoreCase((String) o);
  }

  public boolean addIgnoreCase(String name) {
    return super.add(StringUtil.toLowerRoot(name));
  }

  @Override
  public boolean remove(Object o) {
    if (o == null) {
      return super.remove(null);
    }
    if (o instanceof String) {
      return super.remove(StringUtil.toLowerRoot((String) o));
    }
    // Non-String objects can never be stored, so they are reported as absent.
    return false;
  }

  @Override
  public boolean contains(Object o) {
    if (o == null) {
      return super.contains(null);
    }
    if (o instanceof String) {
      return super.contains(StringUtil.toLowerRoot((String) o));
    }
    return false;
  }


}
