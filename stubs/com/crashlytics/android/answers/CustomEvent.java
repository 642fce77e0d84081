// Stand-in for the Answers CustomEvent type; the code only names it as a type argument.
package com.crashlytics.android.answers;

public class CustomEvent {
}
