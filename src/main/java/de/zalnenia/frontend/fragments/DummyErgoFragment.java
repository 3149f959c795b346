/*
 * Placeholder dialog fragment that inflates a fixed layout and closes itself when its root view is
 * tapped.
 */
package de.zalnenia.frontend.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.zalnenia.R;
import de.zalnenia.frontend.ErgoOnClickListener;
import de.zalnenia.frontend.activities.ErgoDialogFragment;

import timber.log.Timber;

public class DummyErgoFragment extends ErgoDialogFragment {

	public DummyErgoFragment(){
		Timber.i("Created instance of DummayFragment!");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view returned by super is discarded; this fragment returns its own inflated root.
		super.onCreateView(inflater,container,savedInstanceState);
		Timber.tag("DebugOverlayFragment").d("Created dummy fragment ! ");
		View root = inflater.inflate(R.layout.dummy_fragment, container, false);
		root.setOnClickListener(new ErgoOnClickListener("dummy_frag_click") {
			@Override
			public void onClickEvent(View view) {
				try {
					// Allows dismissal even after the state has been saved, and any exception is
					// swallowed so a tap cannot crash.
					dismissAllowingStateLoss();
				}catch (Exception e){}
			}
		});
		return root;
	}

}
