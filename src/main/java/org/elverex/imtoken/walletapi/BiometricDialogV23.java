/*
 * Shows a message view and two buttons. Both buttons, and a cancel by back or an outside touch,
 * reach the callback as onAuthenticationHelp with a BiometricProtectedData help code and the
 * matching localised text. The callback must be set through setBiometricCallback before the user
 * acts; without it those actions are dropped. recognitionFailedFeedback changes the message text
 * only once the view exists.
 */
package org.elverex.imtoken.walletapi;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;

import org.elverex.imtoken.R;

/**
 * The fingerprint prompt shown while BiometricProtectedData waits for the sensor. Its buttons end
 * the wait through the callback's onAuthenticationHelp.
 */
public class BiometricDialogV23 extends DialogFragment {
	/**
	 * Not kept in arguments or saved state, so if the system recreates the fragment this is null
	 * until set again, and button presses do nothing.
	 */
	private FingerprintManagerCompat.AuthenticationCallback mCallback;
	private TextView mMessage;

	public void setBiometricCallback(FingerprintManagerCompat.AuthenticationCallback callback) {
		this.mCallback = callback;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_biometric, container, false);
		mMessage = view.findViewById(R.id.biometric_message);
		view.findViewById(R.id.biometric_cancel).setOnClickListener(v -> help(
		    BiometricProtectedData.HELP_USER_CANCEL, R.string.fingerprint_cancel));
		view.findViewById(R.id.biometric_use_password).setOnClickListener(v -> help(
		    BiometricProtectedData.HELP_USER_PASSWORD, R.string.fingerprint_use_password));
		return view;
	}

	/** Back or a touch outside the prompt cancels, as the cancel button does. */
	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		help(BiometricProtectedData.HELP_USER_CANCEL, R.string.fingerprint_cancel);
	}

	/**
	 * The codes come from BiometricProtectedData rather than from the sensor. getString needs the
	 * fragment to be attached, which holds while its view's buttons can be pressed.
	 */
	private void help(int helpMsgId, int textId) {
		if (mCallback != null) {
			mCallback.onAuthenticationHelp(helpMsgId, getString(textId));
		}
	}

	public void recognitionFailedFeedback() {
		// mMessage stays null until onCreateView has run, and feedback sent before then is
		// dropped.
		if (mMessage != null) {
			mMessage.setText(R.string.fingerprint_not_recognized);
		}
	}
}
