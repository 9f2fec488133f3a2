/*
 * Support-library Fragment base whose onResume only calls the superclass.
 */
package com.quatelor.train.app.activity.lzonline;

import android.annotation.SuppressLint;
import android.support.v4.app.Fragment;

@SuppressLint("NewApi")
public class BaseFragment extends Fragment {
	public void onResume() {
		super.onResume();
	}
}
