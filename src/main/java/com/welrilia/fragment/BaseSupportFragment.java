/*
 * Base fragment giving subclasses a layout inflation helper and short toasts on the hosting
 * activity, from either a text string or a string resource id.
 */
package com.welrilia.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

public class BaseSupportFragment extends Fragment {
  public View onCreateView(int layoutResID, LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    // Passing false for attachToRoot returns the view unattached, leaving the fragment manager to
    // add it to the container.
    return inflater.inflate(layoutResID, container, false);
  }

  protected final void showToast(String error) {
    Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
  }

  protected final void showToast(int error) {
    Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
  }
}
