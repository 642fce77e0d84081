// Stand-in for the support library's Fragment: a thin class over the framework's android.app.Fragment
// whose lifecycle callbacks arrive under the support library's short names.
package android.support.v4.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Fragment extends android.app.Fragment {

    /** The child fragment manager, which BasePreferenceFragment resets by reflection. */
    FragmentManager u;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        f(savedInstanceState);
    }

    public void f(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return a(inflater, container, savedInstanceState);
    }

    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        h(savedInstanceState);
    }

    public void h(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        m();
    }

    public void m() {
        super.onStart();
    }

    @Override
    public void onResume() {
        n();
    }

    public void n() {
        super.onResume();
    }

    @Override
    public void onPause() {
        o();
    }

    public void o() {
        super.onPause();
    }

    @Override
    public void onStop() {
        p();
    }

    public void p() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        q();
    }

    public void q() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        r();
    }

    public void r() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        t();
    }

    public void t() {
        super.onDetach();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        j(outState);
    }

    public void j(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        a(requestCode, resultCode, data);
    }

    public void a(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void a(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
    }

    public final FragmentActivity g() {
        return (FragmentActivity) getActivity();
    }

    public final Bundle c() {
        return getArguments();
    }

    public final View l() {
        return getView();
    }
}
