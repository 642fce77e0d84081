/*
 * Scores how likely a help item applies, from the current help state, and builds Help messages
 * carrying that score.
 */
package com.lanvavo.protocol.helpers;

import com.lanvavo.protocol.ClientAPIProtos.Help;
import com.lanvavo.protocol.ClientAPIProtos.HelpState;
import com.lanvavo.util.Util;

public class HelpHelper {

  /**
   * An exact match with any target gives 1.0, and anything else, including an empty target list,
   * gives 0.2.
   */
  public static double getLikelihood(
      HelpState.State currentState, HelpState.State... targetStates) {
    for (HelpState.State targetState : targetStates) {
      if (currentState == targetState) {
        return 1.0;
      }
    }
    return 0.2;
  }

  /**
   * A miss is doubled, for example 0.2 becomes 0.4, while a match stays 1.0; the clamp keeps the
   * result within 0.0 to 1.0.
   */
  public static double getLeanLikelihood(
      HelpState.State currentState, HelpState.State... targetStates) {
    double likelihood = HelpHelper.getLikelihood(currentState, targetStates);
    if (likelihood < 1.0) {
      likelihood *= 2.0;
    }
    return Util.clampDouble(likelihood, 0.0, 1.0);
  }

  public static Help create(
      String title,
      String message,
      String actionName,
      Help.Action action,
      double likelihood) {
    Help.Builder builder = Help.newBuilder();
    builder.setTitle(title);
    builder.setMessage(message);
    builder.setActionName(actionName);
    builder.setAction(action);
    builder.setLikelihood(likelihood);
    return builder.build();
  }
}
