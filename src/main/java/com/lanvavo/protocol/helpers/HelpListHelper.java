/*
 * Merges help entries from several lists, skipping null lists, then either shuffles them or sorts
 * them by likelihood, highest first.
 */
package com.lanvavo.protocol.helpers;

import com.lanvavo.protocol.ClientAPIProtos.Help;
import com.lanvavo.protocol.ClientAPIProtos.HelpList;
import com.lanvavo.util.CollectionUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class HelpListHelper {
  public static List<Help> combineAndSortOnLikelihood(boolean shuffle, HelpList... lists) {
    List<Help> helpList = new ArrayList<>(CollectionUtil.safeCapacity(lists));
    for (HelpList list : lists) {
      if (list != null) {
        for (Help help : list.getHelpList()) {
          helpList.add(help);
        }
      }
    }

    // Shuffling ignores likelihood entirely, so the order is random despite the method's name.
    if (shuffle) {
      Collections.shuffle(helpList);
    } else {
      Collections.sort(helpList, getComparator());
    }

    return helpList;
  }

  /**
   * Orders by descending likelihood; since Collections.sort is stable, entries with equal
   * likelihood keep their merged input order.
   */
  private static Comparator<Help> getComparator() {
    return new Comparator<Help>() {
      @Override
      public int compare(Help item1, Help item2) {
        return compareLikelihood(item1, item2);
      }

      public int compareLikelihood(Help item1, Help item2) {
        if (item1.getLikelihood() < item2.getLikelihood()) {
          return 1;
        } else if (item1.getLikelihood() > item2.getLikelihood()) {
          return -1;
        } else {
          return 0;
        }
      }
    };
  }
}
