// Stand-in for hotchemi's Android-Rate OnClickButtonListener: hears the rate dialog's button.
package hotchemi.android.rate;

public interface OnClickButtonListener {
    /** {@code which} is the DialogInterface.BUTTON_* pressed. */
    void a(int which);
}
